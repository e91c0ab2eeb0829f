/*
 * Animation update listener that widens a view as the animated value falls: each Float frame sets
 * the width to baseWidth plus the unfinished share of range.
 */
package com.torberio.UI;

import android.animation.ValueAnimator;
import android.util.Log;
import android.widget.RelativeLayout;

class WidthAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
	final SlideToConfirm slider;
	private final float range;
	
	WidthAnimatorUpdater(SlideToConfirm slider, float range) {
		this.slider= slider;
		this.range= range;
	}
	
	@Override

	public void onAnimationUpdate(ValueAnimator animation) {
		Object o= animation.getAnimatedValue();
		if (o instanceof Float) {
			// For example, range 200, baseWidth 100 and value 0.25 give left 150 and width 250; at
			// 1.0 the width is just baseWidth. Params are read from sourceView and applied to
			// resizedView.
			float left= (1f - ((Float) o)) * (range);
			float newWidth= slider.baseWidth + left;
			try {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slider.sourceView.getLayoutParams();
				lp.width = (int) newWidth;
				slider.resizedView.setLayoutParams(lp);
				
			}
			catch (Exception ex) {
				Log.e(slider.TAG + " animateOnReset", ex.getMessage());
			}
		}
	}
}
