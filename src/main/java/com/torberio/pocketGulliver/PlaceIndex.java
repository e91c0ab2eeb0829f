package com.torberio.pocketGulliver;

import com.torberio.locator.places.Place;

/**
 * Position of a place within the stages of a route.
 */
public class PlaceIndex {
	private final Place place;
	private final int index;

	public PlaceIndex(Place place, int index) {
		this.place = place;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
