package com.torberio.googlemaps;

import android.os.Handler;

/**
 * 
 * Countdown for introducing action to the user
 * 
 */
class CountdownRunnable implements Runnable {
	final MapFragment fragment;

	private final Handler handler;

	CountdownRunnable(MapFragment mapFragment, Handler handler) {

		this.fragment = mapFragment;
		this.handler = handler;

	}

	/**
	 * counts down one second per run and posts itself again until the time is
	 * up
	 */
	@Override
	public void run() {
		// Each run subtracts 1000 ms and reschedules itself only while time remains.
		fragment.countdownMillis = fragment.countdownMillis - 1000;
		if (fragment.countdownMillis > 0) {
			fragment.showProgress();
			handler.postDelayed(this, 1000);
		} else {

			fragment.finishCountdown();

		}
	}
}
