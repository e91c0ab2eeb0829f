/*
 * Follows the state of one payment for an amount source. While no payment is known, updatePayment
 * sends a request through a new PaymentRequestQueue with this object as callback. The reply picks
 * a current payment and, when its status is ONGOING in any letter case, notifies the listener set
 * by setListener.
 */
package com.torberio.locator.mapbox.PLACES;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;

import Lanrodor.pluscode.AmountSource;
import Lanrodor.res.StringIds;

public class PaymentTracker implements PaymentStateHolder, PaymentCallback {
	private PaymentStateHolder listener;
	private Payment currentPayment = null;
	private final String logTag = PaymentTracker.class.getSimpleName();
	private AmountSource dataSource;
	/**
	 * Static, so each new tracker overwrites the value for all instances.
	 */
	private static String trustedDomain;
	
	public PaymentTracker(AmountSource source) {
		dataSource = source;
		trustedDomain = App.getContext().getString(StringIds.trusted_domain);
	}
	
	public void updatePayment(Payment state) {
		if (currentPayment == null) {
			execute( new PaymentRequestQueue() );
		} else {
			currentPayment = state;
		}
	}

	@Override
	public void onPaymentsReceived(PaymentList payments) {
		// Walks the results until one whose text contains the trusted domain; if none matches, the
		// last result stays current.
		for (Payment result: payments.results) {
			currentPayment = result;
			String value = currentPayment.toString();
			if (value != null) {
				if (value.contains(trustedDomain)) break;
			}
		}
		Logger.debug(logTag, payments.status);
		if (listener != null)
			if (payments.status.equalsIgnoreCase("ONGOING"))
				listener.onResult(this);
	}

	@Override
	public void onResult(PaymentStateHolder holder) {
		
	}
	
	public void execute( PaymentRequestQueue queue ) {
		queue.enqueue(dataSource, this);
	}
	
	@Override
	public String getStatus() {		
		return currentPayment != null? currentPayment.toString(): null;
	}
	
	public void setListener( PaymentStateHolder delegate ) {

		listener = delegate;
	}

}
