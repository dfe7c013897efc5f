// Stand-in for the support library's menu-item helper under the short name that the code uses
// (android.support.v4.view.o): a(item, flags) is setShowAsAction, handed on to the real
// android.support.v4.view.MenuItemCompat.
package android.support.v4.view;

import android.view.MenuItem;

public final class o {

	private o() {
	}

	/** setShowAsAction */
	public static void a(MenuItem item, int actionEnum) {
		MenuItemCompat.setShowAsAction(item, actionEnum);
	}
}
