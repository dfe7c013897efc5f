// Stand-in for the animation library's ObjectAnimator under the short name that the code uses
// (com.c.a.ObjectAnimator): hands on to nineoldandroids' com.nineoldandroids.animation.ObjectAnimator.
package com.c.a;

public class ObjectAnimator extends Animator {

	private ObjectAnimator(com.nineoldandroids.animation.ObjectAnimator animator) {
		super(animator);
	}

	/** ofFloat */
	public static ObjectAnimator a(Object target, String propertyName, float[] values) {
		return new ObjectAnimator(com.nineoldandroids.animation.ObjectAnimator.ofFloat(target, propertyName, values));
	}

	/** setDuration */
	public ObjectAnimator b(long duration) {
		animator.setDuration(duration);
		return this;
	}
}
