/*
 * Supplies device locations. getLastLocation asks the fused location API of the given
 * GoogleApiClient for its last location and, when that is null, falls back to the platform
 * LocationManager's last known location from the best matching provider. Updates delivered to
 * onLocationChanged are logged and then passed to the receiver when one is set. getInstance keeps
 * one shared instance.
 */
package com.torberio.googlemaps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Service-Client implementation: Responsible for getting the location from the
 * service
 */
public class LocationProvider implements LocationListener {

	private static LocationProvider instance;

	private LocationReceiver receiver;
	private Context context;
	private LocationManager locationManager;

	private GoogleApiClient apiClient;

	private static final String TAG = LocationProvider.class.getSimpleName();

	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.create().setInterval(5000) // 5 seconds
			.setFastestInterval(500) // .5 second
			.setSmallestDisplacement(0).setPriority(
					LocationRequest.PRIORITY_LOW_POWER);

	public LocationProvider(Context context, GoogleApiClient apiClient) {
		this.context = context;
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		this.apiClient = apiClient;
	}

	/**
	 * Only the first call creates the instance, with the application context and that call's
	 * apiClient; later calls return the same object and ignore both arguments.
	 */
	public static synchronized LocationProvider getInstance(Context context,
			GoogleApiClient apiClient) {
		if (instance == null)
			instance = new LocationProvider(context.getApplicationContext(), apiClient);

		return instance;
	}

	/**
	 * An empty Criteria with enabledOnly false lets getBestProvider choose among all providers,
	 * disabled ones included, and that provider's last known location can be null.
	 */
	private Location getBestKnownLocation() {
		Criteria filter = new Criteria();
		String bestLocationProvider = locationManager.getBestProvider(filter,
				false);
		Location location = locationManager
				.getLastKnownLocation(bestLocationProvider);

		Log.i("renderLocation alternate", bestLocationProvider);

		return location;
	}

	public Location getLastLocation() {
		Location lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(apiClient);
		// Fallback for when the fused API has no location yet; the returned value can still be
		// null.
		if (lastLocation == null) {
			lastLocation = this.getBestKnownLocation();
		}
		return lastLocation;
	}

	/**
	 * logs the location and forwards it to the receiver
	 * 
	 * @see com.google.android.gms.location.LocationListener#onLocationChanged(android.location
	 *      .Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.d(TAG,
				"Location found : " + location.getLatitude()
						+ ", "
						+ location.getLongitude()
						+ (location.hasAccuracy() ? " : +- "
								+ location.getAccuracy() + " meters" : ""));
		// Without a receiver the update is only logged.
		if (receiver != null)
			receiver.receiveLocation(location);
	}
}
