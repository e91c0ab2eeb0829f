/*
 * Animation update listener that rebuilds the target's top-to-bottom gradient on each Float frame,
 * changing only the first colour taken from the slider's gradientColors.
 */
package com.torberio.UI;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

class BackgroundAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener{
	final SlideToConfirm slider;
	BackgroundAnimatorUpdater(SlideToConfirm slider, View target) {
		this.slider= slider;
		this.target= target;
	}

	private final View target;
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Object o= animation.getAnimatedValue();
		if (o instanceof Float) {
			float rate= (Float) o;
			int[] newColors= slider.gradientColors.clone();
			// Works on the whole colour int, not per channel: rate 2 halves it and rate 1 gives 0,
			// while the clone leaves the slider's array untouched.
			newColors[0]= (int) (newColors[0] - newColors[0]/ rate);
			GradientDrawable newBack=new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, newColors);
			target.setBackground(newBack);
		}
	}
}
