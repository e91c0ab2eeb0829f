/*
 * Starts a places lookup for a locality name, sending the name and an API key read from app string
 * resources, and records each new task in a 20-slot array indexed by cursor.
 */
package Lanrodor.geocoding;

import Lanrodor.res.StringIds;

import android.os.AsyncTask;

import com.torberio.locator.mapbox.PLACES.PlacesCallback;
import com.torberio.locator.mapbox.PLACES.PlacesTask;
import com.torberio.locator.mapbox.generic.App;

import java.util.Dictionary;
import java.util.Hashtable;

public class LocalityGeocoder extends PlacesTask {

	private LocalityGeocoder[] requests = new LocalityGeocoder[20];
	private int cursor;
	final String apiKey = App.getContext().getString(StringIds.GENERAL_API_KEY1);

	public void requestLocality(String locality, PlacesCallback listener) {
		LocalityGeocoder req = requests[cursor];

		int attempts = 20;
		// Stops on an empty slot, on a stored task that is not running, or after 20 retries; the
		// slot at cursor is then overwritten.
		while (req != null) {
			if (req.getStatus() == AsyncTask.Status.RUNNING && attempts-- > 0) {
				cursor = advance();
				req = requests[cursor];
			} else {
				break;
			}
		}

		req = new LocalityGeocoder();
		Dictionary<String, String> args = new Hashtable<String, String>();
		args.put("locality", locality);
		args.put("apikey", apiKey);
		req.start(args);
		req.listener = listener;
		requests[cursor] = req;
	}

	public int advance() {
		return (cursor %= 20);
	}


}
