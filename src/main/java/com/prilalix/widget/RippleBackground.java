/*
 * RelativeLayout that shows expanding, fading circles behind its content. initAttributes reads
 * color, stroke, radius, duration, count, scale and style from XML, then adds rippleCount centered
 * RippleCircleView children, each with scale X, scale Y and alpha animators staggered by duration
 * / rippleCount in one AnimatorSet. start shows the circles and starts the set, stop ends it, and
 * the running flag keeps either from acting twice.
 */
package com.prilalix.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class RippleBackground extends RelativeLayout {

	private int rippleColor;
	private float strokeWidth;
	private float radius;
	private int duration;
	private int rippleCount;
	private int animationDelay;
	private float maxScale;
	private int style;
	private Paint paint;
	private boolean running = false;
	private AnimatorSet animatorSet;
	private ArrayList<Animator> animators;
	private ArrayList<RippleCircleView> ripples = new ArrayList<RippleCircleView>();
	private RelativeLayout.LayoutParams layoutParams;

	public RippleBackground(Context context) {
		// Built without attributes, the set has no animators and there are no circles, so start
		// only sets running.
		super(context);
		animatorSet = new AnimatorSet();
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		if (isInEditMode())
			return;
		if (null == attrs) {
			throw new IllegalArgumentException("Attributes should be provided to this view,");
		}
		// Below API 11 setup stops here and no circles are added.
		if (Build.VERSION.SDK_INT < 11) {
			return;
		}

		TypedArray typedArray = context.obtainStyledAttributes(attrs, lib.res.attrs.R.styleable.RippleBackground);
		rippleColor = typedArray.getColor(0, getResources().getColor(R.color.rippelColor));
		strokeWidth = typedArray.getDimension(1, getResources().getDimension(R.dimen.rippleStrokeWidth));
		radius = typedArray.getDimension(2, getResources().getDimension(R.dimen.rippleRadius));
		duration = typedArray.getInt(3, 3000);
		rippleCount = typedArray.getInt(4, 6);
		maxScale = typedArray.getFloat(5, 6.0F);
		style = typedArray.getInt(6, 0);
		typedArray.recycle();
		// The defaults of 3000 ms and 6 ripples give 500 ms between circles; a count of 0 would
		// throw here on division by zero.
		animationDelay = duration / rippleCount;

		paint = new Paint();
		paint.setAntiAlias(true);
		// Style 0 fills the circles, and zeroing strokeWidth keeps the layout size and drawn
		// radius from reserving room for a stroke.
		if (style == 0) {
			strokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
		}
		paint.setColor(rippleColor);

		// Each circle's box is twice radius plus stroke, e.g. radius 60 and stroke 4 give a 128 px
		// square.
		layoutParams = new RelativeLayout.LayoutParams((int) (2 * (radius + strokeWidth)), (int) (2 * (radius + strokeWidth)));
		layoutParams.addRule(CENTER_IN_PARENT, TRUE);

		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		animators = new ArrayList<Animator>();

		for (int i = 0; i < rippleCount; i++) {
			RippleCircleView rippleView = new RippleCircleView(getContext());
			addView(rippleView, layoutParams);
			ripples.add(rippleView);

			final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0f, maxScale);
			// Infinite restarts keep each circle cycling, and with the delay circle i starts i *
			// animationDelay ms later, keeping them evenly spaced.
			scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleXAnimator.setStartDelay(i * animationDelay);
			animators.add(scaleXAnimator);
			final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0f, maxScale);
			scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
			scaleYAnimator.setStartDelay(i * animationDelay);
			animators.add(scaleYAnimator);
			final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 0.5f, 0f);
			alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
			alphaAnimator.setStartDelay(i * animationDelay);
			animators.add(alphaAnimator);

		}
		animatorSet.playTogether(animators);
		// setDuration on the set applies the same duration to every child animator.
		animatorSet.setDuration(duration);
	}

	public void start() {
		if (!isRunning()) {
			for (RippleCircleView rippleView : ripples) {
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			running = true;
		}
	}

	public void stop() {
		if (isRunning()) {
			animatorSet.end();
			running = false;
		}
	}

	private class RippleCircleView extends View {

		public RippleCircleView(Context context) {
			super(context);
			setVisibility(INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Half the smaller side is both center and outer radius; subtracting strokeWidth keeps
			// a stroked outline inside, e.g. a 128 px box and stroke 4 draw radius 60.
			int radius = Math.min(getWidth(), getHeight()) / 2;
			canvas.drawCircle(radius, radius, radius - strokeWidth, paint);
		}
	}

	public boolean isRunning() {
		return running;
	}
}
