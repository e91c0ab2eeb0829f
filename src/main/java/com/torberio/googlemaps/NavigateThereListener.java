package com.torberio.googlemaps;

import android.view.View;

/**
 * Told when a page is left towards the navigation, by the given view or by none (cancel)
 */
public interface NavigateThereListener {

	public void onNavigateThere(View view);
}
