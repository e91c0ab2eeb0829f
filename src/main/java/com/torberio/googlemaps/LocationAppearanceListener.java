package com.torberio.googlemaps;

/**
 * Told when a new current location appears in the recent location cache
 */
public interface LocationAppearanceListener {

	public void onLocationAppearance(LocationContext location);
}
