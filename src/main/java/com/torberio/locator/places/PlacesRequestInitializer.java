/*
 * Sets up each request made through a PlacesApi factory with a fixed user-agent header and a
 * Jackson-based JSON parser.
 */
package com.torberio.locator.places;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.json.jackson2.JacksonFactory;

class PlacesRequestInitializer implements HttpRequestInitializer {
	
	final PlacesApi api;
	
	PlacesRequestInitializer(PlacesApi api) {
		this.api = api;
	}
	

	/**
	 * Replaces the request's headers with a new set that holds only the user agent.
	 */
	@Override
	public void initialize(HttpRequest request) {
		com.google.api.client.http.HttpHeaders headers = new com.google.api.client.http.HttpHeaders();
		headers.setUserAgent("com.torberio.locator.PLACES");
		request.setHeaders(headers);
		request.setParser(new JsonObjectParser(new JacksonFactory()));
	}

}
