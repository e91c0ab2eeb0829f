/*
 * Callback that receives the list of place details once a DetailsTask finishes.
 */
package com.torberio.locator.places;

import java.util.List;

public interface DetailsListener {

	void onDetailsLoaded(List placeDetailsList);
}
