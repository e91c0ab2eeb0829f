package com.torberio.locator.requests;

import android.location.Location;
import android.os.AsyncTask;

import com.torberio.locator.places.PlacesListener;
import com.torberio.locator.places.PlacesRequest;

/**
 * Keeps up to 20 place searches in a ring of slots.
 */
public class LocationRequestQueue extends PlacesRequest {
    private int currentIndex;
    private LocationRequestQueue tasks[] = new LocationRequestQueue[20];

    public void runLocationRequest(Location location, double radius, String language, PlacesListener listener) {
        LocationRequestQueue locationRequest = tasks[currentIndex];

        // bounded retry while the current task is running
        int i = 20;

        // The index never advances, so a running request in this slot is checked up to 20 times
        // and then replaced.
        while (locationRequest != null && locationRequest.getStatus() == AsyncTask.Status.RUNNING) {
            i -= 1;

            if (i <= 0) {
                break;
            }

            nextIndex();

        }
        locationRequest = new LocationRequestQueue();
        locationRequest.search(location, radius, language);
        // The listener is set after search() has started.
        locationRequest.listener = listener;
        tasks[currentIndex] = locationRequest;
    }

    public int nextIndex() {
        // Keeps the index in the range 0 to 19 but never increments it.
        currentIndex %= 20;
        return currentIndex;
    }

}
