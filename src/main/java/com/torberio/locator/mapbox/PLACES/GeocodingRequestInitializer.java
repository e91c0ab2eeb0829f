/*
 * Prepares each HTTP request made through a PlacesClient's request factory, giving it a fixed
 * User-Agent and a Jackson JSON parser before it is sent.
 */
package com.torberio.locator.mapbox.PLACES;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;

class GeocodingRequestInitializer implements HttpRequestInitializer {
	final PlacesClient owner;

	GeocodingRequestInitializer(PlacesClient client) {
		this.owner = client;
	}

	@Override
	public void initialize(HttpRequest request) {
		HttpHeaders headers = new HttpHeaders();
		headers.setUserAgent("com.torberio.locator.PLACES");
		// A new header set replaces whatever headers the request had.
		request.setHeaders(headers);
		request.setParser(new JsonObjectParser(new JacksonFactory()));
	}
}
