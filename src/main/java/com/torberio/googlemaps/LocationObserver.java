package com.torberio.googlemaps;

import android.location.Location;

/**
 * Observer to be implemented by the activities, which need information about the location
 * 
 */
public interface LocationObserver {

	/**
	 * Called for every location passed to MapFragment.notifyObservers.
	 */
	public void onLocation(Location loc);
	 	
}
