package com.torberio.googlemaps;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.model.LatLng;
import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Page fragment showing a map together with the user's location
 */
public class MapFragment extends BasePageFragment implements ConnectionCallbacks,
		OnConnectionFailedListener, LocationListener,
		OnMyLocationButtonClickListener, ViewListener {

	protected GoogleApiClient apiClient;

	// acts as a supplier
	protected RecentLocationCache recentCache = null;

	private boolean waitingForLocation = false;

	private final String TAG = MapFragment.class.getSimpleName();

	/**
	 * High accuracy with a 16 ms fastest interval, about one update per 60 fps frame.
	 */
	private final static LocationRequest LOCATION_REQUEST = LocationRequest
			.create().setInterval(5000)
			// 5 seconds
			.setFastestInterval(16) // 16mSec=60fps
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	/**
	 * Static, so observers outlive fragments and are shared by all map fragments; an observer
	 * removes itself when it is destroyed.
	 */
	private static List<LocationObserver> observers = new ArrayList<LocationObserver>();
	
    public MapFragment(){
    }
    
    public MapFragment(int layoutId, int containerID) {
      super(layoutId, containerID);
    }

	protected void notifyObservers(Location location) {
		Iterator<LocationObserver> iter = observers.iterator();
		while (iter.hasNext()) {
			LocationObserver locationObserver =  iter.next();
			locationObserver.onLocation(location);
		}
	}
	
	/*
	 * Add observers, which are interested in the location information
	 */
	public void addObserver(LocationObserver locationObserver) {
		observers.add(locationObserver);
	}

	/*
	 * Remove observers, which are no longer interested in the location information
	 */
	public void removeObserver(LocationObserver locationObserver) {
		observers.remove(locationObserver);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}

	/**
	 * Moves the map to the last known location, stores it in the recent
	 * location cache and notifies the observers.
	 * 
	 * @param v
	 *            the clicked view
	 */

	public void locateUser(View v) {
		// Set before connecting so onConnected knows to request updates.
		waitingForLocation = true;

		showProgress();
		// When not connected, nothing is located and only the progress is hidden.
		if (apiClient.isConnected()) {
			Location loc = LocationServices.FusedLocationApi
					.getLastLocation(apiClient);

			// The cache is created lazily, from the root view's context.
			if (recentCache == null)
				recentCache = RecentLocationCache.getInstance(rootView
						.getContext());

			if (loc != null) {
				waitingForLocation = false;
				refreshMap();
				// Stored before the camera moves; locations at 0.0 latitude or longitude are
				// rejected by the cache but still shown.
				recentCache.setCurrentLocation(new LocationContext(
						loc, null));

				googleMap
						.moveCamera(CameraUpdateFactory
								.newLatLngZoom(
										new LatLng(loc.getLatitude(), loc
												.getLongitude()), 10));
				updateView(rootView);

				notifyObservers(loc);
			} else {
				showLocationUnavailable();
			}
		}

		hideProgress();
	}

	/**
	 * remaining countdown time in milliseconds
	 */
	int countdownMillis = 10000;

	public void startCountdown(int duration) {
		// Duration in seconds; for example 10 gives 10000 ms, i.e. nine progress ticks before
		// finishing.
		countdownMillis = duration * 1000;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			showProgress();
			Handler handler = new Handler();
			prepareCountdown();
			Runnable updateTextRun = new CountdownRunnable(this, handler);

			// The first run happens immediately and already subtracts one second.
			updateTextRun.run();
		} else
			Toast.makeText(
					this.getActivity().getBaseContext(),
					getResources().getString(
							R.string.loading_database),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * restores the layout id and the map container id from the arguments
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retained across configuration changes, so the layout and container ids restored here
		// stay the same.
		setRetainInstance(true);

		setLayoutId(getArguments().getInt("ressourceID"));
		setContainerId(getArguments().getInt("map_containerID"));
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "Button being clicked Id= " + v.getId());
		locateUser(v);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		if (state != null) {
			state.putInt("ressourceID", layoutId);
			state.putInt("map_containerID", containerId);
		}

	}

	@Override
	public void onConnected(Bundle connectionHint) {

		if (waitingForLocation) {
			super.refreshMap();
			LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
					LOCATION_REQUEST, this);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onCreateViewHook(View view) {
		
		apiClient = new GoogleApiClient.Builder(view.getContext())
			.addApi(LocationServices.API)
			.addConnectionCallbacks(this)
			.addOnConnectionFailedListener(this).build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onLocationChanged(Location loc) {
		
		// An update locates the user still waiting, as the newest last location, and ends the
		// updates; any update arriving while not waiting is reported as unavailable.
		if (waitingForLocation) {
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
			locateUser(rootView);
		} else {
			showLocationUnavailable();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		googleMap.setMyLocationEnabled(true);
		googleMap.setOnMyLocationButtonClickListener(this);
	}

	@Override
	public boolean onMyLocationButtonClick() {
		locateUser(rootView);
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false; 
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the disconnect in onPause; onCreateViewHook must have built the client
		// first.
		apiClient.connect();
	}

	@Override
	public void onPause() {
		super.onPause();
		apiClient.disconnect();
	}

}
