/*
 * Animation listener that keeps the view it animates; its callbacks do nothing, subclasses start
 * the animation and override what they need.
 */
package com.torberio.UI;

import android.view.View;
import android.view.animation.Animation;

public class ViewAnimationBase implements Animation.AnimationListener {
	private final View view;

	public ViewAnimationBase(View view, float value, int duration) {
		this.view= view;
	}

	public View getView() {
		return view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
