package com.software.illusions.unlimited.filmit.utils;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.transition.Transition;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import java.util.concurrent.TimeUnit;

import unnamed.ColorUpdateListener;

public class AnimationUtils {

	public static final int DEFAULT_INT = 0;
	public static final long SECOND_MS = TimeUnit.SECONDS.toMillis(1L);
	public static final long DURATION_IMMEDIATE = DEFAULT_INT;
	public static final long DURATION_INSTANT = 150L;
	public static final long DURATION_SHORT_MEDIUM = 400L;
	public static final long DURATION_SHORT = 330L;
	public static final long DURATION_MEDIUM = 500L;
	public static final long DURATION_LONG = 1000L;

	public static void disableLayoutChangeAnimation(View... views) {
		for (View view : views) {
			if (view instanceof ViewGroup) {
				((ViewGroup) view).setLayoutTransition(null);
			} else {
				ViewGroup group = (ViewGroup) view.getParent();
				if (group != null) {
					group.setLayoutTransition(null);	
				}
			}
		}
	}

	public static void enableLayoutChangeAnimation(View... views) {
		for (View view : views) {
			LayoutTransition layoutTransition = new LayoutTransition();
			layoutTransition.setDuration(AnimationUtils.DURATION_SHORT);
			if (view instanceof ViewGroup) {
				layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
				layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
				layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
				layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
				layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
				((ViewGroup) view).setLayoutTransition(layoutTransition);
			} else {
				ViewGroup group = (ViewGroup) view.getParent();
				if (group != null) {
					layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
					layoutTransition.enableTransitionType(LayoutTransition.APPEARING);
					layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
					layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING);
					layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
					group.setLayoutTransition(layoutTransition);
				}
			}
		}
	}

	/**
	 * Returns circular reveal animator.
	 * @param view The view.
	 * @param animationDuration Animation duration.
	 * @param center The center of the circle or null to use view center coordinates.
	 * @param reveal The reveal state true or false.
	 * @return Circular reveal animator.
	 */
	public static Animator getCircularRevealAnimator(View view, Point center, boolean reveal, long animationDuration) {
		if (center == null) {
			center = new Point(view.getWidth() / 2, view.getHeight() / 2);
		}
		// get the view width and height
		int w = view.getWidth();
		int h = view.getHeight();
		// get the final radius for the clipping circle
		float finalRadius = (float) Math.hypot(Math.max(center.x, w - center.x), Math.max(center.y, h - center.y));
		// create the animator for this view (the radius starts at zero when revealing and ends at zero otherwise)
		Animator circularAnimator;
		circularAnimator = ViewAnimationUtils.createCircularReveal(
				view,
				center.x,
				center.y,
				reveal ? 0 : finalRadius,
				reveal ? finalRadius : 0);
		// set the duration
		circularAnimator.setDuration(animationDuration);
		return circularAnimator;
	}

	public static ObjectAnimator startVerticalTranslationAnimation(View view, long duration, int translation) {
		ObjectAnimator verticalTranslationAnimator = ObjectAnimator.ofFloat(view, "translationY", translation);
		verticalTranslationAnimator.setDuration(duration);
		verticalTranslationAnimator.setInterpolator(new AccelerateInterpolator());
		verticalTranslationAnimator.start();
		return verticalTranslationAnimator;
	}

	/**
	 * Creates color transition animation between the startColor and final color.
	 * @param view The view to animate
	 * @param durationMs The duration of the animation
	 * @param startColor The start color
	 * @param finalColor The final color
	 */
	public static void startBackgroundColorAnimation(View view, long durationMs, int startColor, int finalColor) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofArgb(view, "backgroundColor", startColor, finalColor);
		objectAnimator.setInterpolator(new AccelerateInterpolator());
		objectAnimator.setDuration(durationMs);
		objectAnimator.start();
	}

	public static ValueAnimator getColorValueAnimator(
			final View view,
			int startColor,
			int finalColor,
			long animationDuration
	) {
		ValueAnimator valueAnimator = ValueAnimator.ofObject(
				new ArgbEvaluator(),
				startColor,
				finalColor);

		valueAnimator.setDuration(animationDuration);

		valueAnimator.addUpdateListener(new ColorUpdateListener(view, 0));

		return valueAnimator;
	}

	public static void startWidthAnimation(View view, long durationMs) {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.7f);
		objectAnimator.setDuration(durationMs);
		objectAnimator.start();

		objectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.7f);
		objectAnimator.setDuration(durationMs);
		objectAnimator.start();
	}

	public static Transition setupTransition(Transition transition) {
		if (transition != null) {
			transition.setDuration(DURATION_SHORT);
		}
		return transition;
	}

	public static class SimpleAnimatorListener implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {
			// do nothing
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			// do nothing
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			// do nothing
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			// do nothing
		}
	}
}
