package com.torberio.pocketGulliver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.places.Place;
import com.torberio.locator.requests.PlacesCache;
import com.torberio.resolution.R;

/**
 * Resolves each stage of a route to the nearest cached place near it and hands the resulting
 * routing table to the owner's delegate, read when this runs.
 */
class SyncRunnable implements Runnable {
	private final Route route;
	private final Context context;
	private final RouteDatabaseHelper repo;
	private final Route owner;

	SyncRunnable(Route route, Context context, RouteDatabaseHelper repo, Route owner) {
		this.route = route;
		this.context = context;
		this.repo = repo;
		this.owner = owner;
	}

	@Override
	public void run() {
		SQLiteDatabase db = repo.getReadableDatabase();
		PlacesCache cache = PlacesCache.getInstance(context);
		PlaceCoordinates coordinates = new PlaceCoordinates();
		for (String key : route.getKeys()) {
			LatLng location = MultiTurnBase.getPointLocation(route.getId(), db, key);
			// Only a place near the stage names it.
			Location at = new Location("");
			if (location != null) {
				at.setLatitude(location.latitude);
				at.setLongitude(location.longitude);
			}
			Place place = location == null || !cache.hasPlaceWithin(at, context.getResources().getInteger(R.integer.LOCATOR_DISTANCE), null)
					? null : cache.getNearestPlace(location);
			// Each place gets the next index once, so the indices run 0..n-1.
			if (place != null && !coordinates.containsKey(place))
				coordinates.put(place, new PlaceIndex(place, coordinates.size()));
		}
		// Without any resolved place there is nothing to tell; the name and stages stay as they are.
		if (coordinates.isEmpty())
			return;
		// Titled like a reversed route, "to" and its last stage, named as the preview page names
		// stages built from places; the route takes the title too, as the preview looks it up by it.
		Place last = coordinates.getPlaceAt(coordinates.size() - 1);
		route.setName(context.getString(R.string.to) + last.getName() + (last.getFormattedAddress() != null ? "/" + last.getFormattedAddress() : ""));
		RoutingTable table = new RoutingTable();
		table.put(route, coordinates.setName(route.getName()));
		owner.delegate.onRoutingTableLoaded(table);
	}
}
