/*
 * Sets the target view to GONE when the animation ends, which removes it from layout; Animator
 * also calls onAnimationEnd after a cancel, so cancelling hides it too.
 */
package com.torberio.UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnEndListener extends AnimatorListenerAdapter {
	final SlideToConfirm slider;
	HideOnEndListener(SlideToConfirm slider, View target) {
		this.slider= slider;
		this.target= target;
	}
	
	private final View target;
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		target.setVisibility(View.GONE);
	}
}
