package com.torberio.pocketGulliver;

import android.os.Bundle;

import com.torberio.googlemaps.BasePageFragment;
import com.torberio.googlemaps.IntroListener;
import com.torberio.googlemaps.LatLngListener;

/**
 * The intro page of the pager
 */
public class IntroFragment extends BasePageFragment implements IntroListener {

	// shows the page for coordinates
	LatLngListener latLngListener;

	public IntroFragment() {
	}

	public IntroFragment(int layoutId, int mapId) {
		super(layoutId, mapId);
	}

	/**
	 * Builds the fragment and copies message, layout id and map id into its arguments under "msg",
	 * "ressourceID" and "map_containerID".
	 */
	public static BasePageFragment newInstance(String message, int layoutId, int mapId) {
		IntroFragment f = new IntroFragment(layoutId, mapId);

		Bundle args = new Bundle();
		args.putString("msg", message);
		args.putInt("ressourceID", layoutId);
		args.putInt("map_containerID", mapId);

		f.setArguments(args);

		return f;
	}

	@Override
	public void register(LatLngListener listener) {
		latLngListener = listener;
	}
}
