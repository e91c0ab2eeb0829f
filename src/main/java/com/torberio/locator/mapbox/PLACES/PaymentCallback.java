/*
 * Receives the PaymentList that a finished payment request delivers.
 */
package com.torberio.locator.mapbox.PLACES;

public interface PaymentCallback {
	public void onPaymentsReceived(PaymentList places);
}
