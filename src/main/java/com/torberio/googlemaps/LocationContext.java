package com.torberio.googlemaps;

import android.graphics.Bitmap;
import android.location.Location;

/**
 * Location context: responsible to save a bitmap together with a location
 */
public class LocationContext extends Location {

	private android.graphics.Bitmap bitmap = null;

	/**
	 * The bitmap may be null, as for locations restored from the database.
	 */
	public LocationContext(Location location, android.graphics.Bitmap bitmap) {
		super(location);
		this.setBitmap(bitmap);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
