package com.torberio.pocketGulliver;

/**
 * Renders the QR codes of the stored route once the QR screen has started.
 */
class DelayedStartRunnable implements Runnable {
	final QRScan owner;

	DelayedStartRunnable(QRScan owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.renderQrCodes();
	}
}
