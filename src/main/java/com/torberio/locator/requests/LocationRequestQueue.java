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

        // Steps through the slots to one whose request is not running; after 20 tries the slot
        // reached is replaced even if that request is still running.
        while (locationRequest != null && locationRequest.getStatus() == AsyncTask.Status.RUNNING) {
            i -= 1;

            if (i <= 0) {
                break;
            }

            locationRequest = tasks[nextIndex()];

        }
        locationRequest = new LocationRequestQueue();
        locationRequest.search(location, radius, language);
        // The listener is set after search() has started.
        locationRequest.listener = listener;
        tasks[currentIndex] = locationRequest;
    }

    public int nextIndex() {
        // Moves the index to the next slot of the ring of 20.
        currentIndex = (currentIndex + 1) % 20;
        return currentIndex;
    }

}
