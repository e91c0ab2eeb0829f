/*
 * Talks to the Places web service over HTTP and turns its responses into PlacesList, PlacePhoto
 * and PlaceDetails objects. Each public call builds a GET request from a factory whose requests
 * are set up by PlacesRequestInitializer, adds query parameters including the key, executes the
 * request and parses the body. Search results follow next_page_token through recursion between
 * parsePlaces and fetchNextPage, so one textSearch may send several requests. Callers take the key
 * from getTimeBasedKey, which picks one of several encoded strings by the hour of the day.
 */
package com.torberio.locator.places;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Time;
import android.util.Log;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.google.api.client.http.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlacesApi {

	/**
	 * One transport is shared by every instance, but a new request factory is still built on each
	 * call.
	 */
	private static final HttpTransport transport = new com.google.api.client.http.javanet.NetHttpTransport();
	private static final String PLACES_TEXT_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/textsearch/json?";
	private static final String PLACES_SEARCH_URL = "https://maps.googleapis.com/maps/api/place/search/json?";
	private static final String PLACES_PHOTO_URL = "https://maps.googleapis.com/maps/api/place/photo?";
	private static final String PLACES_DETAILS_URL = "https://maps.googleapis.com/maps/api/place/details/json?";
	
	/**
	 * Parse failures are logged and give null. HTTP error statuses are logged and rethrown, and
	 * other I/O errors propagate.
	 */
	public PlacePhoto getPlacePhoto(String reference, String GOOGLE_API_KEY) throws IOException {
		try {
			PlacePhoto placePhoto = null;

			HttpRequest request = createRequestFactory(transport).buildGetRequest(
					new com.google.api.client.http.GenericUrl(PLACES_PHOTO_URL));

			com.google.api.client.http.GenericUrl url = request.getUrl();
			url.put("key", GOOGLE_API_KEY);
			url.put("photoreference", reference);
			url.put("sensor", "false");
			url.put("maxheight", "2600");
			url.put("maxwidth", "6500");

			Log.d("getPlacePhoto", "Start the google places photo request");
			HttpResponse response = request.execute();
			Log.d("getPlacePhoto", "End of the google places photo request");

			try {
				placePhoto = parsePhoto(reference, response);

			} catch (Exception e) {
				Log.d("getPlacePhoto", e.getMessage());
			}

			return placePhoto;

		} catch (HttpResponseException e) {
			Log.e("Error in stripe of Photo", e.getMessage());
			throw e;
		}

	}

	/**
	 * An HTTP error status is logged and swallowed, and a parse failure leaves the empty list with
	 * its default status. In both cases the caller still gets a non-null list, while other I/O
	 * errors propagate.
	 */
	public PlacesList textSearch(double latitude, double longitude,
			double radius, String GOOGLE_API_KEY) throws IOException {

		PlacesList placesList = new PlacesList();

		try {

			HttpRequest request = createRequestFactory(transport).buildGetRequest(
					new com.google.api.client.http.GenericUrl(PLACES_TEXT_SEARCH_URL));
			com.google.api.client.http.GenericUrl url = request.getUrl();
			url.put("query", "*");
			url.put("key", GOOGLE_API_KEY);
			// Sent as "lat,lng"; for example, 52.5 and 13.4 become 52.5,13.4.
			url.put("location", Double.toString(latitude) + "," + Double.toString(longitude));
			url.put("radius", radius);
			url.put("sensor", "false");

			Log.d("PlacesList.Search", "Start the google places request");
			HttpResponse response = request.execute();
			
			Log.d("PlacesList.Search", "End of the google places request");

			try {
				
				placesList = parsePlaces(response, GOOGLE_API_KEY);

			} catch (Exception e) {
				Log.d("PlacesList.Search", e.getMessage());
			}

			if (placesList!=null)
			Log.d("PlacesList.Search",
					"List Status: " + placesList.status);
			else
				Log.d("PlacesList.Search",
						"List is zero");

		} catch (HttpResponseException e) {
			Log.e("PlacesList.Search", e.getMessage());
		}

		return placesList;
	}
	
	
	/**
	 * Called only from parsePlaces. It returns null on an HTTP error status and the empty list if
	 * interrupted, and parsePlaces treats both as no further results.
	 */
	private PlacesList fetchNextPage(String pageToken, String GOOGLE_API_KEY) throws IOException {

		PlacesList placesList = new PlacesList();

		try {

			HttpRequest request = createRequestFactory(transport).buildGetRequest(
					new com.google.api.client.http.GenericUrl(PLACES_SEARCH_URL));
			com.google.api.client.http.GenericUrl url = request.getUrl();
			url.put("key", GOOGLE_API_KEY);
			url.put("pagetoken", pageToken);
			url.put("sensor", "false");
			
			// The page token needs a moment before the next page can be requested
			Thread.sleep(2000);
			
			Log.d("PlacesList.Search", "Start the google places pagination request");
			HttpResponse response = request.execute();
			
			Log.d("PlacesList.Search", "End of the google places pagination request");

			try {
				// This parse may follow yet another token, so pages chain until one has none. With
				// three pages, the search waits at least four seconds.
				placesList = parsePlaces(response, GOOGLE_API_KEY);
			} catch (Exception e) {
				Log.d("PlacesList.Search", e.getMessage());
			}
			if (placesList!=null)
			Log.d("PlacesList.Search",
					"pagination list Status: " + placesList.status);
			else
				Log.d("PlacesList.Search",
						"pagination list is zero");

		} catch (HttpResponseException e) {
			Log.e("PlacesList.Search", e.getMessage());
			placesList = null;
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return placesList;
	}

	/**
	 * Skips null places, places without an id and places that already have a phone number, so a
	 * request is made only for the rest. A place whose response has no international number is
	 * left out of the result. An HTTP error status ends the loop and rethrows, so the entries
	 * collected so far are lost.
	 */
	public List fetchDetails(List places, String GOOGLE_API_KEY) throws IOException, JSONException {

		PlaceDetails placeD;
		String phoneNumber = "";
		List<PlaceDetails> placeDetailsList = new ArrayList<PlaceDetails>();
		try {
			for (Object obj : places) {
				// An element that is not a Place throws ClassCastException here.
				Place place = (Place) obj;
				if (place != null && place.getPlaceId() != null && !place.getPlaceId().equals("")) {
					if (place.formatted_phone_number == null ||
							place.formatted_phone_number.equals("")) {
						HttpRequest request = 
								createRequestFactory(transport).buildGetRequest(
								new com.google.api.client.http.GenericUrl(PLACES_DETAILS_URL));
	
						com.google.api.client.http.GenericUrl url = request.getUrl();
						url.put("key", GOOGLE_API_KEY);
						url.put("placeid", place.getPlaceId());
						
						HttpResponse response = request.execute();
	
						phoneNumber =  parsePhoneNumber(response);
						placeD = new PlaceDetails(place.getPlaceId(), phoneNumber);
	
						if (placeD != null && placeD.hasDetails())
							placeDetailsList.add(placeD);
					}
				}
			}

		} catch (HttpResponseException e) {
			Log.e("Error in Perform Details", e.getMessage());
			throw e;
		}

		return placeDetailsList;

	}

	/**
	 * Each request built by this factory gets its headers and parser from
	 * PlacesRequestInitializer.
	 */
	public HttpRequestFactory createRequestFactory(HttpTransport transport) {

		return transport.createRequestFactory(new PlacesRequestInitializer(this));

	}

	/**
	 * Reads the whole body, copies the status, turns each result into a Place, and appends any
	 * following pages after this page's entries.
	 */
	private PlacesList parsePlaces(HttpResponse response, String GOOGLE_API_KEY)
			throws IOException, JSONException {
		PlacesList list = new PlacesList();

		String json = readStream(response.getContent());

		JSONObject root = new JSONObject(json);
		if (root.has("status")) {
			list.status = root.optString("status");
		}
		if (root.has("results")) {
			JSONArray results = root.getJSONArray("results");
			int i;
			for (i = 0; i < results.length(); ++i) {
				Place place = new Place();
				JSONObject result = results.getJSONObject(i);
				// A result without a name is still added to the list, as a blank Place at 0,0.
				if (result.has("name")) {
					place.name = result.optString("name");

					JSONObject geometry = result.optJSONObject("geometry");
					JSONObject loc = geometry.optJSONObject("location");
					Double latitude = loc.getDouble("lat");
					// Drops any result with a latitude or longitude of zero, the default of an
					// unknown location; coordinates on every side of the equator and Greenwich are kept.
					if (latitude == 0) {
						continue;
					}
					Double longitude = loc.getDouble("lng");
					if (longitude == 0) {
						continue;
					}

					place.geometry.location.lat = latitude;
					place.geometry.location.lng = longitude;
					place.icon = result.optString("icon");
					place.placeid = result.optString("place_id");
					place.vicinity = result.optString("vicinity");
					place.formatted_address = result.optString("formatted_address");


					// Only the first entry of photos is kept, with its width and height copied
					// into the photo object.
					if (result.has("photos")) {
						JSONArray photoArray = result.getJSONArray("photos");

						if (photoArray.length() > 0) {
							JSONObject photo = photoArray
									.optJSONObject(0);
							String photo_reference = photo
									.optString("photo_reference");
							int height = photo.optInt("height");
							int width = photo.optInt("width");
							place.photo = new Place.Photo(photo_reference, width,
									height);
						}
					}
				}
				list.results.add(place);
			}
			// Counts every result read, including those skipped for a zero coordinate, not only
			// the places kept.
			Log.d("parse PlaceResponse", "list count: "+i);

			if (root.has("next_page_token")){
				String pageToken  = root.optString("next_page_token");
				Log.d("parse PlaceResponse", "page token: "+pageToken);
				
				PlacesList nextPageList = fetchNextPage(pageToken, GOOGLE_API_KEY);
				if (nextPageList!=null && nextPageList.results != null) {
					list.results.addAll(nextPageList.results);
				}
			}
		}

		return list;
	}

	
	/**
	 * BitmapFactory returns null when the bytes can't be decoded, so the PlacePhoto may hold no
	 * bitmap.
	 */
	private PlacePhoto parsePhoto(String photoReference, HttpResponse respond)
			throws IOException {
		Bitmap bmp = decodeBitmap(respond.getContent());
		return new PlacePhoto(photoReference, bmp);
	}

	
	private Bitmap decodeBitmap(InputStream stream) {
		return BitmapFactory.decodeStream(stream);
	}

	
	/**
	 * Adds a newline after each line and closes the stream in every case. A read error is printed,
	 * and the text read so far is returned.
	 */
	private String readStream(InputStream is) {
		
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
	

	

	/**
	 * Returns an empty string when the body has no result or the result has no
	 * international_phone_number, and the PlaceDetails built from it then reports no details.
	 */
	private String parsePhoneNumber(HttpResponse respond) throws IOException, JSONException {
		
		String phoneNumber="";
		
		String listString = readStream(respond.getContent());

		JSONObject root = new JSONObject(listString);

		if (root.has("result")) {
			JSONObject result = root.getJSONObject("result");
			if (result.has("international_phone_number")) {
				phoneNumber = result.optString("international_phone_number");
			}
		}

		return phoneNumber;
	}


	/**
	 * Uses the device's local hour. Hours 5 to 8, 9 to 13, 14 to 18 and 19 to 23 each get their
	 * own string, while hours 0 to 4 keep the first one. At 15:30, for example, the 14 to 18
	 * string is used.
	 */
	public static String getTimeBasedKey()
	{
	    Time time = new Time();
	    time.setToNow();
	    String stringToReturn = decodeValues("66,75,125,101,88,127,72,123,129,76,78,64,129,97,134,97,98,69,135,76,97,90,127,72,101,102,149,101,107,103,100,135,103,152,138,146,157,154,87,");
	    switch(time.hour)
	    {
	        case 1 : break;
	        case 2 : break;
	        case 3 : break;
	        case 4 : break;
	        case 5 : stringToReturn = decodeValues("66,75,125,101,88,127,73,58,85,100,113,97,66,95,105,129,97,84,93,130,103,131,127,131,76,110,93,125,118,103,81,152,130,113,146,115,154,158,128,");
	        break;
	        case 6 : stringToReturn = decodeValues("66,75,125,101,88,127,73,58,85,100,113,97,66,95,105,129,97,84,93,130,103,131,127,131,76,110,93,125,118,103,81,152,130,113,146,115,154,158,128,");
	        	break;
	        case 7 : stringToReturn = decodeValues("66,75,125,101,88,127,73,58,85,100,113,97,66,95,105,129,97,84,93,130,103,131,127,131,76,110,93,125,118,103,81,152,130,113,146,115,154,158,128,");
	        	break;
	        case 8 : stringToReturn = decodeValues("66,75,125,101,88,127,73,58,85,100,113,97,66,95,105,129,97,84,93,130,103,131,127,131,76,110,93,125,118,103,81,152,130,113,146,115,154,158,128,");
	        	break;
	        case 9 : stringToReturn = decodeValues("66,75,125,101,88,127,74,108,94,128,79,122,65,80,118,122,90,106,107,76,77,123,123,98,92,113,142,128,81,119,134,154,101,118,87,137,122,111,116,");
	        	break;
	        case 10 : stringToReturn = decodeValues("66,75,125,101,88,127,74,108,94,128,79,122,65,80,118,122,90,106,107,76,77,123,123,98,92,113,142,128,81,119,134,154,101,118,87,137,122,111,116,");
	        	break;
	        case 11 : stringToReturn = decodeValues("66,75,125,101,88,127,74,108,94,128,79,122,65,80,118,122,90,106,107,76,77,123,123,98,92,113,142,128,81,119,134,154,101,118,87,137,122,111,116,");
	        	break;
	        case 12 : stringToReturn = decodeValues("66,75,125,101,88,127,74,108,94,128,79,122,65,80,118,122,90,106,107,76,77,123,123,98,92,113,142,128,81,119,134,154,101,118,87,137,122,111,116,");
	        	break;
	        case 13 : stringToReturn = decodeValues("66,75,125,101,88,127,74,108,94,128,79,122,65,80,118,122,90,106,107,76,77,123,123,98,92,113,142,128,81,119,134,154,101,118,87,137,122,111,116,");
	        	break;
	        case 14 : stringToReturn = decodeValues("66,75,125,101,88,127,75,130,78,58,101,60,128,119,66,92,122,103,69,100,140,134,105,107,141,148,80,118,145,146,133,116,144,132,142,107,92,156,112,");
	        	break;
	        case 15 : stringToReturn = decodeValues("66,75,125,101,88,127,75,130,78,58,101,60,128,119,66,92,122,103,69,100,140,134,105,107,141,148,80,118,145,146,133,116,144,132,142,107,92,156,112,");
	        	break;
	        case 16 : stringToReturn = decodeValues("66,75,125,101,88,127,75,130,78,58,101,60,128,119,66,92,122,103,69,100,140,134,105,107,141,148,80,118,145,146,133,116,144,132,142,107,92,156,112,");
	        	break;
	        case 17 : stringToReturn = decodeValues("66,75,125,101,88,127,75,130,78,58,101,60,128,119,66,92,122,103,69,100,140,134,105,107,141,148,80,118,145,146,133,116,144,132,142,107,92,156,112,");
	        	break;
	        case 18 : stringToReturn = decodeValues("66,75,125,101,88,127,75,130,78,58,101,60,128,119,66,92,122,103,69,100,140,134,105,107,141,148,80,118,145,146,133,116,144,132,142,107,92,156,112,");
	        	break;
	        case 19 : stringToReturn = decodeValues("66,75,125,101,88,127,73,113,96,121,68,66,116,96,135,102,72,130,126,95,110,74,100,132,90,128,84,131,83,117,120,107,147,154,148,152,146,147,158,");
	        	break;
	        case 20 : stringToReturn = decodeValues("66,75,125,101,88,127,73,113,96,121,68,66,116,96,135,102,72,130,126,95,110,74,100,132,90,128,84,131,83,117,120,107,147,154,148,152,146,147,158,");
	        	break;
	        case 21 : stringToReturn = decodeValues("66,75,125,101,88,127,73,113,96,121,68,66,116,96,135,102,72,130,126,95,110,74,100,132,90,128,84,131,83,117,120,107,147,154,148,152,146,147,158,");
	        	break;
	        case 22 : stringToReturn = decodeValues("66,75,125,101,88,127,73,113,96,121,68,66,116,96,135,102,72,130,126,95,110,74,100,132,90,128,84,131,83,117,120,107,147,154,148,152,146,147,158,");
	        	break;
	        case 23 : stringToReturn = decodeValues("66,75,125,101,88,127,73,113,96,121,68,66,116,96,135,102,72,130,126,95,110,74,100,132,90,128,84,131,83,117,120,107,147,154,148,152,146,147,158,");
	        	break;
	        default : break;
	    }
	    return stringToReturn;
	}
	
	// Each comma separated value is shifted by its position plus one
	private static String decodeValues(String encodedValues)
	{
	    // split drops trailing empty strings, so the final comma adds no value. A single value or
	    // an empty string gives length 1 and an empty result.
	    String[] strings = encodedValues.split(",");
	    String stringToReturn = "";
	    if (strings.length != 1)
	    {
	        for (int i = 0; i < strings.length; i++)
	        {
	            // Example: "50,52," gives 50-0-1=49 and 52-1-1=50, the characters '1' and '2'.
	            int k = Integer.parseInt(strings[i]) - i - 1;
	            stringToReturn += (char)k + "";
	        }
	    }
	    return stringToReturn;
    }
}
