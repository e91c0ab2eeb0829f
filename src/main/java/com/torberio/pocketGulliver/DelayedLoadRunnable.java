package com.torberio.pocketGulliver;

import com.torberio.locator.mapbox.framework.util.Logger;

/**
 * Runs after the raw texts are loaded; it only logs, because rendering here would load the
 * manual again and so never end.
 */
class DelayedLoadRunnable implements Runnable {
	final QRScan owner;

	DelayedLoadRunnable(QRScan owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Logger.debug(owner.tag, "texts loaded");
	}
}
