package com.torberio.locator.places;

import com.google.api.client.http.k;
import com.google.api.client.http.m;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;

/**
 * Sets an application-specific user agent on every request and installs a Jackson JSON parser.
 */
class PlacesRequestInitializer implements m {
	
	final PlacesApi api;
	
	PlacesRequestInitializer(PlacesApi api) {
		this.api = api;
	}
	

	@Override
	public void a(k request) {
		com.google.api.client.http.g headers = new com.google.api.client.http.g();
		headers.g("com.torberio.locator.PLACES");
		request.a(headers);
		request.a(new JsonObjectParser(new JacksonFactory()));
	}

}
