package com.torberio.locator.mapbox.PLACES;

/**
 * Holds the state of a payment; getStatus gives the checkout link, or null while there is none.
 */
public interface PaymentStateHolder {
	public void onResult(PaymentStateHolder holder);
	public String getStatus();
}
