/*
 * Runs a reverse geocode for one location off the main thread and hands the result to a
 * PlacesCallback. start stores the location and launches the task with the API key and place
 * types. doInBackground then asks a new PlacesClient for places near that point, and onPostExecute
 * passes the list on to the listener on the main thread.
 */
package com.torberio.locator.mapbox.PLACES;

import android.location.Location;
import android.os.AsyncTask;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.places.PlacesList;

import java.util.Dictionary;

public class NearbyPlacesTask extends AsyncTask {
	//In onPostExecute use the callback interfaces to deliver the parsed results
	public PlacesCallback listener = null;
	/**
	 * Set by start before execute, then read on the background thread.
	 */
	private Location location = null;
	private static final String TAG = NearbyPlacesTask.class.getSimpleName();
	
    protected PlacesList fetchNearbyPlaces(String... params) {
    	PlacesList places = null;
        try {
        	String apikey = params[0];
        	String types = params[1];
            PlacesClient placesClient = new PlacesClient();
            // Any failure here is logged and leaves null, which deliverResult then ignores.
            places = placesClient.reverseGeocode(location.getLatitude(), location.getLongitude(), 10, types, apikey);
        } catch (Exception e) {
        	Logger.error(TAG, e.getMessage());
        }
        return places;
      }
    
    public void start(Location location_in, Dictionary parameters) {
    	location = location_in;
		try {
			// A running task is left alone; a finished one cannot run again, so execute throws
			// IllegalStateException, which is only logged.
			switch (this.getStatus()) {
			case FINISHED:
			case PENDING:
				String apikey = (String) parameters.get("apikey");
				String types = (String) parameters.get("type");
				this.execute(new String[]{apikey, types});
			}
		} catch (IllegalStateException e) {
			if (e != null) {
				Logger.info(TAG, e.getMessage());
			}
		}
    }
    
    @Override
    protected void onPostExecute(Object result) {
    	PlacesList places = (PlacesList) result;
    	deliverResult(places);
    }
    
	@Override
	protected Object doInBackground(Object... params) {
		PlacesList result = fetchNearbyPlaces((String[]) params);
		return result;
	}
    
    /**
     * The listener is called only when the list, its results and the listener are all non-null; an
     * exception it throws is logged.
     */
    protected void deliverResult (PlacesList places) {
    	if (places != null) {
    		if (places.results != null) { 
    			if (listener != null) {
    				try {
    					listener.onPlacesReceived(places);
    				} catch(Exception err) {
    					Logger.error(TAG + " onPostExecute", err.getMessage());
    				}
    			}
    		}
	    	    if (places.status == null) {
	    	}
    	}
    }
}
