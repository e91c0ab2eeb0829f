/*
 * Starts a linear rotation on the given view when constructed and turns the ends of animations it
 * listens to into phase callbacks for an optional PhaseListener delegate. The first onAnimationEnd
 * fires onPhaseOne, the second fires onPhaseTwo, and later ends do nothing. Each phase is passed
 * on only when a delegate is set. createOverlay is a separate static helper that places views in a
 * full-screen RelativeLayout attached to an activity.
 */
package com.torberio.UI;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

public class TimedFadeView extends ViewAnimationBase implements PhaseListener {
	private static final String TAG= TimedFadeView.class.getSimpleName();
	
	private boolean firstPassDone= false;
	private boolean secondPassDone= false;
	
	private PhaseListener delegate;

	private void setDelegate (PhaseListener listener) {
		delegate= listener;
	}
	
	private void setFirstPassDone (boolean value) {
		firstPassDone= value;
	}
	private void setSecondPassDone (boolean value) {
		secondPassDone= value;
	}
	
	private boolean isFirstPassDone() {
		return firstPassDone;
	}
	private boolean isSecondPassDone() {
		return secondPassDone;
	}
	
	private PhaseListener getDelegate() {
		return delegate;
	}

	public TimedFadeView(PhaseListener delegate, View toHide, float degrees, int duration ) {
		super(toHide, degrees, duration);
		
		setDelegate(delegate);
		
		// The view turns from 0 to the given degrees about its own centre (0.5, 0.5 relative to
		// itself) over duration milliseconds.
		RotateAnimation ra= new RotateAnimation(0f, degrees,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(duration);
		ra.setInterpolator(new LinearInterpolator());
		ra.setAnimationListener( this);
		toHide.startAnimation(ra);
	}

	public static RelativeLayout createOverlay (View[] components, Activity a) {
		RelativeLayout rlv = new RelativeLayout(a);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rlv.setLayoutParams(rlp);
		// Each add is wrapped on its own, so a failing component is logged and the rest are still
		// tried; with no components, only the final call attaches the layout.
		for (int ix=0; ix< components.length; ix++) {
			try {
				rlv.addView(components[ix]);
				a.addContentView(rlv, rlp);
			}
			catch (Exception ex) { Log.e (TAG , ex.getMessage());}
		}
		
		try {
			a.addContentView(rlv, rlp);
		}
		catch (Exception ex) { Log.e (TAG , ex.getMessage());}
		return rlv;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		super.onAnimationEnd(animation);
		
		// The two flags make the phases fire in order and at most once each, however many
		// animations end.
		if (! isFirstPassDone()) {
			setFirstPassDone(true);
			onPhaseOne(this);
		}
		else if (! isSecondPassDone()) {
			setSecondPassDone(true);
			onPhaseTwo(this);
		}
			
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
		super.onAnimationRepeat(animation);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		super.onAnimationStart(animation);
	}

	@Override
	public void onPhaseOne(ViewAnimationBase v) {
		if (getDelegate() != null)
			getDelegate().onPhaseOne(v);
	}

	@Override
	public void onPhaseTwo(ViewAnimationBase v) {
		if (getDelegate() != null)
			getDelegate().onPhaseTwo(v);
	}
}
