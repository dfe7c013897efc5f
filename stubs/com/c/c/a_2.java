// Stand-in for the animation library's ViewHelper under the short name that the code uses
// (com.c.c.a_2): hands on to nineoldandroids' com.nineoldandroids.view.ViewHelper.
package com.c.c;

import android.view.View;

public final class a_2 {

	private a_2() {
	}

	/** setTranslationX */
	public static void a(View view, float translationX) {
		com.nineoldandroids.view.ViewHelper.setTranslationX(view, translationX);
	}
}
