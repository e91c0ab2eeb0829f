/*
 * Turns the given view linearly from 0 to the given angle in degrees about its own centre over
 * duration milliseconds, reporting to the given listener, or to itself when none is given.
 */
package com.torberio.UI;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class ViewAnimator extends ViewAnimationBase {

	public ViewAnimator(View view, float degrees, int duration) {
		this(null, view, degrees, duration);
	}

	public ViewAnimator(Animation.AnimationListener listener, View view, float degrees, int duration) {
		super(view, degrees, duration);
		RotateAnimation ra= new RotateAnimation(0f, degrees,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(duration);
		ra.setInterpolator(new LinearInterpolator());
		ra.setAnimationListener(listener != null ? listener : this);
		view.startAnimation(ra);
	}
}
