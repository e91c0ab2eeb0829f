/*
 * Receives the PlacesList produced by a finished places lookup.
 */
package com.torberio.locator.mapbox.PLACES;

import com.torberio.locator.places.PlacesList;

public interface PlacesCallback {
	public void onPlacesReceived(PlacesList places);
}
