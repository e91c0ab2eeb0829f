package com.torberio.pocketGulliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.UI.SlideToConfirm;
import com.torberio.googlemaps.ViewPagerComposer;
import com.torberio.resolution.R;

import Lanrodor.routing.RouteDatabase;
import Lanrodor.routing.RouteUrlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Slide-to-confirm buttons, animations and raw texts. */
@RunWith(RobolectricTestRunner.class)
public class SliderJobsTest {
	private final ArrayDeque<Runnable> background = new ArrayDeque<>();

	@Before
	public void fresh() {
		// shared statics would otherwise keep the previous test's database and listeners
		RouteDatabaseHelper.instance = null;
		RouteUrlParser.listeners.clear();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the queued background work of AsyncTasks, and their results, until none is left. */
	private void drain() {
		for (idle(100); !background.isEmpty(); idle(100))
			background.poll().run();
	}

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
	}

	/** Down at the start, a move to x and the release there. */
	private static void slide(View v, float x) {
		touch(v, MotionEvent.ACTION_DOWN, 0);
		touch(v, MotionEvent.ACTION_MOVE, x);
		touch(v, MotionEvent.ACTION_UP, x);
		idle(500);
	}

	/** Counts, and takes, the QR screens started from the activity. */
	private static int qrStarts(Activity a) {
		int n = 0;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
			n += QRScan.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		return n;
	}

	/** The launcher with its preview page focused; the empty route list opens the QR screen once. */
	private static ViewPagerComposer launch() {
		ViewPagerComposer a = Robolectric.buildActivity(ViewPagerComposer.class).setup().windowFocusChanged(true).get();
		idle(1100);
		qrStarts(a);
		return a;
	}

	private static SlideToConfirm slider(Activity a, int id) {
		return (SlideToConfirm) a.findViewById(id);
	}

	private static int handleWidth(SlideToConfirm s) {
		return s.getChildAt(0).getLayoutParams().width;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The QR screen's overlay: manual, plan-B slider and its text when no route is stored. */
	private static ViewGroup overlay(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(1);
	}

	private static List<Animation> animations(View v) {
		return shadowOf(v).getAnimations();
	}

	@Test
	public void previewSlidersRunTheirActionOncePerCompletedSlide() {
		ViewPagerComposer a = launch();
		SlideToConfirm qr = slider(a, R.id.btnQR);
		int base = handleWidth(qr);
		slide(qr, qr.getWidth());
		assertEquals(1, qrStarts(a));
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertEquals(base, handleWidth(qr));

		SlideToConfirm add = slider(a, R.id.btnAdd);
		slide(add, add.getWidth());
		// one new route in the spinner, one edit cell
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.spinner1)).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.image_source_frame)).getChildCount());

		int toasts = ShadowToast.shownToastCount();
		SlideToConfirm reverse = slider(a, R.id.btnReverse);
		slide(reverse, reverse.getWidth());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.reversing), ShadowToast.getTextOfLatestToast());

		SlideToConfirm save = slider(a, R.id.btnSave);
		assertEquals(View.VISIBLE, save.getVisibility());
		slide(save, save.getWidth());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		for (SlideToConfirm used : new SlideToConfirm[] { add, reverse, save })
			assertEquals(View.GONE, used.getVisibility());
	}

	@Test
	public void shortSlideResetsAndHeldSlideFiresOnceThroughTheTimeout() {
		ViewPagerComposer a = launch();
		SlideToConfirm qr = slider(a, R.id.btnQR);
		int base = handleWidth(qr), end = qr.getWidth();
		// reaching the end, then drawing back and holding there, is still a short slide
		touch(qr, MotionEvent.ACTION_DOWN, 0);
		touch(qr, MotionEvent.ACTION_MOVE, end);
		touch(qr, MotionEvent.ACTION_MOVE, end / 2);
		idle(2000);
		touch(qr, MotionEvent.ACTION_UP, end / 2);
		idle(500);
		assertEquals(0, qrStarts(a));
		assertEquals(base, handleWidth(qr));
		// held at the end, the timeout fires after 1000 ms and the release adds nothing
		touch(qr, MotionEvent.ACTION_DOWN, 0);
		touch(qr, MotionEvent.ACTION_MOVE, end);
		idle(999);
		assertEquals(0, qrStarts(a));
		idle(1);
		assertEquals(1, qrStarts(a));
		touch(qr, MotionEvent.ACTION_UP, end);
		idle(2000);
		assertEquals(0, qrStarts(a));
	}

	@Test
	public void stageOkAndCancelSlidersReportAsClicks() {
		ViewPagerComposer a = launch();
		// a route with one stage in the grid, then the stage page for a location
		SlideToConfirm add = slider(a, R.id.btnAdd);
		slide(add, add.getWidth());
		a.showLatLng(new LatLng(39.47, -0.37));
		idle(0);
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		assertEquals(2, pager.getCurrentItem());
		SlideToConfirm cancel = slider(a, R.id.btnCanel), ok = slider(a, R.id.btnOK);
		// the stage page's map turns in, then fills the page above the sliders
		View page = (View) ok.getParent(), slideView = page.findViewById(R.id.map);
		assertTrue(animations(slideView).get(0) instanceof RotateAnimation);
		assertEquals(page.getHeight() - 130, slideView.getLayoutParams().height);

		slide(cancel, cancel.getWidth());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.GONE, ((ViewGroup) a.findViewById(R.id.image_source_frame)).getChildAt(0).getVisibility());
		pager.setCurrentItem(2);
		slide(ok, ok.getWidth());
		assertEquals(1, pager.getCurrentItem());
		// a second later the chosen stage's cell turns
		idle(1000);
		View cell = ((ViewGroup) a.findViewById(R.id.droppable_grid_view)).getChildAt(0);
		assertTrue(animations(cell).get(0) instanceof RotateAnimation);
	}

	@Test
	public void planBSliderHeldToTheTimeoutLoadsTheBuiltInRouteOnceThenTheQrScreenCloses() {
		QRScan scan = Robolectric.buildActivity(QRScan.class).setup().get();
		idle(1100);
		View planB = overlay(scan).getChildAt(1);
		touch(planB, MotionEvent.ACTION_DOWN, 0);
		touch(planB, MotionEvent.ACTION_MOVE, planB.getWidth());
		idle(1000);
		touch(planB, MotionEvent.ACTION_UP, planB.getWidth());
		idle(0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(scan.getString(R.string.SuccessByExport), ShadowToast.getTextOfLatestToast());
		assertEquals(5, DatabaseUtils.queryNumEntries(RouteDatabase.getInstance(scan).getReadableDatabase(), "route_points"));
		// TimedFadeView: the info text turns (phase one), then slides away (phase two) and closes
		List<Animation> info = animations(scan.findViewById(R.id.info_text));
		assertTrue(info.get(0) instanceof RotateAnimation && info.get(1) instanceof TranslateAnimation);
		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
	}

	@Test
	public void rawTextsLoadIntoTheirViews() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		QRScan scan = Robolectric.buildActivity(QRScan.class).setup().get();
		idle(1100);
		drain();
		TextView info = (TextView) about.findViewById(R.id.info_text);
		assertTrue(info.getText().toString().startsWith("Plan routes from links"));
		assertEquals("https://play.google.com/store/apps/details?id=com.torberio.resolution",
				((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class)[0].getURL());
		assertTrue(text(about, R.id.requirements_text).startsWith("Requirements\nAndroid 5.0"));
		// About's legal text gives way to the plus code greeting; the QR screen keeps it
		assertTrue(text(scan, R.id.legal_text).startsWith("Route Planner\nProvided as is"));
		assertEquals(info.getText().toString(), text(scan, R.id.info_text));
		assertTrue(((TextView) overlay(scan).getChildAt(0)).getText().toString().startsWith("No route stored yet\n1. Share"));
	}

	@Test
	public void logoTurnsWhileALinkIsExported() {
		ShadowChoreographer.setPaused(true);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/39.4699,-0.3763/Ciudad+de+las+Artes+y+las+Ciencias/"
				+ "data=!4m9!4m8!1m1!4e1!1m5!1m1!1s0xd604f4cf0efb06f:0xb8c5b2b2b1d1f0c0!2m2!1d-0.3533!2d39.4545"));
		About about = Robolectric.buildActivity(About.class, link).setup().get();
		Animation turn = animations(about.findViewById(R.id.TorberioLogo)).get(0);
		assertTrue(turn instanceof RotateAnimation);
		idle(10000);
		assertTrue(turn.hasStarted() && !turn.hasEnded());
		// the export's result stops it, long before its 50 s are over
		drain();
		assertTrue(turn.hasEnded());
	}
}
