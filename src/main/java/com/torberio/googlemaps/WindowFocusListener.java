package com.torberio.googlemaps;

/**
 * Pages told by the activity when its window gains or loses focus
 */
public interface WindowFocusListener {

	public void onWindowFocusChanged(boolean hasFocus);
}
