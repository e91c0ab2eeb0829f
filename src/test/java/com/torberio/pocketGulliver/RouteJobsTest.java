/*
 * Robolectric tests of the launcher's preview page working the route database. Focusing with no
 * routes opens the QR scan screen. An incompatible database version warns and loads nothing. The
 * add slider creates, selects and opens a new route for editing, and the save dialog renames a
 * route only on yes. launch builds the activity and picks the PreviewFragment out of its
 * fragments, so it must come before view, slide or stages; focus must come before the sliders act,
 * as the add test shows with its "load first" toast.
 */
package com.torberio.pocketGulliver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.torberio.googlemaps.ViewPagerComposer;
import com.torberio.resolution.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import Lanrodor.routing.RouteDatabase;

/** The route jobs of the launcher's preview page: load, add and save a route. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
	/**
	 * Kept to send window focus and to read the activities the launcher starts.
	 */
	private ActivityController<ViewPagerComposer> controller;
	private PreviewFragment page;

	@Before
	public void freshDatabase() {
		// the shared helper would otherwise keep the previous test's application
		RouteDatabaseHelper.instance = null;
	}

	private static SQLiteDatabase db() {
		return RouteDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/** Starts the launcher with "Tour" (A, B, C) stored, or none; focus() loads the stored routes. */
	private void launch(boolean tour) {
		if (tour)
			MultiTurnBase.createRoute("Tour", db(), Arrays.asList("A", "B", "C"));
		// The route is stored before setup, so the page finds it on its first load.
		controller = Robolectric.buildActivity(ViewPagerComposer.class).setup();
		ShadowLooper.idleMainLooper();
		for (Fragment f : controller.get().getSupportFragmentManager().getFragments())
			if (f instanceof PreviewFragment)
				page = (PreviewFragment) f;
	}

	/** The page gains focus; the countdown's load and, 5 s on, the selected route's place sync run. */
	private void focus() {
		controller.windowFocusChanged(true);
		// Seven seconds leaves a margin past the 5 s sync.
		ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
	}

	private View view(int id) {
		return page.rootView.findViewById(id);
	}

	/** Slides the shown slider from its left edge to its right end and lets go. */
	private void slide(int id) {
		View s = view(id);
		assertTrue(s.isShown());
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 1 : s.getWidth(), 1, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private String[] stages() {
		// Reads the stage labels from the grid's adapter rather than from its child views.
		String[] s = new String[page.stageGrid.getAdapter().getCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = (String) page.stageGrid.getAdapter().getItem(i);
		return s;
	}

	private static String routeName() {
		// Id 1 is the first route of the fresh database that each test gets.
		return MultiTurnBase.getRouteName(db(), 1);
	}

	@Test
	public void focusWithoutRoutesOpensQrScan() {
		launch(false);
		focus();
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(QRScan.class.getName(), next.getComponent().getClassName());
		// Besides opening the QR screen, the spinner stays empty.
		assertEquals(0, page.routeSpinner.getCount());
	}

	@Test
	public void focusOnIncompatibleDatabaseWarns() {
		// A database file of this name at version 3 exists before launch, so the page meets a
		// version it refuses.
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("RRFGM.db", 0, null);
		old.setVersion(3);
		old.close();
		launch(false);
		focus();
		assertEquals(page.getString(R.string.AttentionNotCompatible), ShadowToast.getTextOfLatestToast());
		// Unlike the empty case, no adapter is set and no QR screen is opened.
		assertNull(page.routeSpinner.getAdapter());
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void addStoresNewRouteAndEntersEditMode() {
		launch(false);
		// Called before focus, so nothing is loaded yet and the add is refused.
		page.handleButton(view(R.id.btnAdd));
		assertEquals(page.getString(R.string.AttentionLoadFirst), ShadowToast.getTextOfLatestToast());
		focus();
		slide(R.id.btnAdd);
		// The new route gets id 1 and one stage named "New stage 1".
		assertEquals(1, MultiTurnBase.getRouteId(db(), "New route"));
		assertEquals(1, DatabaseUtils.queryNumEntries(db(), "route_points", "route_ID = 1 AND line1 = ?", new String[] { "New stage 1" }));
		assertEquals("New route", page.routeSpinner.toString());
		assertArrayEquals(new String[] { "New stage 1" }, stages());
		assertEquals(View.VISIBLE, page.editCell.getVisibility());
		// The edit cell is shown inside the image source frame.
		assertSame(view(R.id.image_source_frame), page.editCell.getParent());
	}

	@Test
	public void saveRenamesRouteOnYesOnly() {
		launch(true);
		focus();
		slide(R.id.btnReverse);
		page.showSaveDialog(view(R.id.btnSave));
		// Declining leaves the name "Tour".
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Tour", routeName());
		// The second attempt goes through the save slider instead of calling the dialog directly;
		// yes renames the reversed route to "to A 1".
		slide(R.id.btnSave);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("to A 1", routeName());
	}
}
