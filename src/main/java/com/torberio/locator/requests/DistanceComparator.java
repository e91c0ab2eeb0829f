/*
 * Orders places by their straight-line distance from one fixed reference location, so sorting with
 * it puts the nearest place first.
 */
package com.torberio.locator.requests;

import android.location.Location;

import com.torberio.locator.places.Place;

import java.util.Comparator;

class DistanceComparator implements Comparator {
	private final Location referenceLocation;
	final PlacesCache placesCache;

	DistanceComparator(PlacesCache placesCache, Location targetLocation) {
		this.placesCache = placesCache;
		this.referenceLocation = targetLocation;
	}

	/**
	 * Builds a Location from each place's latitude and longitude and compares their distanceTo
	 * results in metres to the reference.
	 */
	public int compareDistance(Place p1, Place p2) {
		Location loc1 = new Location("p1");
		loc1.setLongitude(p1.getLongitude());
		loc1.setLatitude(p1.getLatitude());
		Location loc2 = new Location("p2");
		loc2.setLatitude(p2.getLatitude());
		loc2.setLongitude(p2.getLongitude());
		// Equal distances give 0, as the Comparator contract asks.
		return Float.compare(loc1.distanceTo(referenceLocation), loc2.distanceTo(referenceLocation));
	}

	@Override
	public int compare(Object first, Object second) {
		return compareDistance((Place) first,
				(Place) second);
	}
}
