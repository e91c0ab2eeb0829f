/*
 * Runs a place-details lookup off the main thread and hands the result to registered listeners.
 * startFetch passes the place list to execute, doInBackground calls fetchDetails with a time-based
 * key, and onPostExecute forwards the list to notifyListeners. A failed lookup yields null, and
 * then no listener is called.
 */
package com.torberio.locator.places;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class DetailsTask extends AsyncTask {
	
	private List listeners = new ArrayList();

	/**
	 * Only the first argument is read. Any exception from the lookup is printed and turns the
	 * result into null.
	 */
	protected List fetchDetails(List... params) {
		
		List<PlaceDetails> results = null;
		
		List places = (List) params[0]; 
		PlacesApi mPlacesApi = new PlacesApi();
		
		try {
			 results = mPlacesApi.fetchDetails(places, PlacesApi.getTimeBasedKey()); 
		}
		catch (Exception e) {
			e.printStackTrace();
		}
				
		return results;
	}
	
	public void addListener(DetailsListener listener) {
		listeners.add(listener);
	}
	
	protected void notifyListeners(List result) {
		if(result != null) {
			for (Object listener : listeners) {
				((DetailsListener)listener).onDetailsLoaded(result);	
			}
		}
	}
	
	public void startFetch(List places) {
		// An AsyncTask runs only once, so each instance can start a single fetch. Listeners must
		// be added before the task finishes.
		this.execute(new List[]{places});
	}
	
	
	@Override
	protected Object doInBackground(Object... params) {
		return fetchDetails((List[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyListeners((List) result);
	}
}
