package com.torberio.locator.requests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.torberio.dragdrop.DragDropDatabase;
import com.torberio.googlemaps.LocationDatabase;
import com.torberio.googlemaps.MapFragment;
import com.torberio.googlemaps.RecentLocationCache;
import com.torberio.googlemaps.ViewPagerActivity;
import com.torberio.googlemaps.ViewPagerComposer;
import com.torberio.pocketGulliver.MultiTurnBase;
import com.torberio.pocketGulliver.PreviewFragment;
import com.torberio.pocketGulliver.RouteDatabaseHelper;
import com.torberio.pocketGulliver.StageCell;
import com.torberio.resolution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import Lanrodor.route.RoutePoint;
import Lanrodor.routing.RouteDatabase;
import stubs.Servers;

/** Nearby places, their phone numbers and photos, photos on stages and route titles from places. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class NearbyPlacesJobsTest {
	/** Brandenburger Tor and three places in Munich, of the places stand-in. */
	private static final double[] GATE = { 52.5163, 13.3777 };
	private static final double[] MARIEN = { 48.1374, 11.5755 }, MARKET = { 48.1351, 11.5762 }, MUSEUM = { 48.1299, 11.5834 };
	/** Mercado Central in Valencia, west of Greenwich. */
	private static final double[] MERCADO = { 39.4736, -0.3790 };
	private final Queue<Runnable> background = new ConcurrentLinkedQueue<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private ViewPagerComposer activity;
	private PreviewFragment preview;

	@Before
	public void setUp() throws Exception {
		Servers.startAll();
		restart();
		for (Class<?> c : new Class<?>[] { RouteDatabaseHelper.class, LocationDatabase.class, RecentLocationCache.class, DragDropDatabase.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
		((List<?>) ReflectionHelpers.getStaticField(MapFragment.class, "observers")).clear();
		ReflectionHelpers.setStaticField(ViewPagerActivity.class, "lastPageIndex", 0);
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** The app starts anew: the place and photo caches reload from places.db (after a test: none is left to others). */
	@After
	public void restart() {
		for (Class<?> c : new Class<?>[] { DatabaseHelper.class, PlacesCache.class, PhotosCache.class, PlacesLocator.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
	}

	/** Stores route "Tour" with one stage per lat,lng pair, starts the launcher and lets the preview page load it. */
	private void launch(double[]... stages) {
		SQLiteDatabase db = RouteDatabase.getInstance(app).getWritableDatabase();
		MultiTurnBase.createRoute("Tour", db, Collections.nCopies(stages.length, app.getString(R.string.newStage)));
		for (int i = 0; i < stages.length; i++)
			MultiTurnBase.updatePointCoordinates(app.getString(R.string.newStage) + " " + (i + 1), new RoutePoint(stages[i][0], stages[i][1]), db);
		start();
	}

	/** Starts the launcher, whose preview page loads the stored routes. */
	private void start() {
		activity = Robolectric.buildActivity(ViewPagerComposer.class).setup().windowFocusChanged(true).get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof PreviewFragment)
				preview = (PreviewFragment) f;
	}

	/**
	 * Runs the queued background tasks one at a time, each followed by the main looper, until none is left. The
	 * photo task's 10 s pause after each photo is cut short: it catches the interrupt and goes on.
	 */
	private void settle() throws InterruptedException {
		ShadowLooper.idleMainLooper();
		for (Runnable r; (r = background.poll()) != null; ShadowLooper.idleMainLooper()) {
			Thread t = new Thread(r);
			t.start();
			for (t.join(5); t.isAlive(); t.join(5))
				if (t.getState() == Thread.State.TIMED_WAITING)
					t.interrupt();
		}
	}

	/** The rows of a query on places.db, columns joined with ';'. */
	private List<String> rows(String sql) {
		List<String> rows = new ArrayList<>();
		try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
			while (c.moveToNext())
				rows.add(c.getColumnCount() > 1 ? c.getString(0) + ";" + c.getString(1) : c.getString(0));
		}
		return rows;
	}

	/** Text searches the places stand-in saw at that latitude. */
	private static long searches(String at) throws Exception {
		return Servers.requests().stream().filter(r -> r.contains("textsearch") && r.contains(at)).count();
	}

	private View view(int id) {
		return preview.getView().findViewById(id);
	}

	/** Confirms the route's only stage, at lat,lng, with OK on its stage page, and lets the route sync. */
	private void confirm(double[] stage) throws Exception {
		launch(stage);
		LatLng at = new LatLng(stage[0], stage[1]);
		activity.showLatLng(at);
		ShadowLooper.idleMainLooper();
		// OK on the stage page hands the stage back to the preview page, which caches its location
		activity.getPageFor(at).getView().findViewById(R.id.btnOK).performClick();
		settle();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	private String title() {
		return ((Spinner) view(R.id.spinner1)).getSelectedItem().toString();
	}

	@Test
	public void stageLocationStoresNearbyPlacesAndPhotosInEachCity() throws Exception {
		confirm(GATE);
		assertEquals("to Brandenburger Tor/Pariser Platz, Berlin", title());
		assertEquals(Arrays.asList("Alexanderplatz", "Brandenburger Tor"), rows("select Name from GooglePlacesMapLink order by Name"));
		int cell = app.getResources().getDimensionPixelSize(R.dimen.grid_cell_width);
		try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery("select Photo_reference, PlacePhotoBLOB from photos order by Photo_reference", null)) {
			assertEquals(2, c.getCount());
			for (String ref : new String[] { "photo-ber1", "photo-ber2" }) {
				assertTrue(c.moveToNext());
				assertEquals(ref, c.getString(0));
				byte[] png = c.getBlob(1);
				assertEquals(cell, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
				assertNotNull(PhotosCache.getInstance(app).getPhotoByReference(ref));
			}
		}
		// a stage in the second city gets its own search, places and title
		long asked = searches("48.1374");
		confirm(MARIEN);
		assertEquals(asked + 1, searches("48.1374"));
		assertEquals("to Marienplatz/Marienplatz 1, Munich", title());
		assertEquals(5, rows("select Name from GooglePlacesMapLink").size());
		// west of Greenwich too
		confirm(MERCADO);
		assertEquals("to Mercado Central/Plaza Ciudad de Brujas, Valencia", title());
		assertEquals(9, rows("select Name from GooglePlacesMapLink").size());
		// with no place near its stage (none in Graz), a route keeps its name
		confirm(new double[] { 47.07, 15.44 });
		assertEquals("Tour", title());
	}

	private static Location at(double lat, double lng) {
		Location l = new Location("");
		l.setLatitude(lat);
		l.setLongitude(lng);
		return l;
	}

	@Test
	public void knownPlaceNearOnlyRefreshesOtherwiseSearchRuns() throws Exception {
		launch();
		MultiTurnBase.cacheLocation(app, new RoutePoint(GATE[0], GATE[1]));
		settle();
		// a cached place has a photo now, so cacheLocation asks nothing more; the locator decides by distance
		restart();
		PlacesLocator locator = PlacesLocator.getInstance(app, null);
		// photos written out again after the restart are told with their places' locations
		List<LatLng> located = new ArrayList<>();
		PhotosCache.getInstance(app).delegate = (n, geo, ref, bm) -> located.add(geo);
		// within 50 m of the gate: the cached place only refreshes
		locator.onLocationChanged(at(52.51641, 13.37771));
		settle();
		assertEquals(0, searches("52.51641"));
		// no cached place near Munich: a search runs
		locator.onLocationChanged(at(48.13721, 11.57551));
		settle();
		assertEquals(1, searches("48.13721"));
		assertEquals(Arrays.asList("Alexanderplatz", "Brandenburger Tor", "Deutsches Museum", "Marienplatz", "Viktualienmarkt"),
				rows("select Name from GooglePlacesMapLink order by Name"));
		assertEquals(7, located.size());
		assertFalse(located.toString(), located.contains(null));
	}

	@Test
	public void photoRequestsThatKeepFailingEnd() throws Exception {
		launch();
		settle();
		PlacesLocator.getInstance(app, null).onLocationChanged(at(MARIEN[0], MARIEN[1]));
		background.poll().run();  // the search
		ShadowLooper.idleMainLooper();
		// from here on the places service cannot be reached (through the billing stand-in as a proxy,
		// which tunnels nothing): the details and photo requests fail
		ProxySelector online = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 8092)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			for (Runnable r; (r = background.poll()) != null; ) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				t.start();
				t.join(10000);
				assertFalse("a request still runs", t.isAlive());
			}
		} finally {
			ProxySelector.setDefault(online);
		}
		ShadowLooper.idleMainLooper();
		assertEquals(3, rows("select Name from GooglePlacesMapLink").size());
		assertEquals(0, rows("select Photo_reference from photos").size());
	}

	@Test
	public void stagePageShowsNearestPlaceAndItsPhoto() throws Exception {
		launch(GATE);
		MultiTurnBase.cacheLocation(app, new RoutePoint(GATE[0], GATE[1]));
		settle();
		LatLng near = new LatLng(52.5, 13.35);
		activity.showLatLng(near);
		ShadowLooper.idleMainLooper();
		GoogleMap map = ReflectionHelpers.getField(activity.getPageFor(near), "googleMap");
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(near, 10));
		assertEquals("2 km to Pariser Platz, Berlin", ShadowToast.getTextOfLatestToast());
		List<Toast> toasts = shadowOf(app).getShownToasts();
		Bitmap gate = PhotosCache.getInstance(app).getPhotoByReference("photo-ber1");
		assertNotNull(gate);
		assertSame(gate, ((BitmapDrawable) ((ImageView) toasts.get(toasts.size() - 2).getView()).getDrawable()).getBitmap());
	}

	/** The grid's items, each checked against its cell's name and photo. */
	private List<Object> stagesShown() {
		GridView grid = (GridView) view(R.id.droppable_grid_view);
		List<Object> stages = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			StageCell cell = (StageCell) grid.getChildAt(i);
			String stage = (String) grid.getAdapter().getItem(i);
			assertTrue(stage, stage.startsWith(cell.getName()));
			// every cell shows its place's photo
			assertSame(PhotosCache.getInstance(app).getPhotoByReference("photo-muc" + (i + 1)), ((BitmapDrawable) cell.getDrawable()).getBitmap());
			stages.add(stage);
		}
		return stages;
	}

	@Test
	public void routeIsRetitledAndRegriddedFromItsPlacesInOrderAlsoAfterARestart() throws Exception {
		launch(MARIEN, MARKET, MUSEUM);
		MultiTurnBase.cacheLocation(app, new RoutePoint(MARIEN[0], MARIEN[1]));
		settle();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("to Deutsches Museum/Museumsinsel 1, Munich", title());
		List<Object> stages = Arrays.asList("Marienplatz/Marienplatz 1, Munich", "Viktualienmarkt/Viktualienmarkt 3, Munich",
				"Deutsches Museum/Museumsinsel 1, Munich");
		assertEquals(stages, stagesShown());
		// started again over the same databases
		restart();
		start();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(stages, stagesShown());
		assertEquals(Arrays.asList("Deutsches Museum;+49 89 000 03 03", "Marienplatz;+49 89 000 03 01", "Viktualienmarkt;+49 89 000 03 02"),
				rows("select Name, PhoneNumber from GooglePlacesMapLink order by Name"));
	}
}
