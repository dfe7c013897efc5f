// Stand-in for the animation library's ObjectAnimator under the short name that the code uses
// (com.c.a.j): hands on to nineoldandroids' com.nineoldandroids.animation.ObjectAnimator.
package com.c.a;

public class j extends a_2 {

	private j(com.nineoldandroids.animation.ObjectAnimator animator) {
		super(animator);
	}

	/** ofFloat */
	public static j a(Object target, String propertyName, float[] values) {
		return new j(com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, propertyName, values));
	}

	/** setDuration */
	public j b(long duration) {
		animator.setDuration(duration);
		return this;
	}
}
