/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.location;

/** Update settings handed to FusedLocationProviderApi.requestLocationUpdates. */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;
	public static final int PRIORITY_LOW_POWER = 104;

	long interval = 3600000;
	long fastestInterval = 600000;
	float smallestDisplacement;
	int priority = 102;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setSmallestDisplacement(float meters) {
		smallestDisplacement = meters;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}
}
