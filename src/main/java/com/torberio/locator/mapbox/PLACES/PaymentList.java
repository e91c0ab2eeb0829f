package com.torberio.locator.mapbox.PLACES;

import java.util.ArrayList;
import java.util.List;

/**
 * The parsed answer of the payment service; status is never null, it stays "" unless the answer
 * names one (for example "ONGOING").
 */
public class PaymentList {
	public String status = "";

	public List<Payment> results = new ArrayList<Payment>();
}
