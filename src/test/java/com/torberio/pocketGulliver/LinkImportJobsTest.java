package com.torberio.pocketGulliver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torberio.dragdrop.DragDropDatabase;
import com.torberio.googlemaps.ViewPagerComposer;
import com.torberio.resolution.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import Lanrodor.routing.ResultListener;
import Lanrodor.routing.RouteDatabase;
import Lanrodor.routing.RouteUrlParser;
import stubs.Servers;

/** Importing a route shared from a maps app through About's intents, and the URL parser's rules. */
@RunWith(RobolectricTestRunner.class)
public class LinkImportJobsTest {
	private static final String VLC = "https://www.google.com/maps/dir/39.4699,-0.3763/Ciudad+de+las+Artes+y+las+Ciencias/data=!4m9!4m8!1m1!4e1!1m5!1m1!1s0xd604f4cf0efb06f:0xb8c5b2b2b1d1f0c0!2m2!1d-0.3533!2d39.4545";
	private static final String VLC_STORED = "/Ciudad de las Artes y las Ciencias; New stage 1 39.4699,-0.3763; New stage 2 39.4545,-0.3533";

	@Before
	public void fresh() throws Exception {
		Servers.startAll();
		// shared helpers would otherwise keep the previous test's application
		for (Class<?> c : new Class<?>[] { RouteDatabaseHelper.class, DragDropDatabase.class })
			ReflectionHelpers.setStaticField(c, "instance", null);
	}

	private static About start(Intent intent) {
		return Robolectric.buildActivity(About.class, intent).setup().get();
	}

	private static Intent send(String text) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	/** Idles the main looper while background work (link expansion, parsing) runs, up to 10 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	private static void awaitToast(int id) throws InterruptedException {
		String text = RuntimeEnvironment.getApplication().getString(id);
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The stored routes as "name; stage lat,lng; ..." lines. */
	private static String stored() {
		RouteDatabase repo = RouteDatabase.getInstance(RuntimeEnvironment.getApplication());
		StringBuilder s = new StringBuilder();
		for (Object o : new RoutesList(repo)) {
			Route r = (Route) o;
			s.append(s.length() > 0 ? "\n" : "").append(r.getName());
			Cursor c = repo.getReadableDatabase().rawQuery("select line1, latitude, longitude from route_points where route_ID = ? order by sort_order",
					new String[] { String.valueOf(r.getId()) });
			while (c.moveToNext())
				s.append("; ").append(c.getString(0)).append(' ').append(c.getDouble(1)).append(',').append(c.getDouble(2));
			c.close();
		}
		return s.toString();
	}

	@Test
	public void sharedShortLinkIsExpandedAndImported() throws Exception {
		About about = start(send("Ciudad de las Artes https://goo.gl/maps/vlc"));
		awaitToast(R.string.SuccessByExport);
		assertEquals(VLC_STORED, stored());
		// no navigation app chosen: About goes back
		assertTrue(about.isFinishing());
	}

	@Test
	public void viewedRouteUrlIsImportedWithoutExpansion() throws Exception {
		// VIEW offers About the long maps links it decodes, not the short links it would have to expand
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		assertEquals(About.class.getName(), pm.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(VLC)), 0).activityInfo.name);
		for (String link : new String[] { "https://goo.gl/maps/vlc", "https://maps.app.goo.gl/vlc" })
			assertTrue(link, pm.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).isEmpty());
		long asked = Servers.requests().stream().filter(r -> r.contains("Sagrada")).count();
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/Sagrada+Familia/Park+Guell/data=!4m13!4m12!1m5!1m1!1s0x12a4a2dcd83dfb93:0x9bd8aac21bc3c950!2m2!1d2.1744!2d41.4036!1m5!1m1!1s0x12a4a2ae52d441ab:0x899a0ba01aaace58!2m2!1d2.1527!2d41.4145")));
		awaitToast(R.string.SuccessByExport);
		assertEquals("Sagrada Familia/Park Guell; New stage 1 41.4036,2.1744; New stage 2 41.4145,2.1527", stored());
		assertEquals(asked, Servers.requests().stream().filter(r -> r.contains("Sagrada")).count());
	}

	@Test
	public void importSendsFirstStageToChosenAppAndPreviewLaunchesRouteUrl() throws Exception {
		new LastNavigationStore(RuntimeEnvironment.getApplication()).storeName("com.waze");
		ActivityController<ViewPagerComposer> launcher = Robolectric.buildActivity(ViewPagerComposer.class).setup();
		launcher.windowFocusChanged(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// a share without a link and a trip to the location editor leave no About that takes the import
		start(send("see you at the museum"));
		start(new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("39.4699,-0.3763")));
		About about = start(new Intent(Intent.ACTION_VIEW, Uri.parse(VLC)));
		awaitToast(R.string.SuccessByExport);
		assertEquals(VLC_STORED, stored());
		Intent stage = oneWazeLaunch(about);
		String at = (double) 39.4699f + "," + (double) -0.3763f;
		assertEquals(Intent.ACTION_VIEW, stage.getAction());
		assertEquals("com.waze", stage.getPackage());
		assertEquals("geo:" + at + "?q=" + at + "(New stage 1)", stage.getDataString());
		assertFalse(about.isFinishing());
		// the preview page got the rebuilt URL and reloaded the routes; the route dropped on export launches it
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent route = dropRouteOnExport(launcher.get());
		assertEquals("com.waze", route.getPackage());
		assertEquals("https://www.google.com/maps/dir/39.4699,-0.3763/39.4545,-0.3533/data=39.4699,-0.3763-0.3533!2d39.4545", route.getDataString());
		// the URL was launched once: dropping the route again launches nothing
		assertNull(dropRouteOnExport(launcher.get()));
		// a preview page whose view is made anew listens for parsed links once
		int listening = RouteUrlParser.listeners.size();
		FragmentManager pages = launcher.get().getSupportFragmentManager();
		for (Fragment page : pages.getFragments())
			if (page instanceof PreviewFragment) {
				pages.beginTransaction().detach(page).commitNow();
				pages.beginTransaction().attach(page).commitNow();
			}
		assertEquals(listening, RouteUrlParser.listeners.size());
		// the next import starts one app: the finished About no longer listens
		About next = start(new Intent(Intent.ACTION_VIEW, Uri.parse(VLC)));
		await(() -> shadowOf(next).peekNextStartedActivity() != null);
		oneWazeLaunch(next);
	}

	/** Drops the launcher's route spinner on its export zone; returns the intent this started, if any. */
	private static Intent dropRouteOnExport(ViewPagerComposer launcher) {
		View spinner = launcher.findViewById(R.id.spinner1), export = launcher.findViewById(R.id.export_zone_view);
		assertTrue(spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 1, 1, 0)));
		spinner.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(spinner).build());
		for (int action : new int[] { DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP })
			export.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(spinner).build());
		spinner.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(spinner).setResult(true).build());
		ShadowLooper.idleMainLooper();
		return shadowOf(launcher).getNextStartedActivity();
	}

	/** The first started intent, which goes to Waze, as no later one does. */
	private static Intent oneWazeLaunch(About about) {
		Intent first = shadowOf(about).getNextStartedActivity();
		assertEquals("com.waze", first.getPackage());
		for (Intent other; (other = shadowOf(about).getNextStartedActivity()) != null;)
			assertNotEquals("com.waze", other.getPackage());
		return first;
	}

	private static AlertDialog dialog(int title) {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(title), shadowOf(d).getTitle().toString());
		return d;
	}

	@Test
	public void mistakesShowDialogsThatGoBackOrCloseTheApp() throws Exception {
		for (Intent wrong : new Intent[] { new Intent(Intent.ACTION_VIEW), send("see you at the museum"), new Intent(Intent.ACTION_INSERT_OR_EDIT) }) {
			About about = start(wrong);
			dialog(R.string.SorryCouldnotUnderstand).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(about.isFinishing());
		}
		// a maps link without data= (a place) expands but is no route: one dialog tells, also after an editor trip
		start(new Intent(Intent.ACTION_INSERT_OR_EDIT, Uri.parse("39.4699,-0.3763")));
		int shown = ShadowAlertDialog.getShownDialogs().size();
		About place = start(send("https://goo.gl/maps/place"));
		awaitToast(R.string.ErrorByExporting);
		dialog(R.string.SorryCouldnotUnderstand);
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("", stored());

		About offline = start(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		AlertDialog d = dialog(R.string.takeChoiceWithoutNetwork);
		// Yes ends the process: System.exit is turned into an exception here
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(offline.isFinishing());
	}

	@Test
	public void parserTakesCoordinatePairsWaypointsAndName() throws Exception {
		List<String> urls = new ArrayList<>();
		RouteUrlParser.listeners.add((ResultListener) urls::add);
		// pairs need a fraction (7,8 is none); data= waypoints are lng!2dlat, place pairs (!3dlat!4dlng) and ids are
		// skipped; the name is decoded
		new RouteUrlParser().startParsing("https://www.google.com/maps/dir/48.1,11.5/Caf%C3%A9+Central/7,8/data=!4m5!1m1!1s0x479e:0x1a!8m2!3d48.6!4d11.3!2m2!1d11.25!2d48.5");
		await(() -> urls.size() == 1);
		assertEquals("https://www.google.com/maps/dir/48.1,11.5/48.5,11.25/data=48.1,11.511.25!2d48.5", urls.get(0));
		assertEquals("/Café Central/7,8; New stage 1 48.1,11.5; New stage 2 48.5,11.25", stored());
		// without data= nothing is parsed or saved
		new RouteUrlParser().startParsing("https://www.google.com/maps/dir/1.5,2.5/Home/");
		await(() -> urls.size() == 2);
		assertNull(urls.get(1));
		// a link with data= too short to hold places after the prefix is not parsed or saved either
		new RouteUrlParser().startParsing("https://www.google.com/maps/data=!3m1!1e3");
		await(() -> urls.size() == 3);
		assertNull(urls.get(2));
		assertEquals(1, new RoutesList(RouteDatabase.getInstance(RuntimeEnvironment.getApplication())).size());
		// a longer link from another maps host gives its points
		new RouteUrlParser().startParsing("https://maps.google.com/maps/dir/38.3452,-0.4810/38.2669,-0.6983/data=!4m2!4m1!3e0");
		await(() -> urls.size() == 4);
		assertTrue(stored().endsWith("; New stage 1 38.3452,-0.481; New stage 2 38.2669,-0.6983"));
	}

	@Test
	public void olderRouteDatabaseTakesImportsNewerOneRefusesThem() throws Exception {
		// launchers of earlier tests would otherwise still take the results and reopen their databases
		RouteUrlParser.listeners.clear();
		// as an older app left it: it is upgraded and keeps taking routes
		setStoredVersion(1);
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(VLC)));
		awaitToast(R.string.SuccessByExport);
		assertEquals(VLC_STORED, stored());
		// as a newer app left it: the import fails and says so
		setStoredVersion(3);
		start(new Intent(Intent.ACTION_VIEW, Uri.parse(VLC)));
		awaitToast(R.string.ErrorByExporting);
	}

	private static void setStoredVersion(int version) {
		RouteDatabase repo = RouteDatabase.getInstance(RuntimeEnvironment.getApplication());
		repo.getWritableDatabase().setVersion(version);
		repo.close();
		ReflectionHelpers.setStaticField(RouteDatabaseHelper.class, "instance", null);
	}
}
