/*
 * Clears the slider's animating flag once the animation ends, including after a cancel, because
 * Animator calls onAnimationEnd in both cases.
 */
package com.torberio.UI;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ResetAnimatorListener extends AnimatorListenerAdapter {
	final SlideToConfirm slider;
	ResetAnimatorListener(SlideToConfirm slider) {
		this.slider= slider;
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		slider.animating= false;
	}
}
