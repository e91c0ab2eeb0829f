/*
 * A map page that lets the user pick a stored route, shows its stages in a draggable grid,
 * supports editing and reordering them, and hands a chosen stage to an external navigation app.
 * onCreateViewHook wires everything together: it registers for parsed route URLs, connects the
 * spinner, grid, trash and export zones to one DragController, and gives each button a slide or
 * click handler. Picking a route in the spinner rebuilds the StageAdapter through loadRoute. A QR
 * result is kept in pendingUrl until a route string comes back. launchStage remembers the
 * requested stage, so onExport can repeat it once the navigation chooser has chosen the
 * Navigator. Routes, adapters and the database helper are package-visible fields that the small
 * listener classes read and call back into.
 */
package com.torberio.pocketGulliver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.location.LocationServices;
import com.torberio.UI.SlideToConfirm;
import com.torberio.dragdrop.DragController;
import com.torberio.dragdrop.Draggable;
import com.torberio.dragdrop.DragStartListener;
import com.torberio.dragdrop.DraggableSpinner;
import com.torberio.dragdrop.DropCompletedListener;
import com.torberio.dragdrop.DropTarget;
import com.torberio.dragdrop.EditListener;
import com.torberio.dragdrop.DropHost;
import com.torberio.googlemaps.DestinationListener;
import com.torberio.googlemaps.FocusListener;
import com.torberio.googlemaps.GulliverSignal;
import com.torberio.googlemaps.LocationContext;
import com.torberio.googlemaps.MapFragment;
import com.torberio.googlemaps.BasePageFragment;
import com.torberio.googlemaps.NavigateThereListener;
import com.torberio.googlemaps.RecentLocationCache;
import com.torberio.googlemaps.SensorHelper;
import com.torberio.googlemaps.ViewPagerActivity;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.places.Place;
import com.torberio.resolution.R;
import Lanrodor.database.EditableRouteDatabase;
import Lanrodor.route.RoutePoint;
import Lanrodor.routing.ResultListener;
import Lanrodor.routing.RouteUrlParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PreviewFragment extends MapFragment implements ResultListener, DragStartListener, DropCompletedListener,
		ExportListener, EditListener, DropHost, DestinationListener, FocusListener, NavigateThereListener,
		RouteChangeListener, RoutingTableListener {
	private final int stateIdle = 0;
	private final int stateActive = 1;
	/**
	 * Destination and slot of the last launchStage request, kept so onExport can run the same
	 * request again after the user picks a navigation app in the chooser.
	 */
	private int pendingStageIndex;
	private String pendingStage;
	final String tag = PreviewFragment.class.getSimpleName();

	/**
	 * Passes the layout and map container ids to MapFragment; newInstance also puts them in the
	 * arguments bundle.
	 */
	public PreviewFragment(int layoutId, int mapId) {
		super(layoutId, mapId);
	}

	/**
	 * Builds the fragment and copies message, layout id and map id into its arguments under "msg",
	 * "ressourceID" and "map_containerID", so getArguments can supply them later.
	 */
	public static BasePageFragment newInstance(String message, int layoutId, int mapId) {
		PreviewFragment f = new PreviewFragment(layoutId, mapId);

		Bundle args = new Bundle();
		args.putString("msg", message); // save the message
		args.putInt("ressourceID", layoutId);
		args.putInt("map_containerID", mapId);

		f.setArguments(args);

		return f;
	}

	/**
	 * Starts the base countdown with 10. One second later, on the calling thread's looper, it runs
	 * LoadInitialRunnable with this fragment and the given slider. The slider may be null, as it
	 * is when called from onResult.
	 */
	private void delayConfirm(final SlideToConfirm reference) {
		super.startCountdown(10);
		Handler handler = new Handler();
		Runnable r = new LoadInitialRunnable(this, reference);
		handler.postDelayed(r, 1000);
	}

	/**
	 * Turns the place map into display keys of the form name or name/address, for example a place
	 * "Home" with address "Main St 1" becomes "Home/Main St 1". It replaces the keys of the route
	 * named by the spinner text with these, then rebinds the grid to a new StageAdapter built from
	 * the places. Null places leave the grid as it was. Null Place entries are skipped, which
	 * leaves the trailing slots of the array null.
	 */
	private void loadCoordinates(PlaceCoordinates places) {
		if (places != null) {
			String[] placeNames = new String[places.size()];

			int i = 0;
			for (Place place : (Set<Place>) places.keySet()) {
				if (place != null) {
					placeNames[i] = place.getName();
					if (place.getFormattedAddress() != null)
						placeNames[i] += "/" + place.getFormattedAddress();
					i++;
				}
			}

			// The route is cleared before the keys are added, so its stage list becomes exactly
			// the place keys, in key-set order.
			Route aRoute = routeAdapter.getRoute(routeSpinner.toString());
			aRoute.clear();
			aRoute.addKeys(placeNames);

			stageAdapter = new StageAdapter(context, dragListener, places,
					aRoute, dbHelper);
			stageAdapter.cellListener = this;
			stageGrid.setAdapter(stageAdapter);
		}

	}

	/**
	 * System vibrator, fetched in onCreateViewHook and pulsed for 35 ms when a drag starts or an
	 * export drop lands.
	 */
	private Vibrator vibrator;
	/** The listener for the drag events. */
	private DragController dragListener;

	/**
	 * Each call creates a fresh StageAdapter with this fragment as its listener, so the grid
	 * always shows the route passed last.
	 */
	void loadRoute(Route route) {
		stageAdapter = new StageAdapter(context, dragListener, route, dbHelper);
		stageAdapter.cellListener = this;
		stageGrid.setAdapter(stageAdapter);
	}

	/**
	 * TODO rather than resetting everything, since the routeSpinner may has
	 * existing lines, we need to check the duplicated routenames
	 */
	void loadRoutes(RouteDatabaseHelper resolver, final SlideToConfirm reference) {
		// A null resolver does nothing at all, not even the button refresh below.
		if (resolver != null) {
			// Rebuilds the route list and its adapter from the resolver, replacing whatever the
			// spinner held before.
			routes = new RoutesList(resolver);
			routeAdapter = new RouteAdapter(routes);
			if (routeAdapter.getCount() > 0) {
				routeSpinner.setAdapter(routeAdapter);

				// The save button is offered only when the resolver is an EditableRouteDatabase.
				if (resolver instanceof EditableRouteDatabase)
					showSaveButton();
				
				showAddButton();
				showReverseButton();
			} else {// the resolver contains empty list
				// With no stored routes, the user goes straight to the QR scanner to get one.
				startQRScan(reference);
			}


			// Runs in both branches, after the visibility changes above.
			super.refreshButtons();
		}
	}

	/**
	 * For each route whose place set has a name, copies that name into the adapter as the route's
	 * title, keyed by route id. Entries with a null name keep their current title.
	 */
	private void updateRoutes(RoutingTable table) {
		Route[] keys = new Route[table.keySet().size()];
		table.keySet().toArray(keys);
		for (int i = 0; i < keys.length; i++)
			if (((PlaceCoordinates) table.get(keys[i])).getName() != null) {
				routeAdapter.setRouteTitle(keys[i].getId(), ((PlaceCoordinates) table.get(keys[i])).getName());
			}
	}

	/**
	 * Drag support needs API 16 or later; below that the method returns false and the touch is not
	 * consumed. Otherwise the shared DragController becomes the view's drag listener and starts
	 * the drag, and a dragged StageCell reports back to this fragment.
	 */
	@SuppressLint("NewApi")
	private boolean enableDrag(View view) {
		boolean result = false;

		if (Build.VERSION.SDK_INT >= 16) {

			view.setOnDragListener(dragListener);
			dragListener.startDrag(view);
			if (view instanceof StageCell)
				((StageCell) view).host = this;
			result = true;
		}

		return result;
	}

	/**
	 * Shared SensorHelper for the view's context, attached to the root view with this fragment as
	 * its listener.
	 */
	protected SensorHelper sensorHelper;

	/**
	 * Looks the button up in the activity, not in rootView, and does nothing if the layout lacks
	 * it. bringToFront raises the button above its siblings; the add and save helpers follow the
	 * same pattern.
	 */
	private void showReverseButton() {
		Logger.debug(tag, "trying to makeReverseBtnVisible");
		Activity activity = getActivity();
		View v = activity.findViewById(R.id.btnReverse);
		if (v != null) {
			Logger.debug(tag, "makeReverseBtnVisible done");
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
		}
	}
	
	private void showAddButton() {
		Logger.debug(tag, "trying to makeAddBtnVisible");
		Activity activity = getActivity();
		View v = activity.findViewById(R.id.btnAdd);
		if (v != null) {
			Logger.debug(tag, "makeAddBtnVisible done");
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
		}
	}

	/**
	 * Unlike the add and reverse helpers, this one refreshes the base buttons first, so the save
	 * button is made visible after that refresh.
	 */
	private void showSaveButton() {
		Logger.debug(tag, "trying to makeSaveBtnVisible");
		super.refreshButtons();

		Activity activity = getActivity();
		View v = activity.findViewById(R.id.btnSave);
		if (v != null) {
			Logger.debug(tag, "makeSaveBtnVisible done");
			v.setVisibility(View.VISIBLE);
			v.bringToFront();
		}
	}

	@Override
	public boolean acceptsScanResult() {
		return true;
	}

	/**
	 * Ignores the view it was given and starts the scan with the root view.
	 */
	public void onQRClick(View v) {
		startQRScan(rootView);
	}

	/**
	 * @param url
	 *            , fully decoded URL
	 */
	@Override
	public void onResult(String url) {
		// The runnable posted here runs one second later on the same thread, so by then pendingUrl
		// already holds this URL. The URL itself is launched only when onRouteReturned fires.
		delayConfirm(null);
		pendingUrl = url;
	}

	/**
	 * Static, so a URL received by one instance is seen by every PreviewFragment in the process.
	 */
	private static String pendingUrl;

	/**
	 * If no navigation app has been chosen yet, the chooser dialog is shown and this URL is not
	 * launched. Otherwise the current Navigator opens it.
	 */
	public void launchUrl(String url) {
		if (getExportZone().isNoNavigationChoiceTaken()) {
			NavigationChooser.showDialog();
		} else {
			Logger.debug(tag + " Launch fullDecodedURL: ", getExportZone()
					.getCurrentNavigationPackageName() + ": " + url);
			getNavigator().launch(url);
			pendingUrl = null;
		}
	}

	@Override
	public void onRouteAdded(int mode) {
		// Only mode 1 reacts: it re-reads the spinner's adapter and selects the entry titled with
		// the newRoute string, so RouteSpinnerListener can load that route.
		if (mode == 1) {
			routeAdapter = (RouteAdapter) routeSpinner.getAdapter();
			int index = routeAdapter.indexOf(getResources().getString(R.string.newRoute));
			routeSpinner.setSelection(index, true);
		}
	}

	/**
	 * These views and adapters are package-visible because RouteSpinnerListener and
	 * SaveDialogListener read them directly.
	 */
	StageAdapter stageAdapter;
	StageCell editCell;
	DraggableSpinner routeSpinner;
	DroppableGridOfStages stageGrid;

	RouteAdapter routeAdapter;
	RoutesList routes;
	RouteDatabaseHelper dbHelper;

	/**
	 * Set by RouteSpinnerListener when Google Places is supported, with this fragment as the
	 * route's delegate.
	 */
	public Route currentRoute = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreateViewHook(View rootView) {
		super.onCreateViewHook(rootView);

		// context and rootView are stored first, because the setup below and many later handlers
		// depend on them.
		context = rootView.getContext();
		this.rootView = rootView;
		// Registers with RouteUrlParser's shared listener list so that parsed URLs reach onResult.
		RouteUrlParser.listeners.add(this);
		sensorHelper = SensorHelper.getInstance(rootView.getContext());
		sensorHelper.setListener(this);
		sensorHelper.attach(rootView);

		routeSpinner = (DraggableSpinner) rootView.findViewById(R.id.spinner1);
		// The spinner acts both as a touch-driven drag source and as a drop target, and this
		// fragment receives its callbacks.
		routeSpinner.setOnTouchListener(this);
		routeSpinner.listener = this;
		routeSpinner.dropTarget = this;
		stageGrid = (DroppableGridOfStages) rootView.findViewById(R.id.droppable_grid_view);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		NavigationChooser.listener = this;
		// All drag-and-drop wiring and the navigator need API 16. On older devices, dragListener,
		// trashZone, exportZone and the navigator are not set here.
		if (Build.VERSION.SDK_INT >= 16) {
			dragListener = new DragController(this);
			trashZone = (Trash) rootView.findViewById(R.id.delete_zone_view);
			if (trashZone != null)
				trashZone.setOnDragListener(dragListener);
			setExportZone((Export) rootView.findViewById(R.id.export_zone_view));
			if (getExportZone() != null) {
				getExportZone().setOnDragListener(dragListener);
				getExportZone().setOnTouchListener(this);
			}

			// The navigator is created from the export zone only if none exists yet, so a later
			// view creation keeps the existing one.
			if (getNavigator() == null)
				setNavigator(getExportZone().createHandler(this));
			Toast.makeText(context,
					getResources().getString(R.string.instructions), Toast.LENGTH_LONG).show();
		}

		// Each button gets a handler by its type: sliders get a SlideConfirmListener, while plain
		// and image buttons send clicks to this fragment. An id missing from the layout yields
		// null and fails every instanceof check, so it is skipped.
		int[] ids = { R.id.btnAdd, R.id.btnCanel, R.id.btnQR, R.id.btnOK, R.id.btnReverse, R.id.btnSave };
		for (int i = 0; i < ids.length; i++) {
			View v = rootView.findViewById(ids[i]);
			if (v instanceof SlideToConfirm) {
				SlideToConfirm s = (SlideToConfirm) v;
				if (s != null) {
					if (ids[i] == R.id.btnQR) {// QR is special
						s.setSelfDisapearing(false);
					}
					s.setSlideListener(new SlideConfirmListener(this, s));
				}
			} else if (v instanceof Button)
				((Button) v).setOnClickListener(this);
			else if (v instanceof ImageButton)
				((ImageButton) v).setOnClickListener(this);

		}

		// when selected, update the corresponding route
		routeSpinner.setOnItemSelectedListener(new RouteSpinnerListener(this));
	}

	@Override
	public void onDestinationChosen(String destiny, int style) {

		// Offers saving when the database is editable, then builds the navigation signal from the
		// current location.
		if (dbHelper instanceof EditableRouteDatabase)
			showSaveButton();
		navigateFromLocation(destiny, style);
	}

	@Override
	public void onRouteUpdated(int mode) {

	}

	@Override
	public void onDestinationChanged(String destiny, int style) {
		if (dbHelper instanceof EditableRouteDatabase)
			showSaveButton();
	}

	@Override
	public void onFocusChanged(boolean focused) {
		super.onFocusChanged(focused);
		if (focused) {
			Logger.debug(tag, "in focus");
			// Each time the page gains focus, this schedules the delayed load tied to the QR
			// slider in the fragment's view.
			delayConfirm((SlideToConfirm) rootView.findViewById(R.id.btnQR));
		}
	}

	/** used when a navigation app has been picked in the chooser */
	@Override
	public void onExport(Export chosenZone) {
		// A 35 ms vibration confirms the pick. The picked app's zone becomes the active export zone
		// with its own Navigator, and the stage remembered by the last launchStage call is then
		// launched through it.
		vibrator.vibrate(35);
		chosenZone.setOnDragListener(getDragListener());
		setExportZone(chosenZone);

		setNavigator(chosenZone.createHandler(this));
		launchStage(pendingStage, pendingStageIndex);
	}

	@Override
	public void onRoutingTableLoaded(RoutingTable table) {
		// The table is used only when both Google Places and routing are supported; otherwise it
		// is ignored.
		if (MultiTurnBase.supportsGooglePlaces && MultiTurnBase.supportsRouting) {
			updateRoutes(table);
			// Coordinates are looked up by the spinner text, the same name loadCoordinates uses to
			// choose the route.
			loadCoordinates(table.findCoordinates(routeSpinner.toString()));
		}
	}

	@Override
	public void onNavigateThere(View v) {
		// This overload only closes the edit cell.
		Logger.debug(tag, "onNavigateThere, cancel being clicked, do nothing");
		hideEditCell();
	}

	@Override
	public void onNavigateThere(RoutePoint routePoint, int index) {
		Logger.debug(tag, "onNavigateThere, OK +" + routePoint + " :" + index);
		// Moves the edited point to position index and persists it, then rebinds the grid so it
		// redraws. It then hides the edit cell, caches the point's location and, one second later,
		// animates the child at index.
		stageAdapter.moveAndPersist(index, routePoint.key, routePoint);
		stageGrid.setAdapter(stageAdapter);
		hideEditCell();
		MultiTurnBase.cacheLocation(context, routePoint);
		Runnable r = new ChildAnimationRunnable(this, index);
		new Handler().postDelayed(r, 1000);
	}

	public void showAbout(View v) {
		// Create an intent and tell it to show the next activity
		Intent startNewActivityOpen = new Intent(v.getContext(), About.class);
		Logger.info(tag, "ShowAbout");
		startActivity(startNewActivityOpen);
	}

	/**
	 * index is the adapter position; notifyDataSetChanged makes the spinner redraw without the
	 * removed route.
	 */
	public void deleteRoute(int index) {
		Logger.debug(tag, "delete the route: " + index);
		routeAdapter.removeRoute(index);
		routeAdapter.notifyDataSetChanged();
	}

	@Override
	public void launchStage(String destiny, int slot) {
		// Stored before the chooser check, so onExport can repeat this call once the user has
		// picked an export zone.
		pendingStage = destiny;
		pendingStageIndex = slot;
		if (getExportZone().isNoNavigationChoiceTaken()) {
			NavigationChooser.showDialog();
		} else {
			Log.d("Launch the stage with: ", getExportZone().getCurrentNavigationPackageName() + ": " + destiny);
			// destiny is resolved to a point through a fixed temporary Route and the database
			// helper. If no point is found, nothing is launched, and navigation errors are logged
			// rather than rethrown.
			RoutePoint r = new Route("1", "RRFGM").getPointByName(dbHelper, destiny);
			if (r != null)
				try {
					getNavigator().export(r);
				} catch (Exception e) {
					Logger.error(tag, e.getMessage());
				}
		}
	}

	/**
	 * The progress toast appears even when nothing is loaded. The route named by the spinner takes
	 * the grid's keys in reverse order and is retitled with the "to" string plus its new last key;
	 * for keys A, B, C the title ends in A. The grid is then rebuilt from the route and saving is
	 * offered.
	 */
	public void reverseRoute(View v) {
		Toast.makeText(v.getContext(), R.string.reversing, Toast.LENGTH_LONG).show();
		if (stageAdapter == null) {
			Toast.makeText(v.getContext(), R.string.AttentionLoadFirst, Toast.LENGTH_LONG).show();
		} else {
			Route route = routeAdapter.getRoute(routeSpinner.toString());
			if (route != null) {
				route.clear();
				route.addKeys(stageAdapter.reverseItems());
				// For an empty route the index is size() - 1 = -1 and the lookup fails. The catch
				// only logs this, so the route is still loaded and saving is still offered.
				try {

					routeAdapter.setRouteTitle(stageAdapter.getRoute().getId(), getResources().getString(R.string.to)
							+ route.getKeys()[route.size() - 1]);
				} catch (Exception e) {
					Logger.error(tag, e.getMessage());
				}
				loadRoute(route);
				showSaveButton();
			}
		}
	}

	/**
	 * Starts QRScan explicitly, with the INSERT_OR_EDIT action and a URI made by encoding
	 * "ShowQRscan". Its result comes back with request code 0.
	 */
	public void startQRScan(View v) {
		Uri uri = Uri.parse(Uri.encode("ShowQRscan", null));
		Intent showContent = new Intent("android.intent.action.INSERT_OR_EDIT", uri, this.getActivity(), QRScan.class);
		Logger.info(tag, "ShowQRscan");
		startActivityForResult(showContent, 0);
	}

	public DragController getDragListener() {
		return dragListener;
	}

	public Export getExportZone() {
		return exportZone;
	}

	public void setExportZone(Export exportingZone) {
		this.exportZone = exportingZone;
	}

	/**
	 * Drop zone for deleting stages; it shares the DragController.
	 */
	private Trash trashZone;

	/**
	 * The currently selected export zone. Its navigation choice decides whether a launch goes to
	 * the chooser dialog or to the navigator.
	 */
	private Export exportZone;

	/**
	 * Created from the export zone, and replaced each time an app is picked in the navigation chooser
	 * or the export zone is dropped on the trash.
	 */
	private ExportHandler navigator = null;

	/**
	 * @return the navigator
	 */
	public ExportHandler getNavigator() {
		return navigator;
	}

	/**
	 * @param navigator
	 *            the navigator to set
	 */
	public void setNavigator(ExportHandler navigator) {
		this.navigator = navigator;
	}

	/**
	 * Taken from the root view in onCreateViewHook and null until then, so toasts and dialogs need
	 * the view to exist first.
	 */
	Context context = null;

	/**
	 * Hides the cell rather than removing it; addEditCell likewise only hides the old cell before
	 * adding a new one.
	 */
	public void hideEditCell() {
		if (editCell != null)
			editCell.setVisibility(View.GONE);
	}

	/**
	 * When the client is connected and has a fix, this refreshes the cached location from the
	 * fused provider. It then builds a GulliverSignal from the cached location and passes it to
	 * the host activity and to MapFragment. With no cached location at all, it warns and builds
	 * the signal from a Location whose provider name is the URI itself.
	 */
	public void navigateFromLocation(String fullDecodeURI, int style) {
		// The cache is fetched lazily on first use.
		if (recentCache == null)
			recentCache = RecentLocationCache.getInstance(rootView
					.getContext());
		// A null last location leaves the earlier cached value in place.
		if (apiClient.isConnected()) {
			Location current = LocationServices.FusedLocationApi.getLastLocation(apiClient);
			if (current != null) {
				recentCache.setCurrentLocation(new LocationContext(current, null));

			}
		}
		LocationContext currentLocation = recentCache.getCurrentLocation();

		GulliverSignal destination = null;
		if (currentLocation == null) {
			Toast.makeText(this.context, R.string.unable_location, Toast.LENGTH_LONG).show();
			Logger.warn(tag, "Due to missing location, falling back to the fake");
			Location here = new Location(fullDecodeURI);
			destination = new GulliverSignal(here, fullDecodeURI, style);
		} else
			destination = new GulliverSignal(currentLocation, fullDecodeURI, style);
		((ViewPagerActivity) getActivity()).setCurrentSignal(destination);

		super.setSignal(destination);

	}

	/** The view whose drag DragController started last. */
	private Draggable dragged;

	@Override
	public void onDragStarted(Draggable draggable) {
		vibrator.vibrate(35);
		dragged = draggable;
	}

	@Override
	public void onDropCompleted(DropTarget target,
			boolean success) {
		Logger.info(tag, "onDropCompleted with " + success);
		// An export zone dropped on the trash has moved on to the next app, which now takes the launches.
		if (dragged instanceof Export && target instanceof Trash)
			setNavigator(((Export) dragged).createHandler(this));
	}

	@Override
	public void onResetDone(int state) {
		Logger.info(tag, "onResetDone with " + state);
	}

	@Override
	public void onLevelChanged(int level) {
		Logger.info(tag, "onLevelChanged to " + level);
	}

	/**
	 * Puts a full-size (-1 is MATCH_PARENT), non-draggable StageCell at position -1 inside
	 * image_source_frame, showing drawable imageId. It becomes the new editCell and sends its click,
	 * long click and touch to this fragment. Returns false, with no cell added, when the frame is
	 * missing; the previous cell is hidden either way.
	 */
	public Boolean addEditCell(int imageId) {
		if (editCell != null)
			editCell.setVisibility(View.GONE);

		RelativeLayout parantHolder = (RelativeLayout) rootView.findViewById(R.id.image_source_frame);
		Boolean result = false;
		if (parantHolder != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
			StageCell cell = new StageCell("", "", -1);
			cell.setImageResource(imageId);
			parantHolder.addView(cell, params);
			cell.empty = true;
			cell.slotIndex = -1;

			editCell = cell;
			editCell.host = this;
			cell.setOnClickListener(this);
			cell.setOnLongClickListener(this);

			cell.setOnTouchListener(this);
			result = true;
		}

		return result;
	}

	private final boolean enabled = false;

	/**
	 * Grid, spinner and export zone enter edit mode only if the pin-up edit cell could be added.
	 */
	public void enableEditMode() {
		Logger.debug(tag, "trying to allow the EditMode");
		if (addEditCell(R.drawable.location_pinup)) {
			stageGrid.linkImportZone();
			routeSpinner.markDelayed();
			exportZone.enterEditMode();

			Logger.debug(tag, "EditMode allowed");
		}
	}

	View rootView = null;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs the new orientation; the base class handles everything else.
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logger.info(tag, "Configuration.ORIENTATION_LANDSCAPE");
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logger.info(tag, "Configuration.ORIENTATION_PORTRAIT");

		}
	}

	/**
	 * Only btnAdd is handled. Without loaded routes, the user is told to load first. With routes
	 * but no stage grid, it stores a route named by the newRoute string with a single newStage key
	 * and reloads the list. Editing then needs Google Places support; otherwise a limitation
	 * message is shown and logged.
	 */
	public void handleButton(View v) {
		switch (v.getId()) {

		case R.id.btnAdd:
			if (routeAdapter == null) {
				Toast.makeText(context, R.string.AttentionLoadFirst, Toast.LENGTH_LONG).show();
			} else {
				if (stageAdapter == null) {
					List<String> blankPlaceHolder = new ArrayList<String>();
					blankPlaceHolder.add(getString(R.string.newRoute));

					List<String> newKeys = new ArrayList<String>();
					newKeys.add(getString(R.string.newStage));

					SQLiteDatabase db = dbHelper.getWritableDatabase();

					MultiTurnBase.createRoute(getString(R.string.newRoute), db, newKeys);
					loadRoutes(dbHelper, null);
				}

				if (MultiTurnBase.supportsGooglePlaces)
					enableEditMode();

				else {
					Toast.makeText(context, R.string.LimitationByEdit, Toast.LENGTH_LONG).show();
					Logger.error(tag, (String) getText(R.string.LimitationByEdit));
				}
			}
			break;
		}

	}

	/**
	 * Saving happens only on Yes, through SaveDialogListener; No just dismisses the dialog.
	 */
	public void showSaveDialog(View v) {

		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_menu_save)
				.setTitle(R.string.save)
				.setMessage(R.string.really_save)
				.setPositiveButton(R.string.yes, new SaveDialogListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	@Override
	public void onDestroyView() {
		// Leaves the shared listener list that onCreateViewHook joined.
		RouteUrlParser.listeners.remove(this);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


			 if (id == 0) {
				showAbout(rootView);
			 } else if (id == 1) {
				 showCloseDialog();
			 }
			return true;
	 }

	/**
	 * Yes hands off to ExitDialogListener; No just dismisses the dialog.
	 */
	private void showCloseDialog() {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
				.setTitle(R.string.close)
				.setMessage(R.string.really_close)
				.setPositiveButton(R.string.yes,
						new ExitDialogListener(this))
				.setNegativeButton(R.string.no, null).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean result = false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (!(v instanceof DraggableSpinner))
				result = enableDrag(v);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			result = enableDrag(v);
			break;
		}

		return result;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public void onRouteDeleted(int position) {
		deleteRoute(position);
	}

	@Override
	public void onRouteReturned(String route) {
		// when string route is returned, launch external navigation app
		if (pendingUrl != null)
			launchUrl(pendingUrl);
	}

}
