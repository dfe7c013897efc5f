// Stand-in for the support library's action bar under the short name that the code uses
// (android.support.v7.a.ActionBar): the type that b_2.getSupportActionBar() gives; its members are
// those of a_2, which hands on to the real android.support.v7.app.ActionBar.
package android.support.v7.a;

public class ActionBar extends a_2 {

	ActionBar(android.support.v7.app.ActionBar real) {
		super(real);
	}
}
