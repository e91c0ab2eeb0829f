package com.torberio.googlemaps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.torberio.resolution.R;

/**
 * Page of the view pager: inflates its layout, puts a map into the map container and hands the
 * created view to onCreateViewHook.
 */
public class BasePageFragment extends Fragment implements OnMapReadyCallback,
		WindowFocusListener {

	protected int layoutId;
	protected int containerId;

	protected View rootView;

	// the map container of the layout; null when the layout has none
	public ViewGroup container;

	// set once the map is ready
	protected GoogleMap googleMap;

	private MapView mapView;
	private ProgressBar progress;

	// the last navigation signal of this page
	protected GulliverSignal signal;

	public BasePageFragment() {
	}

	public BasePageFragment(int layoutId, int containerId) {
		this.layoutId = layoutId;
		this.containerId = containerId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(layoutId, parent, false);
		container = (ViewGroup) rootView.findViewById(containerId);
		if (container != null) {
			mapView = new MapView(rootView.getContext());
			container.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mapView.getMapAsync(this);
		}
		onCreateViewHook(rootView);
		return rootView;
	}

	/**
	 * Called with the page view once it is created and its map is attached.
	 */
	public void onCreateViewHook(View view) {
	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
	}

	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		onFocusChanged(hasFocus);
	}

	public void onFocusChanged(boolean focused) {
		if (focused)
			refreshMap();
	}

	/**
	 * The pager tells the page whether it is the one shown; passed on once the view exists.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (rootView != null)
			onVisibilityChanged(isVisibleToUser);
	}

	public void onVisibilityChanged(boolean visible) {
		if (visible)
			refreshMap();
	}

	/**
	 * @return true if the page takes the result of a QR scan
	 */
	public boolean acceptsScanResult() {
		return false;
	}

	public void showProgress() {
		if (progress == null) {
			progress = new ProgressBar(rootView.getContext());
			((ViewGroup) rootView).addView(progress);
		}
		progress.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		if (progress != null)
			progress.setVisibility(View.GONE);
	}

	/**
	 * Shows the progress above the page for the countdown
	 */
	public void prepareCountdown() {
		showProgress();
		progress.bringToFront();
	}

	public void finishCountdown() {
		hideProgress();
	}

	public void showLocationUnavailable() {
		Toast.makeText(rootView.getContext(), R.string.unable_location,
				Toast.LENGTH_LONG).show();
	}

	public void refreshMap() {
		if (mapView != null)
			mapView.invalidate();
	}

	public void updateView(View view) {
		view.invalidate();
	}

	/**
	 * Lays the page out again, so buttons just made visible show; it never hides any.
	 */
	public void refreshButtons() {
		rootView.requestLayout();
	}

	public void setSignal(GulliverSignal signal) {
		this.signal = signal;
	}
}
