package com.torberio.googlemaps;

/**
 * Implemented by the intro page, which asks the registered listener to show coordinates
 */
public interface IntroListener {

	public void register(LatLngListener listener);
}
