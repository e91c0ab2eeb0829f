/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The map widget: a plain FrameLayout holding one GoogleMap and, while enabled, a my-location
 * button.
 */
public class MapView extends FrameLayout {
	private final GoogleMap map = new GoogleMap(this);
	private Button myLocationButton;

	public MapView(Context context) {
		super(context);
	}

	/** Delivers the map to the callback on the main thread. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
	}

	void showMyLocationButton(boolean shown) {
		if (myLocationButton == null && shown) {
			myLocationButton = new Button(getContext());
			myLocationButton.setText("Locate");
			myLocationButton.setOnClickListener(v -> map.onMyLocationButtonClick());
			addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		}
		if (myLocationButton != null)
			myLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
	}
}
