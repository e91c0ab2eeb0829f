package com.torberio.googlemaps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the page for given coordinates
 */
public interface LatLngListener {

	public void showLatLng(LatLng latLng);
}
