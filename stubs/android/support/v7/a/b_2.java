// Stand-in for the support library's app-compat activity under the short name that the code uses
// (android.support.v7.a.b_2): the real android.support.v7.app.AppCompatActivity, whose action bar
// comes back as the short-named bar (a_2 / ActionBar) with the members that the code calls.
package android.support.v7.a;

import android.support.v7.app.AppCompatActivity;

public class b_2 extends AppCompatActivity {

	private ActionBar bar;

	/** The action bar; null where the theme has none. */
	public ActionBar b() {
		return getSupportActionBar();
	}

	@Override
	public ActionBar getSupportActionBar() {
		android.support.v7.app.ActionBar real = super.getSupportActionBar();
		if (real == null) {
			return null;
		}
		if (bar == null || bar.real != real) {
			bar = new ActionBar(real);
		}
		return bar;
	}
}
