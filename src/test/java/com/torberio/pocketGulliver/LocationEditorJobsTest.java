package com.torberio.pocketGulliver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.torberio.locator.mapbox.ui.PaymentActivity;
import com.torberio.locator.mapbox.ui.PlaceListAdapter;
import com.torberio.locator.places.PlacesList;
import com.torberio.resolution.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import Lanrodor.database.LocationEntry;
import Lanrodor.database.LocationStore;
import Lanrodor.database.UtopiaDatabaseHelper;
import Lanrodor.geocoding.LocalityGeocoder;
import Lanrodor.pluscode.PlusCodeDecoder;
import Lanrodor.pluscode.PlusCodeSink;

/** Plus codes, geocoding, recent locations and the location editor, through About. */
@RunWith(RobolectricTestRunner.class)
public class LocationEditorJobsTest {
	private final Queue<Runnable> background = new ConcurrentLinkedQueue<>();

	@Before
	public void setUp() throws Exception {
		stubs.Servers.startAll();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** The statics would otherwise carry a test's database, user and clipboard text into the next. */
	@Before
	@After
	public void reset() {
		ReflectionHelpers.setStaticField(UtopiaDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LocationStore.class, "cachedUserId", null);
		ReflectionHelpers.setStaticField(PaymentActivity.class, "lastClipboardItem", "");
	}

	/** Runs queued background tasks, each followed by the main looper, until nothing is left. */
	private void settle() {
		ShadowLooper.idleMainLooper();
		for (Runnable r; (r = background.poll()) != null; ShadowLooper.idleMainLooper()) r.run();
	}

	/** Idles the main looper, with short real pauses for the filter thread, until the condition holds (5 s at most). */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void clip(String text) {
		((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("t", text));
	}

	private static List<LocationEntry> recent() {
		return LocationStore.getRecentLocations();
	}

	private static String cities() {
		StringBuilder s = new StringBuilder();
		for (LocationEntry e : recent()) s.append(e.getCity()).append(' ');
		return s.toString();
	}

	@Test
	public void clipboardPlusCodesAreDecodedGeocodedAndStored() {
		clip("8FVC9G8F+6X");
		ActivityController<About> c = Robolectric.buildActivity(About.class).setup();
		TextView legal = c.get().findViewById(R.id.legal_text);
		assertEquals("8FVC9G8F6X", legal.getText().toString());
		settle();
		assertEquals(c.get().getString(R.string.DoYouLike), legal.getText().toString());
		// a short code is decoded next to the locality looked up by name
		clip("92Q8+J6 Sevilla");
		c.pause().resume();
		settle();
		List<LocationEntry> r = recent();
		assertEquals("Sevilla, Spain", r.get(0).getCity());
		assertEquals(37.3891, r.get(0).getLatitude(), 0.1);
		assertEquals(-5.9845, r.get(0).getLongitude(), 0.1);
		// with the full code's city and the code About decodes on create (Valencia)
		assertEquals(3, r.size());
		assertTrue(cities().contains("Zurich, Switzerland "));
	}

	@Test
	public void recentLocationsAreNewestFirstAtMostEightWithoutDuplicates() {
		for (int i = 1; i <= 9; i++) LocationStore.addLocation(new LocationEntry("P" + i, i, i, 0));
		assertEquals("P9 P8 P7 P6 P5 P4 P3 P2 ", cities());
		// the same coordinates again: moved to the front, the older row goes
		LocationStore.addLocation(new LocationEntry("again", 5, 5, 0));
		assertTrue(cities().startsWith("again P9 P8 P7 P6 P4 "));
		assertFalse(cities().contains("P5"));
	}

	@Test
	public void storedLocationWithoutCityIsGeocodedWhenRead() {
		ContentValues row = new ContentValues();
		row.put("latitude", 39.4699);
		row.put("longitude", -0.3763);
		row.put("city", "");
		row.put("sort_order", 0);
		UtopiaDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("RecentLocation", null, row);
		assertEquals(" ", cities());
		settle();
		assertEquals("Valencia, Spain ", cities());
	}

	@Test
	public void unknownLocalityGivesNoPlace() {
		Robolectric.buildActivity(About.class).setup();
		List<PlacesList> got = new ArrayList<>();
		new LocalityGeocoder().requestLocality("Atlantis ", got::add);
		settle();
		assertTrue(got.get(0).results.isEmpty());
	}

	/** The plus-code decoding rules, with a sink that keeps what the decoder forwards. */
	@Test
	public void plusCodeDecodingRules() {
		final List<PlusCodeDecoder> out = new ArrayList<>();
		class Sink implements PlusCodeSink {
			public void setMpluscode(String c) {}
			public String getMpluscode() { return null; }
			public void forward(PlusCodeSink last) { out.add((PlusCodeDecoder) last); }
		}
		new PlusCodeDecoder("8FVC9G8F+6X", new Sink());  // full code: the south-west corner of its cell
		assertEquals(47.3655, out.get(0).getLatitude(), 1e-9);
		assertEquals(8.524875, out.get(0).getLongitude(), 1e-9);
		new PlusCodeDecoder("8FVC9G8F+6", new Sink());  // an odd last character is dropped
		assertEquals(47.365, out.get(1).getLatitude(), 1e-9);
		assertEquals(8.5225, out.get(1).getLongitude(), 1e-9);
		new PlusCodeDecoder("8FVC9G8F", new Sink());  // no "+": not a plus code
		new PlusCodeDecoder("8FVC9G8F+6X6X6X", new Sink());  // more pairs than resolutions
		assertEquals(2, out.size());
	}

	@Test
	public void locationEditorOffersRecentLocationsAndReturnsTheChosenOne() throws Exception {
		LocationStore.addLocation(new LocationEntry("Sevilla", 37.3891, -5.9845, 0));
		LocationStore.addLocation(new LocationEntry("Valencia", 39.4699, -0.3763, 0));
		LocationStore.addLocation(new LocationEntry("Madrid", 40.4168, -3.7038, 0));
		ActivityController<About> c = Robolectric.buildActivity(About.class,
				new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("39.4699,-0.3763"))).setup();
		About about = c.get();
		AutoCompleteTextView text = about.findViewById(R.id.latLong_text);
		ListAdapter adapter = text.getAdapter();
		text.setText("39,");  // prefix
		await(() -> adapter.getCount() == 2);
		assertEquals("39.46990 -0.37630", adapter.getItem(0));
		text.setText("-3,70");  // a later word
		await(() -> adapter.getCount() == 2 && "40.41680 -3.70380".equals(adapter.getItem(0)));
		assertEquals("40.41680 -3.70380", adapter.getItem(0));
		text.setText("8FVC9G8F+6X");  // a plus code is decoded, not used as a filter
		await(() -> adapter.getCount() == 4);
		assertEquals(4, adapter.getCount());
		// the footer row fills in the newest location
		adapter.getView(3, null, (ViewGroup) text.getParent()).performClick();
		assertEquals("40.41680 -3.70380", text.getText().toString());
		// a mistyped entry does not return and gets the converted text back
		text.setText("39,47, -0,37");
		await(() -> "39.47 -0.37".equals(((PlaceListAdapter) adapter).getPlusCodeResolver().getPlusCode()));
		about.findViewById(R.id.latlong_confirm_btn).performClick();
		assertFalse(about.isFinishing());
		assertEquals("39.47 -0.37", text.getText().toString());
		about.findViewById(R.id.latlong_confirm_btn).performClick();
		assertTrue(about.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
		Intent result = shadowOf(about).getResultIntent();
		assertEquals(39.47, result.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(-0.37, result.getDoubleExtra("Lon", 0), 1e-9);
		// a plus code typed and confirmed returns its coordinates: full codes, also one ending in "+" or with its
		// locality, and short ones with their locality, also west of the prime meridian
		String[] codes = { "8CMV7398+FC", "92Q8+J6 Sevilla", "8FVC9G8F+6X Zurich", "8FVC9G8F+", "PG8J+MW Dakar" };
		double[][] expected = { { 43.268625, -2.934, 1e-4 }, { 37.389, -5.9845, 1e-5 }, { 47.3655, 8.524875, 1e-5 },
				{ 47.365, 8.5225, 1e-5 }, { 14.716625, -17.46775, 1e-5 } };
		for (int i = 0; i < codes.length; i++) {
			About editor = Robolectric.buildActivity(About.class, c.getIntent()).setup().get();
			AutoCompleteTextView field = editor.findViewById(R.id.latLong_text);
			settle();  // the lookups the editor starts on its own
			field.setText(codes[i]);
			await(() -> { settle(); return !field.getText().toString().contains("+"); });
			editor.findViewById(R.id.latlong_confirm_btn).performClick();
			result = shadowOf(editor).getResultIntent();
			assertEquals(expected[i][0], result.getDoubleExtra("Lat", 0), expected[i][2]);
			assertEquals(expected[i][1], result.getDoubleExtra("Lon", 0), expected[i][2]);
		}
	}
}
