// Stand-in for the support library's action bar under the short name that the code uses
// (android.support.v7.a.a_2): the members that the code calls, by their short names, handed on to
// the real android.support.v7.app.ActionBar of the activity; every other member is handed on as is.
package android.support.v7.a;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.SpinnerAdapter;

public class a_2 extends android.support.v7.app.ActionBar {

	final android.support.v7.app.ActionBar real;

	a_2(android.support.v7.app.ActionBar real) {
		this.real = real;
	}

	/** setDisplayShowHomeEnabled */
	public void a(boolean show) {
		setDisplayShowHomeEnabled(show);
	}

	/** setDisplayHomeAsUpEnabled */
	public void b(boolean showHomeAsUp) {
		setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	/** setHomeButtonEnabled */
	public void c(boolean enabled) {
		setHomeButtonEnabled(enabled);
	}

	/** setIcon */
	public void a(Drawable icon) {
		setIcon(icon);
	}

	/** setBackgroundDrawable */
	public void b(Drawable background) {
		setBackgroundDrawable(background);
	}

	/** setTitle */
	public void a(int resId) {
		setTitle(resId);
	}

	/** setTitle */
	public void a(CharSequence title) {
		setTitle(title);
	}

	/** getTitle */
	public CharSequence a() {
		return getTitle();
	}

	/** hide */
	public void c() {
		hide();
	}

	// The rest hands each member on to the real bar.
	@Override public void setHomeButtonEnabled(boolean enabled) { real.setHomeButtonEnabled(enabled); }
	@Override public void setCustomView(View p0) { real.setCustomView(p0); }
	@Override public void setCustomView(View p0, android.support.v7.app.ActionBar.LayoutParams p1) { real.setCustomView(p0, p1); }
	@Override public void setCustomView(int p0) { real.setCustomView(p0); }
	@Override public void setIcon(int p0) { real.setIcon(p0); }
	@Override public void setIcon(Drawable p0) { real.setIcon(p0); }
	@Override public void setLogo(int p0) { real.setLogo(p0); }
	@Override public void setLogo(Drawable p0) { real.setLogo(p0); }
	@Override public void setListNavigationCallbacks(SpinnerAdapter p0, android.support.v7.app.ActionBar.OnNavigationListener p1) { real.setListNavigationCallbacks(p0, p1); }
	@Override public void setSelectedNavigationItem(int p0) { real.setSelectedNavigationItem(p0); }
	@Override public int getSelectedNavigationIndex() { return real.getSelectedNavigationIndex(); }
	@Override public int getNavigationItemCount() { return real.getNavigationItemCount(); }
	@Override public void setTitle(CharSequence p0) { real.setTitle(p0); }
	@Override public void setTitle(int p0) { real.setTitle(p0); }
	@Override public void setSubtitle(CharSequence p0) { real.setSubtitle(p0); }
	@Override public void setSubtitle(int p0) { real.setSubtitle(p0); }
	@Override public void setDisplayOptions(int p0) { real.setDisplayOptions(p0); }
	@Override public void setDisplayOptions(int p0, int p1) { real.setDisplayOptions(p0, p1); }
	@Override public void setDisplayUseLogoEnabled(boolean p0) { real.setDisplayUseLogoEnabled(p0); }
	@Override public void setDisplayShowHomeEnabled(boolean p0) { real.setDisplayShowHomeEnabled(p0); }
	@Override public void setDisplayHomeAsUpEnabled(boolean p0) { real.setDisplayHomeAsUpEnabled(p0); }
	@Override public void setDisplayShowTitleEnabled(boolean p0) { real.setDisplayShowTitleEnabled(p0); }
	@Override public void setDisplayShowCustomEnabled(boolean p0) { real.setDisplayShowCustomEnabled(p0); }
	@Override public void setBackgroundDrawable(Drawable p0) { real.setBackgroundDrawable(p0); }
	@Override public View getCustomView() { return real.getCustomView(); }
	@Override public CharSequence getTitle() { return real.getTitle(); }
	@Override public CharSequence getSubtitle() { return real.getSubtitle(); }
	@Override public int getNavigationMode() { return real.getNavigationMode(); }
	@Override public void setNavigationMode(int p0) { real.setNavigationMode(p0); }
	@Override public int getDisplayOptions() { return real.getDisplayOptions(); }
	@Override public android.support.v7.app.ActionBar.Tab newTab() { return real.newTab(); }
	@Override public void addTab(android.support.v7.app.ActionBar.Tab p0) { real.addTab(p0); }
	@Override public void addTab(android.support.v7.app.ActionBar.Tab p0, boolean p1) { real.addTab(p0, p1); }
	@Override public void addTab(android.support.v7.app.ActionBar.Tab p0, int p1) { real.addTab(p0, p1); }
	@Override public void addTab(android.support.v7.app.ActionBar.Tab p0, int p1, boolean p2) { real.addTab(p0, p1, p2); }
	@Override public void removeTab(android.support.v7.app.ActionBar.Tab p0) { real.removeTab(p0); }
	@Override public void removeTabAt(int p0) { real.removeTabAt(p0); }
	@Override public void removeAllTabs() { real.removeAllTabs(); }
	@Override public void selectTab(android.support.v7.app.ActionBar.Tab p0) { real.selectTab(p0); }
	@Override public android.support.v7.app.ActionBar.Tab getSelectedTab() { return real.getSelectedTab(); }
	@Override public android.support.v7.app.ActionBar.Tab getTabAt(int p0) { return real.getTabAt(p0); }
	@Override public int getTabCount() { return real.getTabCount(); }
	@Override public int getHeight() { return real.getHeight(); }
	@Override public void show() { real.show(); }
	@Override public void hide() { real.hide(); }
	@Override public boolean isShowing() { return real.isShowing(); }
	@Override public void addOnMenuVisibilityListener(android.support.v7.app.ActionBar.OnMenuVisibilityListener p0) { real.addOnMenuVisibilityListener(p0); }
	@Override public void removeOnMenuVisibilityListener(android.support.v7.app.ActionBar.OnMenuVisibilityListener p0) { real.removeOnMenuVisibilityListener(p0); }
}
