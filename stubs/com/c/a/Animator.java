// Stand-in for the animation library's Animator under the short name that the code uses
// (com.c.a.Animator): hands on to nineoldandroids' com.nineoldandroids.animation.Animator.
package com.c.a;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class Animator {

	final com.nineoldandroids.animation.Animator animator;

	Animator(com.nineoldandroids.animation.Animator animator) {
		this.animator = animator;
	}

	/** start */
	public void a() {
		animator.start();
	}

	/** addListener */
	public void a(final AnimatorListener listener) {
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				listener.a(Animator.this);
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				listener.b(Animator.this);
			}

			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
				listener.c(Animator.this);
			}
		});
	}

	public interface AnimatorListener {
		/** onAnimationStart */
		void a(Animator animator);

		/** onAnimationEnd */
		void b(Animator animator);

		/** onAnimationCancel */
		void c(Animator animator);
	}
}
