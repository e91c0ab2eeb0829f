/*
 * Slide-to-confirm control: a track showing the engage text and a handle whose width follows the
 * finger. Releasing at the end confirms (onSlideConfirmed, then a click); holding at the end for
 * TIMEOUT_MS fires onTimeout (then the click) instead, so one slide fires once; releasing short of
 * the end cancels and animates the handle back. After firing, a self-disappearing slider flashes
 * and hides, any other resets.
 */
package com.torberio.UI;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlideToConfirm extends RelativeLayout {
	final String TAG= SlideToConfirm.class.getSimpleName();
	private static final int TIMEOUT_MS= 1000;
	private static final int MSG_TIMEOUT= 1;

	int[] gradientColors= { 0x8033B5E5, 0x800099CC };
	boolean animating= false;
	float baseWidth= DensityUtils.dpToPx(32);
	View sourceView;
	View resizedView;

	private final TextView engageView;
	private final Handler handler= new Handler(Looper.getMainLooper(), new SlideHandlerCallback(this));
	private SlideListener listener;
	private boolean selfDisapearing= true;
	/** True from a touch down until the slide fires or is cancelled. */
	private boolean tracking= false;
	private float downX;

	public SlideToConfirm(Context context) {
		this(context, null);
	}

	public SlideToConfirm(Context context, AttributeSet attrs) {
		super(context, attrs);
		sourceView= new View(context);
		sourceView.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors));
		resizedView= sourceView;
		addView(sourceView, new LayoutParams((int) baseWidth, LayoutParams.MATCH_PARENT));
		engageView= new TextView(context);
		engageView.setGravity(Gravity.CENTER);
		addView(engageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		TypedArray a= context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		engageView.setText(a.getText(0));
		a.recycle();
	}

	public void setSlideListener(SlideListener listener) {
		this.listener= listener;
	}

	public void setEngageText(String text) {
		engageView.setText(text);
	}

	public void setSelfDisapearing(boolean selfDisapearing) {
		this.selfDisapearing= selfDisapearing;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float range= getWidth() - baseWidth;
		float dx= Math.max(0f, Math.min(event.getX() - downX, range));
		float progress= range > 0 ? dx / range : 0f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking= !animating;
			downX= event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) break;
			LayoutParams lp= (LayoutParams) sourceView.getLayoutParams();
			lp.width= (int) (baseWidth + dx);
			resizedView.setLayoutParams(lp);
			if (listener != null) listener.onProgress(progress);
			// Reaching the end arms the timeout once; leaving it disarms it.
			if (progress < 1f) handler.removeMessages(MSG_TIMEOUT);
			else if (!handler.hasMessages(MSG_TIMEOUT)) handler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_MS);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!tracking) break;
			handler.removeMessages(MSG_TIMEOUT);
			if (listener != null) listener.onStopped();
			if (progress >= 1f && event.getActionMasked() == MotionEvent.ACTION_UP) {
				fire(true);
			} else {
				tracking= false;
				if (listener != null) listener.onCancel();
				resetSlider();
			}
			break;
		}
		return true;
	}

	/** Called through SlideHandlerCallback when the handle was held at the end for TIMEOUT_MS. */
	void onHandlerMessage() {
		if (tracking) fire(false);
	}

	private void fire(boolean released) {
		tracking= false;
		if (listener != null) {
			if (released) listener.onSlideConfirmed();
			else listener.onTimeout();
		}
		performClick();
		if (!selfDisapearing) {
			resetSlider();
			return;
		}
		animating= true;
		ValueAnimator flash= ValueAnimator.ofFloat(1f, 2f);
		flash.addUpdateListener(new BackgroundAnimatorUpdater(this, sourceView));
		flash.addListener(new ResetAnimatorListener(this));
		flash.addListener(new HideOnEndListener(this, this));
		flash.start();
	}

	/** Animates the handle back to its base width and reports onReset; a running animation wins. */
	public void resetSlider() {
		handler.removeMessages(MSG_TIMEOUT);
		tracking= false;
		if (animating) return;
		animating= true;
		ValueAnimator va= ValueAnimator.ofFloat(0f, 1f);
		va.addUpdateListener(new WidthAnimatorUpdater(this, sourceView.getLayoutParams().width - baseWidth));
		va.addListener(new ResetAnimatorListener(this));
		va.start();
		if (listener != null) listener.onReset();
	}
}
