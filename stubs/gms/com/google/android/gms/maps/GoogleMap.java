/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Map state behind a MapView: camera and listeners; moving the camera reports the change. */
public final class GoogleMap {
	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final MapView view;
	private CameraPosition camera;
	private boolean myLocationEnabled;
	private OnMyLocationButtonClickListener myLocationButtonListener;
	private OnCameraChangeListener cameraListener;

	GoogleMap(MapView view) {
		this.view = view;
	}

	/** While enabled, the map shows a my-location button whose click goes to the listener. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.showMyLocationButton(enabled);
	}

	void onMyLocationButtonClick() {
		if (myLocationEnabled && myLocationButtonListener != null)
			myLocationButtonListener.onMyLocationButtonClick();
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		myLocationButtonListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target);
		view.invalidate();
		if (cameraListener != null)
			cameraListener.onCameraChange(camera);
	}
}
