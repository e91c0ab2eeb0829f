/*
 * Starts a nearby-places lookup for a Location and a place type, sending an API key read from app
 * string resources, and keeps each new task in a 20-slot array indexed by cursor.
 */
package Lanrodor.geocoding;

import Lanrodor.res.StringIds;

import android.location.Location;
import android.os.AsyncTask;

import com.torberio.locator.mapbox.PLACES.NearbyPlacesTask;
import com.torberio.locator.mapbox.PLACES.PlacesCallback;
import com.torberio.locator.mapbox.generic.App;

import java.util.Dictionary;
import java.util.Hashtable;

public class LocationGeocoder extends NearbyPlacesTask {

	private LocationGeocoder[] requests = new LocationGeocoder[20];
	private int cursor;

	/**
	 * Read from the app context at construction, so that context must exist first.
	 */
	final String apiKey = App.getContext().getString(StringIds.GENERAL_API_KEY1);

	public void requestByLocation(Location loc, String type, PlacesCallback listener) {
		LocationGeocoder req = requests[cursor];

		int attempts = 20;
		while (req != null) {
			if (req.getStatus() == AsyncTask.Status.RUNNING && attempts-- > 0) {
				cursor = advance();
				req = requests[cursor];
			} else {
				break;
			}
		}

		req = new LocationGeocoder();
		Dictionary<String, String> args = new Hashtable<String, String>();
		args.put("type", type);
		args.put("apikey", apiKey);
		req.start(loc, args);
		req.listener = listener;
		requests[cursor] = req;
	}

	/**
	 * Keeps cursor in 0..19 for non-negative values: 20 becomes 0, 7 stays 7.
	 */
	public int advance() {
		return (cursor %= 20);
	}

}
