package com.torberio.locator.mapbox.PLACES;

import com.torberio.locator.places.Place;

/**
 * A payment record of the payment service: the amount still ongoing, the amount paid and the
 * checkout link of the ongoing part. It is a Place without a name or coordinates, so it can travel
 * in a PlacesList.
 */
public class Payment extends Place {
	private static final long serialVersionUID = 1L;

	public final Amount ongoing = new Amount();
	public final Amount paid = new Amount();
	public String checkoutLink;

	public Payment() {
	}

	public Payment(Double ongoingAmount, Double paidAmount) {
		ongoing.setAmount(ongoingAmount);
		paid.setAmount(paidAmount);
	}

	/**
	 * The checkout link, or null when the service gave none.
	 */
	@Override
	public String toString() {
		return checkoutLink;
	}

	/**
	 * One amount in euros, 0.0 until set.
	 */
	public static class Amount implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private Double amount = 0.0;

		public void setAmount(Double amount) {
			this.amount = amount;
		}

		public Double getAmount() {
			return amount;
		}

		public double getValue() {
			return amount.doubleValue();
		}
	}
}
