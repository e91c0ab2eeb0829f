/*
 * Sends geocoding requests over HTTP and turns the JSON reply into a PlacesList. reverseGeocode
 * and forwardGeocode build a GET URL from a resource base address plus coordinates or a locality.
 * They add the token, a limit of 1 and the stored user id as query parameters, then pass the
 * response to parseResponse. parseResponse reads either a features list into Place entries or, for
 * a reply carrying a userId, its extras into Payment entries. The transport and base address are
 * static and shared by all instances after first use.
 */
package com.torberio.locator.mapbox.PLACES;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlacesList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.api.client.http.javanet.NetHttpTransport;
import Lanrodor.res.IntegerIds;
import Lanrodor.res.StringIds;
import Lanrodor.database.LocationStore;

public class PlacesClient {
	/**
	 * Created on the first request and reused by all later requests from any instance.
	 */
	private static HttpTransport requestFactory = null;
	/**
	 * The empty literal marks that the address has not been loaded; the == check holds only while
	 * the field still refers to this literal.
	 */
	private static String baseUrl = "";
	private final String TAG = PlacesClient.class.getSimpleName();
	private boolean mockMode;

	public PlacesClient() {
		int mockModeInt = App.getContext().getResources().getInteger(IntegerIds.MOCK_PAYMENT);
		// Only the value 1 turns mock mode on; any other value keeps real responses.
		mockMode = mockModeInt == 1;
	}
	
	private HttpRequestFactory buildRequest(final HttpTransport requestFactory) {
		return requestFactory.createRequestFactory(new GeocodingRequestInitializer(this));
	}
	
	private PlacesList parseResponse(HttpResponse response, String resource) throws IOException, JSONException {
		final String TAG = this.TAG + ".parseResponse";
		PlacesList list = new PlacesList();
		int i = 0;
		String responseString = convertStreamToString(response.getContent());
		// The real reply is parsed first, so malformed server text throws even in mock mode.
		JSONObject jstatus = new JSONObject(responseString);
		// in mock mode the server response is replaced by the bundled test payload
		if (mockMode) {
			jstatus = new JSONObject(App.getContext().getString(StringIds.TEST_PAYMENT));
		}
		// The top-level type field becomes the list status.
		if (jstatus.has("type")) list.status = jstatus.optString("type");
		if (jstatus.has("features")) {
			JSONArray jfeatures = jstatus.getJSONArray("features");
			i = 0;
			while (i < jfeatures.length()) {
				Place place = new Place();
				JSONObject features = jfeatures.getJSONObject(i);
				if (features.has("place_name")) place.name = features.optString("place_name");
				if (features.has("center")) {
					JSONArray jgeometry = features.getJSONArray("center");
					// Center arrays hold longitude first, so [13.4, 52.5] gives lng 13.4 and lat
					// 52.5.
					place.geometry.location.lng = jgeometry.getDouble(0);
					place.geometry.location.lat = jgeometry.getDouble(1);
				}
				// A feature is added even when it has no name or center.
				list.results.add(place);
				i++;
			}
			Logger.debug(TAG, "list count: " + i);
		} else if (jstatus.has("userId")) {
			String status = LocationStore.getUserId();
			// Payments are parsed only when the reply's userId equals the stored one; otherwise
			// the list stays empty.
			if (status.equals(jstatus.getString("userId"))) {
				if (jstatus.has("extras")) {
					JSONArray jpayments = jstatus.getJSONArray("extras");
					i = 0;
					while (i < jpayments.length()) {
						Payment place = new Payment();
						JSONObject payments = jpayments.getJSONObject(i);
						if (payments.has("ongoing")) {
							JSONArray jongoing = payments.getJSONArray("ongoing");
							// Only the first number of each array is used as the amount.
							place.ongoing.setAmount(jongoing.getDouble(0));
						}
						if (payments.has("paid")) {
							JSONArray jpaid = payments.getJSONArray("paid");
							place.paid.setAmount(jpaid.getDouble(0));
						}
						list.results.add(place);
						i++;
					}
					Logger.debug(TAG, "Payment: " + i);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the stream line by line, ending each line with a newline. A read error prints the
	 * stack trace and returns the text read so far, and the stream is closed in every case.
	 */
	private String convertStreamToString(InputStream is) {
		final String TAG = this.TAG + ".convertStreamToString";
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
 
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Logger.error(TAG, e.getMessage());
			}
		}
		return sb.toString();
	}
	
	public PlacesList reverseGeocode(double latitude, double longitude, double radius, String types, final String apikey) {
		final String TAG = this.TAG + "reverse geocoding search";
        PlacesList list = new PlacesList();
        try {
        	if (requestFactory == null) requestFactory = new NetHttpTransport();
        	if (baseUrl == "") baseUrl = App.getContext().getString(StringIds.MAP_REQUEST_URL);
        	// The path holds longitude before latitude, e.g. base address + "13.4,52.5.json".
        	HttpRequest request = buildRequest(requestFactory).buildGetRequest(new GenericUrl(baseUrl + longitude + "," + latitude + ".json"));
        	GenericUrl url = request.getUrl();
        	url.put("types", types);
        	url.put("access_token", apikey);
        	url.put("limit", "1");
        	url.put("userId", LocationStore.getUserId());
            Logger.debug(TAG, "Start");
        	HttpResponse response = request.execute();
            Logger.debug(TAG, "End");
            // A parse failure is only logged and leaves the empty list created above; request
            // failures reach the outer catch with the same result, so callers get an empty list
            // rather than an exception.
            try {
                list = parseResponse(response, apikey);
            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
            }

        	if (list != null) Logger.debug(TAG, "List Status: " + list.status);
        	else Logger.debug(TAG, "List is zero");
        } catch (Exception e) {
        	Logger.error(TAG, e.getMessage());
        }
        return list;
	}
	
	public PlacesList forwardGeocode(String locality, final String apikey) {
		final String TAG = this.TAG + "forward geocoding search";
        PlacesList list = new PlacesList();
        try {
        	if (requestFactory == null) requestFactory = new NetHttpTransport();
        	if (baseUrl == "") baseUrl = App.getContext().getString(StringIds.MAP_REQUEST_URL);
        	// The locality text becomes the path segment before .json; unlike reverseGeocode, no
        	// types filter is added.
        	HttpRequest request = buildRequest(requestFactory).buildGetRequest(new GenericUrl(baseUrl + locality + ".json"));
            GenericUrl url = request.getUrl();
            url.put("access_token", apikey);
            url.put("limit", "1");
            url.put("userId", LocationStore.getUserId());
            Logger.debug(TAG, "Start");
        	HttpResponse response = request.execute();
            Logger.debug(TAG, "End");
            try {
                list = parseResponse(response, apikey);
            } catch (Exception e) {
                Logger.debug(TAG, e.getMessage());
            }

        	if (list != null) Logger.debug(TAG, "List Status: " + list.status);
        	else Logger.debug(TAG, "List is zero");
        } catch (Exception e) {
        	Logger.error(TAG, e.getMessage());
        }
        return list;
	}
}
