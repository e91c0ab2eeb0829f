package com.torberio.locator.places;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Background task that loads one photo per place and passes the list to the listeners on the UI
 * thread.
 */
public class PhotoTask extends AsyncTask {

	private List listeners = new ArrayList();

	protected List fetchPhotos(List... params) {

		List<PlacePhoto> placePhotoList = new ArrayList<PlacePhoto>();

		List<Place> places = params[0];
		PlacePhoto placePhoto;
		PlacesApi mPlacesApi = new PlacesApi();

		// The result list keeps the input order; a place with no photo reference, or whose photo
		// could not be loaded, gets a null entry.
		for (Place place : places) {
			placePhoto = null;
			// Tries up to three times to get a photo for a place that has a reference
			for (int tries = 3; placePhoto == null && tries > 0; tries--) {
				try {
					String reference = place.getPhotoReference();
					
					if (reference != null) {
						
						placePhoto = mPlacesApi.getPlacePhoto(
								reference, PlacesApi.getTimeBasedKey());
						Thread.sleep(10000);
						
						
					} else {
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			placePhotoList.add(placePhoto);
		}

		return placePhotoList;
	}

	public void addListener(PhotoListener listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners are not notified when the result is null.
	 */
	protected void notifyListeners(List result) {
		if (result != null) {
			for (Object listener : listeners) {
				((PhotoListener) listener).onPhotosLoaded(result);
			}
		}
	}

	public void startFetch(List places) {
		this.execute(new List[]{places});
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchPhotos((List[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyListeners((List) result);
	}

}
