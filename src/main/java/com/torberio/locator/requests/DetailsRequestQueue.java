package com.torberio.locator.requests;

import android.os.AsyncTask;

import com.torberio.locator.places.DetailsListener;
import com.torberio.locator.places.DetailsTask;

import java.util.List;

/**
 * Keeps up to 20 detail requests in a ring of slots.
 */
public class DetailsRequestQueue extends DetailsTask {
	private int currentIndex;
	private DetailsRequestQueue tasks[] = new DetailsRequestQueue[20];

	public int nextIndex() {
		// Moves the index to the next slot of the ring of 20.
		currentIndex = (currentIndex + 1) % 20;
		return currentIndex;
	}


	public
	void runDetailsRequest(List places, DetailsListener listener) {
		DetailsRequestQueue detailsRequest = tasks[currentIndex];

		// bounded retry while the current task is running
		int i = 20;

		// Steps through the slots to one whose request is not running; after 20 tries the slot
		// reached is replaced even if that request is still running.
		while (detailsRequest != null && detailsRequest.getStatus() == AsyncTask.Status.RUNNING) {
			i -= 1;

			if (i <= 0) {
				break;
			}

			detailsRequest = tasks[nextIndex()];
		}

		detailsRequest = new DetailsRequestQueue();
		detailsRequest.startFetch(places);
		detailsRequest.addListener(listener);
		tasks[currentIndex] = detailsRequest;
	}

}
