/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move to a target; the plain-View map has no zoom. */
public final class CameraUpdate {
	final LatLng target;

	CameraUpdate(LatLng target) {
		this.target = target;
	}
}
