/*
 * Map page for picking and editing a route stage: a spinner lists stage names from the route
 * database, and the chosen stage's coordinates set the map center and the coordinate text. Camera
 * moves, spinner picks and results from the edit activity all pass through applyStage, which keeps
 * the single editedStage. When fillSpinner finds a stage without coordinates, onStart opens the
 * edit activity for it, and later calls to onStart, selectItem and onActivityResult work on that
 * new stage instead of the database. OK and Cancel pass the stage, or nothing, to the navigation
 * listener.
 */
package com.torberio.pocketGulliver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torberio.UI.SlideToConfirm;
import com.torberio.UI.ViewAnimator;
import com.torberio.googlemaps.NavigateThereListener;
import com.torberio.googlemaps.BasePageFragment;
import com.torberio.googlemaps.GulliverSignal;
import com.torberio.googlemaps.PagerMapFragment;
import com.torberio.googlemaps.ViewPagerActivity;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.places.Place;
import com.torberio.locator.requests.PhotosCache;
import com.torberio.locator.requests.PlacesCache;
import com.torberio.resolution.R;
import Lanrodor.config.AppConfig;
import Lanrodor.routing.RouteDatabase;
import Lanrodor.route.RoutePoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StageEditFragment extends PagerMapFragment
implements Animation.AnimationListener, AdapterView.OnItemSelectedListener, GoogleMap.OnCameraChangeListener, NavigateThereListener  {
	private static String TAG = StageEditFragment.class.getSimpleName();
	TextView latLongText;
	private Spinner  spinner;
	/**
	 * Stage under edit; onNavigateThere does nothing while it is null.
	 */
	private RoutePoint editedStage = null;
	private PhotosCache photosCache ;
	private View slideView;
	private StageSpinnerAdapter adapter;
	private RouteDatabaseHelper dbHelper;
	private RoutesList routes;
	/**
	 * Index in the spinner list of a stage whose coordinates are 0.0, or -1 while fillSpinner has
	 * found none.
	 */
	private int emptyPosition = -1;
	/**
	 * Orientation recorded in onCreateViewHook and compared in onConfigurationChanged.
	 */
	private int orientation;
	/**
	 * This and editIntent are set only in onStart when an empty stage is opened for editing; while
	 * both are set, selectItem uses editedStage rather than reading the database.
	 */
	private String newStageName; 
	private Intent editIntent = null;

	public StageEditFragment(LatLng latLng, int resId, int container_id) {
		super(latLng, resId, container_id);
	}
	
	public static BasePageFragment newInstance (LatLng latLng, int resId, int container_id) {
		// Instantiate a new fragment.
		StageEditFragment fragment = new StageEditFragment(latLng, resId, container_id);
		// Save the parameters.
		Bundle bundle = new Bundle();
		// pagePosition is read from a static member because this method is static; it is not a
		// parameter.
		bundle.putInt("pos", pagePosition);
		bundle.putInt("ressourceID", resId);
		bundle.putInt("map_containerID", container_id);
		bundle.putDouble("lat", latLng.latitude);
		bundle.putDouble("lng", latLng.longitude);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Looks up the cached place nearest the camera target; a null result is ignored by showPlace.
	 */
	private Place findPlace(CameraPosition settings, Context context) {
		PlacesCache cache = PlacesCache.getInstance(context);
		LatLng ne = new LatLng(settings.target.latitude, settings.target.longitude);
		return cache.getNearestPlace(new LatLng(ne.latitude, ne.longitude));
	}

	private void showPlace(Place place) {
		if(place != null) { 
			int distance = 0;
			if(place.geometry != null){
				float[] results = new float[1];
				Location.distanceBetween(center.latitude, center.longitude, place.geometry.location.lat, place.geometry.location.lng, results);
				// distanceBetween writes meters to results[0]; dividing by 1000 and casting
				// truncates to whole km, so 2,750 m shows as 2. Without geometry the distance
				// stays 0.
				distance = (int) (results[0]/1000);
			}
			showToast(place.photo.photo_reference,place.formatted_address, distance);
		}
	}

	private void showToast(String photo_reference, String formatted_address, int distance) {
		Toast toast = new Toast(rootView.getContext());
		// The photo toast appears only when the bitmap is already cached; the address toast is
		// shown separately, so both may be queued.
		if(photo_reference!=null) {
			Bitmap bmp = photosCache.getPhotoByReference(photo_reference);
			if (bmp != null) {
				ImageView image = new ImageView(rootView.getContext());
				image.setImageBitmap(bmp);
				toast.setView(image);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		}
		if(formatted_address!=null) {
			String message = distance +" km to " + formatted_address;
			Toast.makeText(rootView.getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	protected void applyStage(RoutePoint point) {
		if(point != null) {
			center = new LatLng(point.latitude, point.longitude);
			latLongText.setText(point.getLatLongText());
			// A named point, or the first point, replaces the stage. An unnamed point, such as one
			// from a camera move, only moves the existing stage, so its name and key are kept: a
			// stage named from the spinner and dragged to 48.1, 11.5 keeps its name with the new
			// coordinates.
			if(point.name != null || editedStage == null) {
				editedStage = point; 
			} else {
				editedStage.latitude = point.latitude;
				editedStage.longitude = point.longitude;
			}
		}
	}
	public void selectItem(final AdapterView<?> adapterView, View view, int which, long id) {
		// re-read from database
		String key = adapterView.getSelectedItem().toString();
		Route route = new Route();
		// While a new empty stage is being edited, the in-memory stage is used, so the coordinates
		// chosen for it are not replaced by its stored entry.
		RoutePoint selected = editIntent!=null && newStageName !=null ? editedStage :  route.getPointByName(dbHelper, key);
		if(selected != null) {
			applyStage(selected);
			// Passes the current map back to the base onMapReady after center has changed.
			super.onMapReady(googleMap);
		}
	}

	// load from database
	public void fillSpinner(Spinner spinner) {
		// Nothing is loaded without a spinner or when stages are disabled in AppConfig.
		if(spinner == null || !AppConfig.stagesEnabled)
			return;

		if(this.dbHelper==null) {
			this.dbHelper = RouteDatabase.getInstance(App.getContext());
		}
		// restore names from db
		routes = new RoutesList(this.dbHelper);
		BacklogRoute backLog = new BacklogRoute(this.dbHelper.getReadableDatabase());
		// add backlog
		routes.addRoute(backLog);
		
		Iterator<Route> iterator = routes.iterator();
		adapter = null;
		List<String> items = new ArrayList<String>();
		while(iterator.hasNext()) {
			Route r = iterator.next();
			// Routes without points add nothing to the list.
			if(r.size() == 0)
				continue;
			String keys[] = r.getKeys();
			for(int i = 0; i < keys.length; i++) {
				Route route = new Route();
				RoutePoint point = route.getPointByName(this.dbHelper, keys[i]);
				if(point != null) { // Exists in the database
					if(point.getLatLongText() == null) { // coordinates are 0.0
						// Its index in the combined spinner list; the last matching key wins.
						emptyPosition = items.size();
					}
					items.add(keys[i]);
				}
			}
		}
		
		String array[] = new String[items.size()];
		// A subList over the full range is the whole list, copied into array in order.
		items.subList(0, items.size()).toArray(array);
		adapter = new StageSpinnerAdapter(App.getContext() , 
				R.drawable.spinner_item, array );
		
		adapter.setDropDownViewResource(R.drawable.spinner_dropdown_view);
		spinner.setAdapter(adapter);
	}    

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if(!visible) {
			// When the page is hidden, the list is rebuilt from the database and the earlier
			// selection index is restored, so the same position stays selected.
			int position = spinner.getSelectedItemPosition(); 
			fillSpinner(spinner);
			spinner.setSelection(position);
		}
	};

	public void onOkClicked(View view) {
		// A non-null view makes onNavigateThere show the stage; Cancel passes null, which is
		// forwarded instead.
		this.onNavigateThere(this.rootView);
	}

	public void onCancelClicked(View view) {
		this.onNavigateThere(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A missing Lat or Lon extra falls back to the current center, which leaves that
			// coordinate unchanged; requestCode is not checked.
			LatLng editedCoordinates = new LatLng(
					data.getDoubleExtra("Lat", center.latitude), 
					data.getDoubleExtra("Lon", center.longitude));
			editedStage.latitude = editedCoordinates.latitude;
			editedStage.longitude = editedCoordinates.longitude;
			applyStage(editedStage);
			super.onMapReady(googleMap);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// After the slide animation, the view is fixed at the root size less 130 pixels of height,
		// and the animation is cleared so it no longer applies.
		slideView.setLayoutParams(new RelativeLayout.LayoutParams(
				rootView.getWidth(), rootView.getHeight() - 130));
		slideView.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Each camera move becomes an unnamed point, so applyStage only moves the current stage.
		applyStage(new RoutePoint(Double.valueOf(position.target.latitude), Double.valueOf(position.target.longitude)));
		if(MultiTurnBase.supportsGooglePlaces)
			this.showPlace(this.findPlace(position, this.rootView.getContext()));
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCanel:
			onCancelClicked(v);
			break;
		case R.id.btnOK:
			onOkClicked(v);
			break; 
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only a switch from portrait, as recorded at view creation, to landscape recreates the
		// activity; other changes keep this instance.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && orientation == Configuration.ORIENTATION_PORTRAIT)
			getActivity().recreate();
	}

	@Override
	public void onCreateViewHook(View view) {
		this.spinner = (Spinner) view.findViewById(R.id.spinner1);
		this.latLongText = (TextView) view.findViewById(R.id.latLong_text);
		// Touching the coordinate text opens the edit activity through EditTouchListener.
		this.latLongText.setOnTouchListener(new EditTouchListener(this));
		if (this.spinner != null) {
			this.spinner.setOnItemSelectedListener(this);
			int[] buttons = { R.id.btnCanel, R.id.btnOK };
			for (int i = 0; i < buttons.length; i++) {
				View btn = view.findViewById(buttons[i]);
				// Only SlideToConfirm views are wired to onClick; plain Button views get no
				// listener here.
				if (!(btn instanceof Button) && btn instanceof SlideToConfirm) {
					SlideToConfirm stc = (SlideToConfirm) btn;
					if (stc != null) {
						stc.setSelfDisapearing(false);
						stc.setOnClickListener(this);
					}
				}
			}
			// Load the stage names from database into the spinner
			this.fillSpinner(this.spinner);

			// Recorded after fillSpinner. This step and everything after it, including the base
			// hook, run only when the layout has a spinner.
			this.orientation = App.getContext().getResources().getConfiguration().orientation;

			photosCache = PhotosCache.getInstance(view.getContext());
			super.onCreateViewHook(view);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> av, View view, int which, long id) {
		selectItem(av, view, which, id);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		super.onMapReady(map);
		// Registered after the base setup, so map moves reach onCameraChange.
		this.googleMap.setOnCameraChangeListener(this);
	}

	@Override
	public void onNavigateThere(View view) {
		if(this.navigationListener!= null && this.editedStage != null) {
			if(view != null)
				this.navigationListener.showRoutePoint(this.editedStage, this.spinner.getSelectedItemPosition());
			else 
				this.navigationListener.onNavigateThere(view);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		/* Not implemented, not necessary */
	}

	@Override
	public void onStart() {
		this.slideView = this.rootView.findViewById(this.getSlideViewId());
		if(slideView!= null) {
			new ViewAnimator(this, slideView, 15.0f, 500);
		}
		ViewPagerActivity vp = (ViewPagerActivity)getActivity();
		GulliverSignal ss = vp.getCurrentSignal();
		// The current signal's seconds value is used as the spinner index to select, or 0 when
		// there is no signal.
		int position = ss != null ? ss.getSeconds() : 0;
		// editIntent is null only until the edit activity is started below; a later onStart, such
		// as one after returning from that activity, takes the else branch.
		if(editIntent == null) {
			if(emptyPosition > -1) {
				Logger.info(TAG, "New empty stage edit start " + center);
				LatLng nextStageCoordinates = new LatLng(
						center.latitude, 
						center.longitude);
				// A new stage at the map center takes the name of the empty spinner entry, and
				// editIntent is set before the activity starts, so this branch runs once.
				editedStage = new RoutePoint(Double.valueOf(nextStageCoordinates.latitude), Double.valueOf(nextStageCoordinates.longitude));
				newStageName = (String) this.spinner.getAdapter().getItem(emptyPosition);
				editedStage.name = editedStage.key = newStageName;
				String uriString = Uri.encode(editedStage.getLatLongText(), null);
				Uri uri = Uri.parse(uriString);
				editIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT, 
						uri,
						rootView.getContext(), 
						About.class);
				startActivityForResult(editIntent, 0);
			} else {
				// Selection is skipped when the index is at or past the end of the list.
				if(this.spinner.getCount() > position) {
					this.spinner.setSelection(position, true);
				}
			}
		} else {
			if(emptyPosition > -1 && newStageName !=null) {
				Logger.info(TAG, "New empty stage edit done " + center);
				// After the edit, the spinner shows only the new stage name, and selectItem then
				// resolves to the in-memory editedStage.
				adapter = new StageSpinnerAdapter(App.getContext() , 
						R.drawable.spinner_item, 
						new String[] { newStageName });
				
				adapter.setDropDownViewResource(R.drawable.spinner_dropdown_view);
				this.spinner.setAdapter(adapter);
			}
		}
		// The base onStart runs last, after the stage and spinner have been set up.
		super.onStart();
	}

}
