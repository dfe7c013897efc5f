// Stand-in for the animation library's ViewHelper under the short name that the code uses
// (com.c.c.ViewHelper): hands on to nineoldandroids' com.nineoldandroids.view.ViewHelper.
package com.c.c;

import android.view.View;

public final class ViewHelper {

	private ViewHelper() {
	}

	/** setTranslationX */
	public static void a(View view, float translationX) {
		com.nineoldandroids.view.ViewHelper.setTranslationX(view, translationX);
	}
}
