/*
 * Robolectric tests for the About and MaintenanceActivity screens, run against local HTTP servers
 * started by stubs.Servers. They cover payment requests driven by clipboard text, the settings the
 * maintenance screen stores, the trace log served on port 8093, and the user id a fresh install
 * generates and sends. Async tasks are queued instead of run, and settle drains them in turns with
 * the main looper, so network work completes in a fixed order before assertions. Static state in
 * the database helper, LocationStore, PaymentActivity and Logger is reset around each test.
 */
package com.torberio.locator.mapbox.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.framework.util.Logger.LEVEL;
import com.torberio.pocketGulliver.About;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import Lanrodor.database.LocationStore;
import Lanrodor.database.UtopiaDatabaseHelper;

/** Payment request, maintenance screen, trace log and user id. */
@RunWith(RobolectricTestRunner.class)
public class PaymentMaintenanceJobsTest {
	/**
	 * Holds each AsyncTask body handed to the executor; nothing runs until settle polls it. The
	 * queue is concurrent, so adds from any thread are safe.
	 */
	private final Queue<Runnable> background = new ConcurrentLinkedQueue<>();

	@Before
	public void setUp() throws Exception {
		// Starts the local servers whose recorded requests seen() reads.
		stubs.Servers.startAll();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	/** The statics would otherwise carry a test's database, user, clipboard text, payment and trace level into the next. */
	@Before
	@After
	public void reset() {
		ReflectionHelpers.setStaticField(UtopiaDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(LocationStore.class, "cachedUserId", null);
		ReflectionHelpers.setStaticField(PaymentActivity.class, "lastClipboardItem", "");
		ReflectionHelpers.setStaticField(PaymentActivity.class, "paymentStarted", false);
		// Level none turns tracing off, so a level set through the maintenance screen does not
		// leak into the next test.
		Logger.setLevel(LEVEL.none);
	}

	/** Runs queued background tasks, each followed by the main looper, until nothing is left. */
	private void settle() {
		ShadowLooper.idleMainLooper();
		// Each task is followed by a looper idle so its result is handled before the next task
		// runs. Tasks queued meanwhile are picked up because polling repeats until the queue is
		// empty.
		for (Runnable r; (r = background.poll()) != null; ShadowLooper.idleMainLooper()) r.run();
	}

	private static ClipboardManager clipboard() {
		return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private static SQLiteDatabase db() {
		return UtopiaDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private static String maintenance(String column) {
		// The column name is pasted into the SQL, and the first row of Maintenance is read.
		try (Cursor c = db().rawQuery("select " + column + " from Maintenance", null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	/** The decoded queries of the requests the stand-ins saw on paths containing the given text. */
	private static String seen(String path) throws Exception {
		StringBuilder q = new StringBuilder();
		for (String r : stubs.Servers.requests())
			if (r.contains(path + "?")) q.append(URLDecoder.decode(r.substring(r.indexOf('?') + 1), StandardCharsets.UTF_8)).append('\n');
		return q.toString();
	}

	@Test
	public void pricedAnswerStartsAPaymentThatOpensTheCheckoutLink() throws Exception {
		// A nanoTime suffix gives each run its own user id.
		String user = "PAY" + System.nanoTime();
		db().execSQL("insert into User (userid) values (?)", new Object[] { user });
		ActivityController<About> c = Robolectric.buildActivity(About.class).setup();
		settle();
		// the geocoding stand-in prices lookups of Ibiza
		clipboard().setPrimaryClip(ClipData.newPlainText("t", "CX9F+2V Ibiza"));
		// Pausing and resuming About makes it read the new clipboard text and send the priced
		// request.
		c.pause().resume();
		settle();
		About about = c.get();
		assertTrue(seen("/payment").contains("access_token=local-key&userId=" + user + "&amount=5.0\n"));
		Intent checkout = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, checkout.getAction());
		// The checkout link points at the local server, with the user id and the price as query
		// parameters.
		assertEquals("127.0.0.1", checkout.getData().getHost());
		assertEquals(user, checkout.getData().getQueryParameter("paymentrequest"));
		assertEquals("5", checkout.getData().getQueryParameter("payment_amount"));
		assertEquals(about.getString(R.string.extended_information_payment_begin_noprice),
				((android.widget.TextView) about.findViewById(R.id.legal_text)).getText().toString());
		// Calling startPayment directly with amount 7 builds the link from POINT_OF_SELL_URL and
		// passes "7" as the amount.
		PaymentActivity.startPayment(7, about);
		Uri pos = shadowOf(about).getNextStartedActivityForResult().intent.getData();
		assertTrue(pos.toString().startsWith(about.getString(R.string.POINT_OF_SELL_URL)));
		assertEquals(user, pos.getQueryParameter("paymentrequest"));
		assertEquals("7", pos.getQueryParameter("payment_amount"));
	}

	@Test
	public void maintenanceScreenStoresSettingsAndOpensTheTracePages() throws Exception {
		// The real id is captured before the test user replaces it.
		String own = LocationStore.getUserId();
		clipboard().setPrimaryClip(ClipData.newPlainText("t", RuntimeEnvironment.getApplication().getString(R.string.MAINT_MAGIC)));
		About about = Robolectric.buildActivity(About.class).setup().get();
		Intent open = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(MaintenanceActivity.class.getName(), open.getComponent().getClassName());
		// Opening the maintenance screen clears the clipboard.
		assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
		ActivityController<MaintenanceActivity> c = Robolectric.buildActivity(MaintenanceActivity.class, open).setup();
		c.windowFocusChanged(true);
		MaintenanceActivity m = c.get();
		m.findViewById(R.id.maintenance_tracelevel_debug_radio).performClick();
		// The trace level is stored as the ordinal of the LEVEL value, written as text, and
		// Logger's static level changes at once.
		assertEquals(String.valueOf(LEVEL.debug.ordinal()), maintenance("tracelevel"));
		assertEquals(LEVEL.debug, ReflectionHelpers.getStaticField(Logger.class, "level"));
		m.findViewById(R.id.TEST_userId_radio).performClick();
		assertEquals("TESTUSER0", LocationStore.getUserId());
		// The test id takes over while saveuserid keeps the real id, and the live radio restores
		// it from there.
		assertEquals(own, maintenance("saveuserid"));
		m.findViewById(R.id.TEST_LiveuserId_radio).performClick();
		assertEquals(own, LocationStore.getUserId());
		m.findViewById(R.id.lang_bg).performClick();
		assertEquals("bg", maintenance("lang"));
		// The language is both stored and applied to the resources' locale.
		assertEquals("bg", m.getResources().getConfiguration().locale.getLanguage());
		m.findViewById(R.id.maintenance_confirmation_btn).performClick();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		List<String> pages = new ArrayList<>();
		// Drains every started activity and keeps only the VIEW ones, which are the trace pages.
		for (Intent i; (i = shadowOf(m).getNextStartedActivity()) != null; )
			if (Intent.ACTION_VIEW.equals(i.getAction())) pages.add(i.getDataString());
		List<String> expected = new ArrayList<>();
		// One trace page is expected per loopback address, each on port 8093.
		for (String addr : m.findLoopbackAddresses()) expected.add("http://" + addr + ":8093");
		assertEquals(expected, pages);
	}

	@Test
	public void traceServerAnswersWithTheBufferedLog() throws Exception {
		ActivityController<MaintenanceActivity> c = Robolectric.buildActivity(MaintenanceActivity.class).setup();
		c.windowFocusChanged(true);
		c.get().findViewById(R.id.maintenance_tracelevel_all_radio).performClick();
		String page = "";
		// Up to 100 attempts 20 ms apart, about two seconds, while the server is not yet listening
		// and connects are refused.
		for (int i = 0; i < 100 && page.isEmpty(); i++) {
			try (Socket s = new Socket("127.0.0.1", 8093)) {
				OutputStream out = s.getOutputStream();
				// The server answers a minimal HTTP/1.0 request and closes the connection, which
				// lets readAllBytes return.
				out.write("GET / HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				InputStream in = s.getInputStream();
				page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (java.net.ConnectException notYet) {
				Thread.sleep(20);
			}
		}
		assertTrue(page, page.startsWith("HTTP/1.0 200"));
		assertTrue(page, page.contains("<html>"));
		assertTrue(page, page.contains("Maintenance mode activated"));
		// the log is served to this device only, not on its network addresses
		for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress a : Collections.list(n.getInetAddresses()))
				if (!a.isLoopbackAddress() && a instanceof Inet4Address)
					assertThrows(a.toString(), ConnectException.class, () -> new Socket(a, 8093).close());
	}

	@Test
	public void newInstallGeneratesAUserIdSentWithEveryRequest() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		settle();
		String user;
		try (Cursor c = db().rawQuery("select userid from User", null)) {
			// A fresh install writes exactly one User row.
			assertEquals(1, c.getCount());
			c.moveToFirst();
			user = c.getString(0);
		}
		assertEquals(user, LocationStore.getUserId());
		// All but the last character must be upper-case hex digits or hyphens.
		assertTrue(user.substring(0, user.length() - 1).matches("[0-9A-F-]+"));  // an upper-case UUID's start
		int sum = 0;
		for (char ch : user.toCharArray()) sum += ch;
		// The character codes of the whole id must sum to a multiple of the salt resource.
		assertEquals(0, sum % about.getResources().getInteger(R.integer.salt));
		// The geocoding request sent at start carries the new id.
		assertTrue(seen("/geocoding/Valencia%20.json").contains("userId=" + user));
	}
}
