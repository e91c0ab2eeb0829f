/*
 * Runs a place search around a stored location in the background and passes the list to one
 * listener. search stores the location and starts the task with the radius. doInBackground calls
 * fetchPlaces, and onPostExecute hands the result to handleResult, which notifies the listener and
 * logs the status.
 */
package com.torberio.locator.places;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

public class PlacesRequest extends AsyncTask {

	public static String referenceKey = "reference";
	public static String nameKey = "name";
	public static String vicinityKey = "vicinity";

	/**
	 * Must be set before a search returns a list, because handleResult calls it without a null
	 * check.
	 */
	public PlacesListener listener = null;
	private Location location = null;

	/**
	 * Reads the location set by search, and a radius of zero or less becomes 10. Any exception is
	 * printed and yields null, which handleResult ignores.
	 */
	protected PlacesList fetchPlaces(Double... params) {

		PlacesList results = null;

		try {
			PlacesApi mPlacesApi = new PlacesApi();

			double radius = 10;
			if (params[0] > 0)
				radius = params[0];

			results = mPlacesApi.textSearch(this.location.getLatitude(),
					this.location.getLongitude(), radius, PlacesApi.getTimeBasedKey());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	/**
	 * A PENDING task starts here and a RUNNING one is left alone. For a FINISHED task, execute
	 * throws IllegalStateException, which is logged, so each instance searches only once.
	 */
	public void search(Location location, double radius, String type) {
		this.location = location;

		try {
			switch (this.getStatus()) {
			case PENDING:
			case FINISHED:
				this.execute(new Double[]{radius});
				break;
			default:
				break;
			}
		} catch (IllegalStateException e) {

			if (e != null)
				Log.i("PlacesRequest", e.getMessage());
		}
	}

	/**
	 * The listener is called for any status as long as a list came back, so it may receive an
	 * empty list along with ZERO_RESULTS or an error status.
	 */
	protected void handleResult(PlacesList results) {
		if (results != null) {
			if (results.results != null) {
				listener.onPlacesLoaded(results);
			}

			if (results.status != null) {
				String status = results.status;
				if (status.equals("OK")) {
					Log.i("PlacesRequest", "Successfully got places.");
				} else if (status.equals("ZERO_RESULTS")) {
					Log.d("PlacesRequest",
							"Sorry no places found. Try to change the types of places");
				} else if (status.equals("UNKNOWN_ERROR")) {
					Log.e("PlacesRequest", "Sorry unknown error occured.");
				} else if (status.equals("OVER_QUERY_LIMIT")) {
					Log.e("PlacesRequest",
							"Sorry query limit to google places is reached");
				} else if (status.equals("REQUEST_DENIED")) {
					Log.e("PlacesRequest",
							"Sorry error occured. Request is denied");
				} else if (status.equals("INVALID_REQUEST")) {
					Log.e("PlacesRequest",
							"Sorry error occured. Invalid Request");
				} else {
					Log.e("PlacesRequest", "Sorry error occured.");
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchPlaces((Double[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((PlacesList) result);
	}
}
