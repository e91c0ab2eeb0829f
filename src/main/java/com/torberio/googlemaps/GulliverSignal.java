package com.torberio.googlemaps;

import android.location.Location;

/**
 * Das ist ein Signal -- oder ein Messwert -- von einem Geo-Aufenthalt
 * gemeinsam mit dem Moment, wo es hier gemessen wird.
 */
public class GulliverSignal extends Location {

	/**
	 * Zeit des Messwerts als int; beim Lesen wird sie mit getTime() abgeglichen
	 */
	private int seconds = 0;

	private void setSeconds(int seconds) {
		this.seconds = seconds;
		super.setTime(this.seconds);
	}

	public GulliverSignal(Location lastLocation, String provider, long time) {
		super(lastLocation);
		setProvider(provider);
		setTime(time);
		// Truncates the millisecond time to int, so values above Integer.MAX_VALUE wrap.
		setSeconds((int) time);
	}

	public int getSeconds() {

		// A zero field with a nonzero inherited time means the time was set through Location
		// directly, so it is adopted; otherwise the int field wins and overwrites the inherited
		// time.
		if (super.getTime() != 0 && this.seconds == 0) {
			setSeconds((int) super.getTime());
		} else
			super.setTime(this.seconds);
		return this.seconds;
	}
}
