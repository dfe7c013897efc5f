// Stand-in for the animation library's Animator under the short name that the code uses
// (com.c.a.a_2, with its listener a_3): the same animator as com.c.a.Animator, whose listener
// gets this name.
package com.c.a;

public class a_2 extends Animator {

	a_2(com.nineoldandroids.animation.Animator animator) {
		super(animator);
	}

	/** addListener */
	public void a(final a_3 listener) {
		a(new AnimatorListener() {
			@Override
			public void a(Animator animator) {
				listener.a(a_2.this);
			}

			@Override
			public void b(Animator animator) {
				listener.b(a_2.this);
			}

			@Override
			public void c(Animator animator) {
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
