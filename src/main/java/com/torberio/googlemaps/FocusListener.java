package com.torberio.googlemaps;

/**
 * Told when a page gains or loses the user's focus
 */
public interface FocusListener {

	public void onFocusChanged(boolean focused);
}
