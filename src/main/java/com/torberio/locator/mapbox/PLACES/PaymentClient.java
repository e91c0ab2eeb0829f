package com.torberio.locator.mapbox.PLACES;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import Lanrodor.database.LocationStore;
import Lanrodor.res.StringIds;

/**
 * Asks the payment service (torberio_domain) about the payment of an amount for this user.
 */
public class PaymentClient {
	private final String TAG = PaymentClient.class.getSimpleName();

	/**
	 * GET torberio_domain?access_token=..&userId=..&amount=.. ; the answer is a payment record
	 * ("userId", "status", "extras") as in the userId branch of PlacesClient. A record for
	 * another user gives an empty list.
	 */
	public PaymentList requestPayment(String apikey, String amount) throws IOException, JSONException {
		PaymentList list = new PaymentList();
		HttpRequest request = new NetHttpTransport().createRequestFactory().buildGetRequest(
				new GenericUrl(App.getContext().getString(StringIds.torberio_domain)));
		GenericUrl url = request.getUrl();
		url.put("access_token", apikey);
		url.put("userId", LocationStore.getUserId());
		url.put("amount", amount);
		JSONObject jstatus = new JSONObject(request.execute().parseAsString());
		if (jstatus.has("status")) list.status = jstatus.optString("status");
		if (LocationStore.getUserId().equals(jstatus.optString("userId")) && jstatus.has("extras")) {
			JSONArray jpayments = jstatus.getJSONArray("extras");
			for (int i = 0; i < jpayments.length(); i++) {
				Payment payment = new Payment();
				JSONObject payments = jpayments.getJSONObject(i);
				// As in PlacesClient only the first element of each array is the amount.
				if (payments.has("ongoing")) payment.ongoing.setAmount(payments.getJSONArray("ongoing").getDouble(0));
				if (payments.has("paid")) payment.paid.setAmount(payments.getJSONArray("paid").getDouble(0));
				payment.checkoutLink = payments.optString("checkout", null);
				list.results.add(payment);
			}
		}
		Logger.debug(TAG, "Payment status: " + list.status + ", " + list.results.size());
		return list;
	}
}
