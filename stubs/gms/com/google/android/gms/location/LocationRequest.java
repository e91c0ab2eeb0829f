/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.location;

/** Update settings handed to FusedLocationProviderApi.requestLocationUpdates. */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 1;
	public static final int PRIORITY_LOW_POWER = 2;

	long interval;
	float smallestDisplacement;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/** Accepted and ignored: updates come at the platform providers' pace. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	/** Accepted and ignored: every enabled platform provider is used. */
	public LocationRequest setPriority(int priority) {
		return this;
	}
}
