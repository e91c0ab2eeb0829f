package com.torberio.googlemaps;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map page of the pager, centred on the coordinates it was created for
 */
public class PagerMapFragment extends MapFragment {

	// position of the page in the pager
	protected static int pagePosition = 0;

	// where the map is centred when ready
	protected LatLng center;

	// takes the stage chosen on this page
	public NavigationListener navigationListener;

	public PagerMapFragment(LatLng center, int layoutId, int containerId) {
		super(layoutId, containerId);
		this.center = center;
	}

	/**
	 * @return id of the view that slides in, the map container
	 */
	public int getSlideViewId() {
		return containerId;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 10));
	}
}
