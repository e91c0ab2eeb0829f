package com.torberio.pocketGulliver;

import static org.junit.Assert.*;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import Lanrodor.route.RoutePoint;
import Lanrodor.routing.RouteDatabase;

/** The rules the route jobs rest on: quotes in names, sort order, the backlog and deleting. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {
	private SQLiteDatabase db;

	@Before
	public void freshDatabase() {
		// the shared helper would otherwise keep the previous test's application
		RouteDatabaseHelper.instance = null;
		db = RouteDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	@Test
	public void quotesInNamesAreEscaped() {
		assertTrue(MultiTurnBase.createRoute("Bob's tour", db, Arrays.asList("Joe's")));
		int id = MultiTurnBase.getRouteId(db, "Bob's tour");
		assertEquals(1, id);
		assertTrue(MultiTurnBase.updatePointCoordinates("Joe's 1", new RoutePoint(48.1, 11.5), db));
		MultiTurnBase.renamePoint("Ann's 1", "Joe's 1", db);
		assertEquals(48.1, MultiTurnBase.getPointLocation(id, db, "Ann's 1").latitude, 1e-9);
		assertTrue(MultiTurnBase.renameRoute(id, "Ann's tour", db));
		assertEquals(id, MultiTurnBase.getRouteId(db, "Ann's tour"));
		new MultiTurnBase().deletePoint(id, "Ann's 1", db);
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "route_points"));
	}

	@Test
	public void pointsFollowTheirSortOrder() {
		MultiTurnBase.createRoute("Tour", db, Arrays.asList("A", "B", "C"));
		assertEquals(1, new MultiTurnBase().setPointSortOrder("A 1", 9, db));
		assertArrayEquals(new String[] { "B 2", "C 3", "A 1" }, new Route(1, db).getKeys());
		// a stored name is skipped but still counts, so D gets 4
		MultiTurnBase.addPointsToRoute(1, new ArrayList<>(Arrays.asList("B 2", "C 3", "A 1", "D")), db);
		assertArrayEquals(new String[] { "B 2", "C 3", "D", "A 1" }, new Route(1, db).getKeys());
	}

	@Test
	public void newRouteMovesOldOnesPointsToTheBacklog() {
		MultiTurnBase.createRoute("Old", db, Arrays.asList("P"));
		MultiTurnBase.addPointsToRoute(7, new ArrayList<>(Arrays.asList("Stray")), db);
		assertTrue(MultiTurnBase.insertRoute(new Route("Tour", ""), db));
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "routes"));
		assertEquals("Tour", MultiTurnBase.getRouteName(db, 1));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "route_points", "line1 = ?", new String[] { "P 1" }));
		assertArrayEquals(new String[] { "P 1" }, new BacklogRoute(db).getKeys());
		// a point of no stored route is neither backed up nor deleted
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "route_points", "line1 = ?", new String[] { "Stray" }));
		// the backlog holds only the latest backup, and Tour has no points
		assertTrue(MultiTurnBase.insertRoute(new Route("Next", ""), db));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "route_points_backlog"));
		assertTrue(new RoutesList(RouteDatabase.getInstance(RuntimeEnvironment.getApplication())).deleteRoute(new Route(1, db)));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "routes"));
	}
}
