/*
 * Callback that receives the list of places once a search completes.
 */
package com.torberio.locator.places;

public interface PlacesListener {

	public void onPlacesLoaded(PlacesList places);
}
