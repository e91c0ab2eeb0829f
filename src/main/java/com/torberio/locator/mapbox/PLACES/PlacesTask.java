/*
 * Runs a forward geocode for a locality off the main thread and delivers the PlacesList to a
 * PlacesCallback. start takes the API key and locality from the parameters and launches the task.
 * doInBackground asks a new PlacesClient for matching places, and onPostExecute hands the result
 * to the listener.
 */
package com.torberio.locator.mapbox.PLACES;

import android.os.AsyncTask;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.places.PlacesList;

import java.util.Dictionary;

public class PlacesTask extends AsyncTask {
	//In onPostExecute use the callback interfaces to deliver the parsed results
	public PlacesCallback listener = null;
	private static final String TAG = PlacesTask.class.getSimpleName();
	
    protected PlacesList fetchPlaces(String... params) {
    	PlacesList places = null;
        try {
        	String apikey = params[0];
            String locality = params[1];
            PlacesClient placesClient = new PlacesClient();
            places = placesClient.forwardGeocode(locality, apikey);
        } catch (Exception e) {
        	Logger.error(TAG, e.getMessage());
        }
        // Returns null when any step throws; the error is logged.
        return places;
      }
    
    public void start(Dictionary parameters) {
		try {
			// Running tasks are skipped; executing a finished task throws IllegalStateException,
			// which is only logged.
			switch (this.getStatus()) {
			case FINISHED:
			case PENDING:
				String apikey = (String) parameters.get("apikey");
				String locality = (String) parameters.get("locality");
				this.execute(new String[]{apikey, locality});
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
		PlacesList result = fetchPlaces((String[]) params);
		return result;
	}
    
    /**
     * Delivers only when the list, its results and the listener are all set; a listener exception
     * is logged instead of propagating.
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
