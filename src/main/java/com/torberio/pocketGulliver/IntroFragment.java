package com.torberio.pocketGulliver;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torberio.UI.RawTextLoader;
import com.torberio.UI.ResultListener;
import com.torberio.googlemaps.BasePageFragment;
import com.torberio.googlemaps.IntroListener;
import com.torberio.googlemaps.LatLngListener;
import com.torberio.resolution.R;

import java.util.ArrayList;

/**
 * The intro page of the pager
 */
public class IntroFragment extends BasePageFragment implements IntroListener, ResultListener {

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

	/**
	 * A page made again through the empty constructor, as after a turn, takes its ids from the arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutId(getArguments().getInt("ressourceID"));
		setContainerId(getArguments().getInt("map_containerID"));
	}

	@Override
	public void register(LatLngListener listener) {
		latLngListener = listener;
	}

	/**
	 * Fills the legal, info and requirements texts from the raw resources, as About does.
	 */
	@Override
	public void onCreateViewHook(View view) {
		RawTextLoader textLoader = new RawTextLoader();
		textLoader.listener = this;
		textLoader.setTargets((TextView) view.findViewById(R.id.legal_text), (TextView) view.findViewById(R.id.info_text),
				(TextView) view.findViewById(R.id.requirements_text), view.getContext().getApplicationContext());
		textLoader.execute(new int[][] { { R.raw.legal, R.raw.info, R.raw.requirements } });
	}

	@Override
	public void onResult(ArrayList spannedTexts) {
	}
}
