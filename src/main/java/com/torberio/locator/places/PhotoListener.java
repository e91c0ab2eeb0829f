/*
 * Callback that receives the photos loaded for a list of places.
 */
package com.torberio.locator.places;

import java.util.List;

public interface PhotoListener {

	void onPhotosLoaded(List photos);
}
