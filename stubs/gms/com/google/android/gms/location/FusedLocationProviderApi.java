/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** Fused location: the newest fix over the enabled platform providers. */
public class FusedLocationProviderApi {
	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Newest last known fix of the enabled providers, or null when there is none. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = manager(client);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}

	/** Forwards the fixes of every enabled provider to the listener, on the main thread. */
	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			LocationListener listener) {
		LocationManager lm = manager(client);
		android.location.LocationListener wrapped = listener::onLocationChanged;
		for (String provider : lm.getProviders(true))
			lm.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
					wrapped, Looper.getMainLooper());
		client.updates.add(wrapped);
	}

	/** Stops the fixes forwarded through the client; each client here serves one listener. */
	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		LocationManager lm = manager(client);
		for (android.location.LocationListener l : client.updates)
			lm.removeUpdates(l);
		client.updates.clear();
	}
}
