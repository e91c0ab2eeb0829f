package com.torberio.dragdrop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.torberio.googlemaps.ViewPagerComposer;
import com.torberio.pocketGulliver.Export;
import com.torberio.pocketGulliver.LastNavigationStore;
import com.torberio.pocketGulliver.MultiTurnBase;
import com.torberio.pocketGulliver.RouteDatabaseHelper;
import com.torberio.pocketGulliver.Trash;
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

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import Lanrodor.route.RoutePoint;
import Lanrodor.routing.RouteDatabase;

/** The drag-and-drop jobs of the preview page, driven through its views and the DragController. */
@RunWith(RobolectricTestRunner.class)
public class DragDropJobsTest {
	private ActivityController<ViewPagerComposer> controller;
	private ViewPagerComposer activity;

	/** Each test gets empty databases: the shared helpers an earlier test opened are dropped. */
	@Before
	public void forgetDatabases() {
		ReflectionHelpers.setStaticField(RouteDatabaseHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(DragDropDatabase.class, "instance", null);
	}

	/** Starts the launcher and stores the route "Tour" of the given stages (named "A 1", "B 2", ...). */
	private void start(String... stages) {
		controller = Robolectric.buildActivity(ViewPagerComposer.class).setup();
		activity = controller.get();
		MultiTurnBase.createRoute("Tour", db(), Arrays.asList(stages));
	}

	/** The preview page gains focus and, after its countdown, loads the stored routes. */
	private GridView focus() {
		controller.windowFocusChanged(true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return (GridView) view(R.id.droppable_grid_view);
	}

	private SQLiteDatabase db() {
		return RouteDatabase.getInstance(activity).getWritableDatabase();
	}

	private long count(String table, String where, String... args) {
		return DatabaseUtils.queryNumEntries(db(), table, where, args);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String name(GridView grid, int slot) {
		return ((ImageCell) grid.getChildAt(slot)).getName();
	}

	private void send(int action, View from, View... views) {
		for (View v : views)
			v.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(from).build());
	}

	/**
	 * Touches from, drops it on to (none: released where nothing takes it), and ends the drag on
	 * every listening view, as the platform does.
	 */
	private void drag(View from, int touch, View to) {
		assertTrue(from.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch, 1, 1, 0)));
		View[] all = { view(R.id.delete_zone_view), view(R.id.export_zone_view), view(R.id.import_zone_view), from };
		send(DragEvent.ACTION_DRAG_STARTED, from, all);
		if (to != null) {
			send(DragEvent.ACTION_DRAG_ENTERED, from, to);
			send(DragEvent.ACTION_DROP, from, to);
		}
		send(DragEvent.ACTION_DRAG_ENDED, from, all);
		ShadowLooper.idleMainLooper();
	}

	/** Drops the only stage, placed at 48.5,11.25, on the export zone. */
	private void exportStage() {
		start("A");
		MultiTurnBase.updatePointCoordinates("A 1", new RoutePoint(48.5, 11.25), db());
		drag(focus().getChildAt(0), MotionEvent.ACTION_DOWN, view(R.id.export_zone_view));
	}

	@Test
	public void stageDroppedOnStageSwapsThem() {
		start("A", "B", "C");
		GridView grid = focus();
		drag(grid.getChildAt(0), MotionEvent.ACTION_DOWN, grid.getChildAt(2));
		assertEquals("C 3", name(grid, 0));
		assertEquals("B 2", name(grid, 1));
		assertEquals("A 1", name(grid, 2));
	}

	@Test
	public void stageDroppedOnTrashIsDeleted() {
		start("A", "B", "C");
		GridView grid = focus();
		Trash trash = (Trash) view(R.id.delete_zone_view);
		drag(grid.getChildAt(1), MotionEvent.ACTION_DOWN, trash);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("C 3", name(grid, 1));
		assertEquals(0, count("route_points", "line1 = ?", "B 2"));
		assertEquals(2, count("route_points", null));
		assertEquals(activity.getString(R.string.MovedToTrash), ShadowToast.getTextOfLatestToast());
		assertEquals(1, trash.getDrawable().getLevel());
	}

	/** Slides the slider from its left edge to its right end and lets go. */
	private void slide(int id) {
		View s = view(id);
		for (int a : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			s.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, a == MotionEvent.ACTION_DOWN ? 1 : s.getWidth(), 1, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * The grid follows the spinner: trashing the selected route in edit mode shows the next one's stages, the last one
	 * none, and the drag's hold on the grid adds no stage to either.
	 */
	@Test
	public void routeSpinnerDroppedOnTrashDeletesTheSelectedRoute() {
		start("A", "B", "C");
		String second = "2";
		db().execSQL("insert into routes (_id, name) values (?, ?)", new Object[] { second, "Second" });
		db().execSQL("insert into route_points (line1, route_ID, sort_order) values (?, ?, 1), (?, ?, 2)", new Object[] { "D 1", second, "E 2", second });
		GridView grid = focus();
		slide(R.id.btnAdd);
		Spinner spinner = (Spinner) view(R.id.spinner1);
		assertEquals("Tour", spinner.getSelectedItem().toString());
		drag(spinner, MotionEvent.ACTION_POINTER_DOWN, view(R.id.delete_zone_view));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, count("routes", "name = ?", "Tour"));
		assertEquals("Second", spinner.getSelectedItem().toString());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("D 1", grid.getAdapter().getItem(0));
		assertEquals(2, count("route_points", null));
		// reversing and saving act on the remaining route's rows
		slide(R.id.btnReverse);
		slide(R.id.btnSave);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, count("routes", "_id = ? AND name = ?", second, "to D 1"));
		assertEquals(1, count("route_points", "route_ID = ? AND line1 = ? AND sort_order = 0", second, "E 2"));

		// focus brings the used sliders back
		focus();
		drag(spinner, MotionEvent.ACTION_POINTER_DOWN, view(R.id.delete_zone_view));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(0, spinner.getCount());
		assertEquals(0, count("routes", null));
		assertEquals(0, count("route_points", null));
		assertNull(grid.getAdapter());
		slide(R.id.btnReverse);
		assertEquals(activity.getString(R.string.AttentionLoadFirst), ShadowToast.getTextOfLatestToast());
	}

	/** A drop opens one chooser; the picked app gets the stage, and the next drop goes there without asking. */
	@Test
	public void stageDroppedOnExportGoesToTheAppPickedInTheChooser() {
		exportStage();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent geo = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		assertEquals("com.here.app.maps", geo.getPackage());
		assertEquals("geo:48.5,11.25?q=48.5,11.25(A 1)", geo.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("com.here.app.maps", new LastNavigationStore(activity).getStoredName());
		drag(((GridView) view(R.id.droppable_grid_view)).getChildAt(0), MotionEvent.ACTION_DOWN, view(R.id.export_zone_view));
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		assertEquals("com.here.app.maps", shadowOf(activity).getNextStartedActivity().getPackage());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * A stored choice skips the chooser: one drop starts that app once. Each drop of the export zone on the trash
	 * switches to the next app, which the next stage drop starts; cycling itself starts none.
	 */
	@Test
	public void exportZoneDroppedOnTrashCyclesTheNavigationApp() {
		new LastNavigationStore(RuntimeEnvironment.getApplication()).storeName("com.waze");
		exportStage();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Intent geo = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.waze", geo.getPackage());
		assertEquals("geo:48.5,11.25?q=48.5,11.25(A 1)", geo.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		Export export = (Export) view(R.id.export_zone_view);
		String[] apps = { "com.google.android.apps.maps", "com.amigo.navi", "com.here.app.maps", "com.waze" };
		int[] levels = { 22, 42, 12, 32 };
		for (int i = 0; i < apps.length; i++) {
			drag(export, MotionEvent.ACTION_DOWN, view(R.id.delete_zone_view));
			assertEquals(levels[i], export.getDrawable().getLevel());
			// a stage passing over the zone leaves the new app's idle icon behind
			View stage = ((GridView) view(R.id.droppable_grid_view)).getChildAt(0);
			assertTrue(stage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
			for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_EXITED, DragEvent.ACTION_DRAG_ENDED })
				send(action, stage, export);
			assertEquals(levels[i] - 1, export.getDrawable().getLevel());
			assertEquals(apps[i], new LastNavigationStore(activity).getStoredName());
			assertNull(shadowOf(activity).getNextStartedActivity());
			if (i % 2 == 0) {
				drag(((GridView) view(R.id.droppable_grid_view)).getChildAt(0), MotionEvent.ACTION_DOWN, export);
				assertEquals(apps[i], shadowOf(activity).getNextStartedActivity().getPackage());
				assertNull(shadowOf(activity).getNextStartedActivity());
			}
		}
	}

	/** A dragged stage and the dragged export zone are tinted until the drag ends; the route spinner released outside any target shows its cell colour. */
	@Test
	public void draggedViewsAndTheSpinnerUnderADragShowTheirColours() {
		start("A");
		GridView grid = focus();
		int tint = activity.getResources().getColor(R.color.cell_nearly_empty);
		for (View from : new View[] { grid.getChildAt(0), view(R.id.export_zone_view) }) {
			assertTrue(from.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
			send(DragEvent.ACTION_DRAG_STARTED, from, from);
			assertEquals(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP), ((ImageView) from).getColorFilter());
			send(DragEvent.ACTION_DRAG_ENDED, from, from);
			assertNull(((ImageView) from).getColorFilter());
		}
		View spinner = view(R.id.spinner1);
		drag(spinner, MotionEvent.ACTION_POINTER_DOWN, null);
		assertEquals(activity.getResources().getColor(R.color.cell_filled), ((ColorDrawable) spinner.getBackground()).getColor());
	}

	/** Scrolled to its end, a long route's grid shows each stage in its own slot. */
	@Test
	public void scrolledGridShowsEachStageInItsSlot() {
		String[] stages = new String[60];
		Arrays.fill(stages, "S");
		start(stages);
		GridView grid = focus();
		grid.setSelection(59);
		ShadowLooper.idleMainLooper();
		assertTrue(grid.getFirstVisiblePosition() > 0);
		for (int i = 0; i < grid.getChildCount(); i++)
			assertEquals(grid.getAdapter().getItem(grid.getFirstVisiblePosition() + i), name(grid, i));
	}

	/** A stage released where no target takes it stays, even right after a drop on the trash. */
	@Test
	public void stageReleasedOutsideAnyTargetStays() {
		start("A", "B", "C");
		GridView grid = focus();
		drag(grid.getChildAt(2), MotionEvent.ACTION_DOWN, view(R.id.delete_zone_view));
		drag(grid.getChildAt(1), MotionEvent.ACTION_DOWN, null);
		assertEquals("A 1", name(grid, 0));
		assertEquals("B 2", name(grid, 1));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, count("route_points", null));
	}
}
