package com.torberio.googlemaps;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches whether a page view has the user's focus, i.e. its window has the focus and the view
 * is shown, and reports each change to the listener
 */
public class SensorHelper implements ViewTreeObserver.OnWindowFocusChangeListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private static SensorHelper instance;

	private FocusListener listener;
	private View view;
	private boolean focused = false;

	public static synchronized SensorHelper getInstance(Context context) {
		if (instance == null)
			instance = new SensorHelper();
		return instance;
	}

	public void setListener(FocusListener listener) {
		this.listener = listener;
	}

	/**
	 * Watches the given view instead of the one before.
	 */
	public void attach(View view) {
		this.view = view;
		focused = false;
		view.getViewTreeObserver().addOnWindowFocusChangeListener(this);
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		check();
	}

	@Override
	public void onGlobalLayout() {
		check();
	}

	private void check() {
		boolean now = view.hasWindowFocus() && view.isShown();
		if (now != focused) {
			focused = now;
			listener.onFocusChanged(now);
		}
	}
}
