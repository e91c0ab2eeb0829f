package com.torberio.googlemaps;

import android.view.View;

/**
 * Handles the views of a page, and is told once the page view has been created
 */
public interface ViewListener extends View.OnClickListener, View.OnTouchListener,
		View.OnLongClickListener {

	public void onCreateViewHook(View view);
}
