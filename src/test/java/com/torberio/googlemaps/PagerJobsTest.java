/*
 * Robolectric tests that drive the ViewPagerComposer launcher. At start the pager shows an intro
 * page and a preview page. Each distinct GPS fix from the my-location button opens a stage page. A
 * stage's coordinates are edited through a started editor activity and handed back to the preview
 * grid. The tests also cover the navigation app chosen for exported routes and the delayed route
 * loading after window focus. Each test stores a route named "Tour" through launch, then asserts
 * on the pager index, views, started intents and database rows.
 */
package com.torberio.googlemaps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.torberio.dragdrop.DragDropDatabase;
import com.torberio.pocketGulliver.About;
import com.torberio.pocketGulliver.MultiTurnBase;
import com.torberio.pocketGulliver.PreviewFragment;
import com.torberio.pocketGulliver.Route;
import com.torberio.pocketGulliver.RouteDatabaseHelper;
import com.torberio.resolution.R;

import Lanrodor.route.RoutePoint;
import Lanrodor.routing.RouteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Pager start, locating the user, stage pages, navigation apps, page focus. */
@RunWith(RobolectricTestRunner.class)
public class PagerJobsTest {
	/**
	 * The fix most tests feed to the location receiver, so strings such as "47.5,8.75" in the
	 * editor intent come from it.
	 */
	private static final LatLng HERE = new LatLng(47.5, 8.75);
	private ActivityController<ViewPagerComposer> controller;
	private ViewPagerComposer activity;
	private PreviewFragment preview;

	/** Singletons and the static observers would otherwise outlive a test's application. */
	@Before
	@After
	public void fresh() {
		// Nulling each class's static "instance" makes the next getInstance build a new helper
		// against the current test's application and database.
		for (Class<?> c : new Class<?>[] { RouteDatabaseHelper.class, LocationDatabase.class, RecentLocationCache.class, DragDropDatabase.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		((List<?>) ReflectionHelpers.getStaticField(MapFragment.class, "observers")).clear();
		// A static pager index would otherwise carry over, so each test resets it to the first
		// page.
		ViewPagerActivity.lastPageIndex = 0;
	}

	private static SQLiteDatabase db() {
		return RouteDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** Name createRoute gives the i-th stage, from 1. */
	private static String stage(int i) {
		// stage(0) is the bare name that createRoute receives, and stage(2) is that name plus "
		// 2", which is what the second stored stage is called.
		return RuntimeEnvironment.getApplication().getString(R.string.newStage) + (i > 0 ? " " + i : "");
	}

	private static RoutePoint point(int i) {
		// Reads a stage back from the route database by its name, so tests can check the
		// coordinates saved after OK.
		return new Route().getPointByName(RouteDatabase.getInstance(RuntimeEnvironment.getApplication()), stage(i));
	}

	/** Stores route "Tour" with one stage per lat,lng pair, then starts the launcher. */
	private void launch(double... latLng) {
		// With no pairs no route is stored, so launch() starts against an empty route database.
		if (latLng.length > 0)
			MultiTurnBase.createRoute("Tour", db(), Collections.nCopies(latLng.length / 2, stage(0)));
		for (int i = 0; i < latLng.length / 2; i++)
			MultiTurnBase.updatePointCoordinates(stage(i + 1), new RoutePoint(latLng[2 * i], latLng[2 * i + 1]), db());
		// setup() runs create, start and resume; the looper idle that follows runs whatever those
		// posted.
		controller = Robolectric.buildActivity(ViewPagerComposer.class).setup();
		activity = controller.get();
		ShadowLooper.idleMainLooper();
		// Pager item 1 is the preview; item 0 is the intro page, as
		// startShowsIntroAndPreviewInAPagerThatDoesNotSwipe reads it.
		preview = (PreviewFragment) activity.pagerAdapter.getItem(1);
	}

	/** The preview page gains the focus and, a second later, loads the stored routes. */
	private void focus() {
		controller.windowFocusChanged(true);
		// Advancing the clock one second releases the delayed load, and the plain idle after it
		// runs the work that load posts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	/** Presses the my-location button on the page's map, with the given fix or none. */
	private void pressMyLocation(BasePageFragment page, LatLng fix) {
		if (fix != null)
			gpsFix(fix);
		((ViewGroup) page.container.getChildAt(page.container.getChildCount() - 1)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The GPS receiver gets a fix. */
	private void gpsFix(LatLng fix) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(fix.latitude);
		l.setLongitude(fix.longitude);
		// The shadow LocationManager hands the location to every listener registered for updates
		// at that moment.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private int storedFixes() {
		// Counts every stored fix, which lets tests check that a repeated fix adds no row.
		Cursor c = LocationDatabase.getInstance(activity).getReadableDatabase().rawQuery("select * from RecentLocation", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The stage page the pager shows, null when it shows another page. */
	private PagerMapFragment shownStagePage() {
		// The user-visible hint picks the page on screen; the first visible PagerMapFragment wins.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof PagerMapFragment && f.getUserVisibleHint())
				return (PagerMapFragment) f;
		return null;
	}

	/** Opens the stage page for HERE, as the my-location button with that fix does. */
	private Fragment stagePage() {
		pressMyLocation(preview, HERE);
		return activity.getPageFor(HERE);
	}

	/** The location editor answers the started edit intent with these coordinates. */
	private void editorReturns(Intent edit, double lat, double lon) {
		// Delivers the result to the activity for that exact intent, with the coordinates in the
		// "Lat" and "Lon" extras.
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("Lat", lat).putExtra("Lon", lon));
	}

	private void press(Fragment page, int button) {
		page.getView().findViewById(button).performClick();
		// Idling after the click lets posted page changes and database writes finish before the
		// assertions.
		ShadowLooper.idleMainLooper();
	}

	private Object gridItem(int slot) {
		// Grid items are compared with stage names, so slot 0 is the first stage the preview
		// lists.
		return ((GridView) preview.getView().findViewById(R.id.droppable_grid_view)).getAdapter().getItem(slot);
	}

	@Test
	public void startShowsIntroAndPreviewInAPagerThatDoesNotSwipe() {
		// Running async tasks inline on the calling thread makes their results visible without
		// draining a queue.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		launch();
		View intro = ((Fragment) activity.pagerAdapter.getItem(0)).getView();
		// Each of the three intro texts must be filled in.
		for (int id : new int[] { R.id.legal_text, R.id.info_text, R.id.requirements_text })
			assertTrue(((TextView) intro.findViewById(id)).getText().length() > 0);
		assertNotNull(preview.getView().findViewById(R.id.droppable_grid_view));
		// a finger dragged rightwards, which takes a swiping pager back to page 0
		long t = SystemClock.uptimeMillis();
		// The drag goes down at x=20, makes moves from x=40 to x=300 in steps of 20 (the last at
		// t+75 ms) and lifts at t+80; a pager that swiped would go back from page 1 to page 0.
		activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
		for (int x = 40; x <= 300; x += 20)
			activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, 200, 0));
		activity.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 300, 200, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(1, activity.viewPager.getCurrentItem());
	}

	@Test
	public void turnedLauncherShowsIntroAndPreviewAgain() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		launch(48.5, 2.25, 39.75, -0.375);
		focus();
		// recreate() builds a new activity instance as a rotation does, so the activity field is
		// fetched again.
		controller.recreate();
		activity = controller.get();
		focus();
		List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
		// Exactly two fragments after recreation means the intro and preview were restored once
		// each and no stage page was added.
		assertEquals(2, pages.size());
		for (Fragment page : pages)
			if (page instanceof PreviewFragment)
				preview = (PreviewFragment) page;
			else
				for (int id : new int[] { R.id.legal_text, R.id.info_text, R.id.requirements_text })
					assertTrue(((TextView) page.getView().findViewById(id)).getText().length() > 0);
		// After the second focus the route spinner shows "Tour" again and stage 2 sits in grid
		// slot 1.
		assertEquals("Tour", ((Spinner) preview.getView().findViewById(R.id.spinner1)).getSelectedItem().toString());
		assertEquals(stage(2), gridItem(1));
	}

	@Test
	public void myLocationButtonMovesMapStoresFixAndShowsAStagePagePerFix() {
		launch(48.5, 2.25);
		focus();
		// With no fix the press shows the unable-location toast and leaves the pager on the
		// preview.
		pressMyLocation(preview, null);
		assertEquals(activity.getString(R.string.unable_location), ShadowToast.getTextOfLatestToast());
		assertEquals(1, activity.viewPager.getCurrentItem());

		List<LatLng> camera = new ArrayList<>();
		// Records every camera target, so the test can see that the map moved to HERE.
		preview.googleMap.setOnCameraChangeListener(p -> camera.add(p.target));
		pressMyLocation(preview, HERE);
		assertTrue(camera.contains(HERE));
		Cursor c = LocationDatabase.getInstance(activity).getReadableDatabase().rawQuery("select latitude, longitude from RecentLocation", null);
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals(47.5, c.getDouble(0), 0);
		assertEquals(8.75, c.getDouble(1), 0);
		// The first stage page opened comes right after the preview, at index 2.
		assertEquals(2, activity.viewPager.getCurrentItem());
		PagerMapFragment here = shownStagePage();
		assertSame(activity.getPageFor(HERE), here);
		// another fix gets a page of its own; the first fix again shows its page (pressed on the page shown)
		LatLng there = new LatLng(39.75, -0.375);
		// This press is made on the stage page itself, not on the preview.
		pressMyLocation(here, there);
		assertEquals(3, activity.viewPager.getCurrentItem());
		assertSame(activity.getPageFor(there), shownStagePage());
		assertNotSame(here, shownStagePage());
		pressMyLocation(shownStagePage(), HERE);
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertSame(here, shownStagePage());
		// the new fix is stored too, the repeated one is not
		assertEquals(2, storedFixes());
	}

	@Test
	public void fixArrivingAfterUnansweredPressIsShownOnce() {
		launch(48.5, 2.25);
		focus();
		pressMyLocation(preview, null);
		// back on the page, the map waits for the fix that the press asked for
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		gpsFix(HERE);
		ShadowLooper.idleMainLooper();
		// The fix that arrives late still opens its stage page and is stored, as a fix present at
		// the press would be.
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertSame(activity.getPageFor(HERE), shownStagePage());
		assertEquals(1, storedFixes());
		// later fixes neither move the pager nor tell of a missing location
		int toasts = ShadowToast.shownToastCount();
		gpsFix(new LatLng(39.75, -0.375));
		ShadowLooper.idleMainLooper();
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertEquals(toasts, ShadowToast.shownToastCount());
		// a destroyed launcher no longer observes the fixes
		controller.pause().stop().destroy();
		// Destroying the launcher must take it out of the static observer list.
		assertFalse(((List<?>) ReflectionHelpers.getStaticField(MapFragment.class, "observers")).contains(activity));
	}

	@Test
	public void stagePageEditsStageAndHandsItBackToPreview() {
		launch(48.5, 2.25, 39.75, -0.375);
		focus();
		BasePageFragment page = (BasePageFragment) stagePage();
		Spinner spinner = (Spinner) page.getView().findViewById(R.id.spinner1);
		// The spinner lists the route's two stages, and position 1 is stage 2.
		assertEquals(2, spinner.getCount());
		assertEquals(stage(2), spinner.getItemAtPosition(1));
		spinner.setSelection(1);
		ShadowLooper.idleMainLooper();
		TextView text = (TextView) page.getView().findViewById(R.id.latLong_text);
		// The text shows the selected stage as "lat,lng", here stage 2's stored coordinates.
		assertEquals("39.75,-0.375", text.getText().toString());
		page.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.5, -3.75), 10));
		// Moving the camera rewrites the text to the new target, so the text follows the map.
		assertEquals("40.5,-3.75", text.getText().toString());

		// A touch down on the coordinate text starts the editor activity for a result.
		text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
		assertEquals(About.class.getName(), edit.getComponent().getClassName());
		// The intent data carries the text's current coordinates, URI-encoded, so it is decoded
		// before the comparison.
		assertEquals("40.5,-3.75", Uri.decode(edit.getDataString()));
		editorReturns(edit, 41.25, 2.125);
		assertEquals("41.25,2.125", text.getText().toString());

		// OK saves the edited coordinates into stage 2 and returns to the preview, and the grid
		// keeps stage 1 before stage 2.
		press(page, R.id.btnOK);
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(41.25, point(2).latitude, 0);
		assertEquals(2.125, point(2).longitude, 0);
		assertEquals(stage(1), gridItem(0));
		assertEquals(stage(2), gridItem(1));

		// Back on the same stage page, a camera move followed by Cancel leaves stage 2 at 41.25,
		// so Cancel does not save.
		activity.viewPager.setCurrentItem(2);
		page.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.5, -3.75), 10));
		press(page, R.id.btnCanel);
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(41.25, point(2).latitude, 0);
	}

	@Test
	public void stageWithoutCoordinatesOpensEditorAtOnceAndTakesFirstSlot() {
		// The second stage is stored at 0,0, the stage without coordinates the test is named
		// after.
		launch(48.5, 2.25, 0, 0);
		// the stages of a route listed before it come first in the stage page's spinner
		db().execSQL("insert into routes (_id, name) values (0, ?)", new Object[] { "Earlier" });
		db().execSQL("insert into route_points (line1, latitude, longitude, route_ID, sort_order) values (?, 50, 8, 0, 1)", new Object[] { "Earlier stop" });
		focus();
		((Spinner) preview.getView().findViewById(R.id.spinner1)).setSelection(1);
		ShadowLooper.idleMainLooper();
		Fragment page = stagePage();
		// The editor starts without any touch on the text, and it starts at the fix HERE.
		Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, edit.getAction());
		assertEquals("47.5,8.75", Uri.decode(edit.getDataString()));
		editorReturns(edit, 41.25, 2.125);
		press(page, R.id.btnOK);
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(41.25, point(2).latitude, 0);
		// The edited stage now takes grid slot 0.
		assertEquals(stage(2), gridItem(0));
	}

	@Test
	public void routeUrlAndAboutExportGoToTheChosenApp() {
		launch(48.5, 2.25);
		focus();
		About about = Robolectric.buildActivity(About.class).setup().get();
		// No app has been chosen yet, so the export finishes About without starting anything.
		about.onResult("route");
		assertTrue(about.isFinishing());
		assertNull(shadowOf(about).getNextStartedActivity());

		String url = "https://www.google.com/maps/dir/48.5,2.25/47.5,8.75";
		preview.onResult(url);
		// The first returned route opens a dialog instead of an intent; its neutral button makes
		// the choice that the second call then uses.
		preview.onRouteReturned("Tour");
		assertNull(shadowOf(activity).getNextStartedActivity());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		preview.onRouteReturned("Tour");
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		assertEquals("com.waze", route.getPackage());
		// The VIEW intent targets the chosen app's package and carries the URL unchanged.
		assertEquals(url, route.getDataString());

		about = Robolectric.buildActivity(About.class).setup().get();
		about.onResult("route");
		Intent geo = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("com.waze", geo.getPackage());
		// The export now sends a geo URI built from stage 1's coordinates and its name.
		assertEquals("geo:48.5,2.25?q=48.5,2.25(" + stage(1) + ")", geo.getDataString());
	}

	@Test
	public void focusStartsCountdownAndRouteLoading() {
		launch(48.5, 2.25, 39.75, -0.375);
		ViewGroup root = (ViewGroup) preview.getView();
		Spinner routes = (Spinner) root.findViewById(R.id.spinner1);
		// No adapter before focus means the routes have not been loaded yet.
		assertNull(routes.getAdapter());
		controller.windowFocusChanged(true);
		// The progress bar is the last child of the preview's root view.
		View progress = root.getChildAt(root.getChildCount() - 1);
		assertTrue(progress instanceof ProgressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
		assertEquals("Tour", routes.getSelectedItem().toString());
		assertEquals(stage(2), gridItem(1));
		// Nine more seconds (ten since focus) and the progress bar is hidden.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(View.GONE, progress.getVisibility());
	}
}
