// Stand-in for the animation library's Animator under the short name that the code uses
// (com.c.a.a_2, with its listener a_3): hands on to nineoldandroids'
// com.nineoldandroids.animation.Animator.
package com.c.a;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

public class a_2 {

	final com.nineoldandroids.animation.Animator animator;

	a_2(com.nineoldandroids.animation.Animator animator) {
		this.animator = animator;
	}

	/** start */
	public void a() {
		animator.start();
	}

	/** addListener */
	public void a(final a_3 listener) {
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
				listener.a(a_2.this);
			}

			@Override
			public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
				listener.b(a_2.this);
			}

			@Override
			public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
				listener.c(a_2.this);
			}
		});
	}

	/** AnimatorListener */
	public interface a_3 {
		/** onAnimationStart */
		void a(a_2 animator);

		/** onAnimationEnd */
		void b(a_2 animator);

		/** onAnimationCancel */
		void c(a_2 animator);
	}
}
