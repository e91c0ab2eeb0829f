package com.torberio.locator.requests;

import android.os.AsyncTask;

import com.torberio.locator.places.PhotoListener;
import com.torberio.locator.places.PhotoTask;

import java.util.List;

/**
 * Keeps up to 20 detail requests in a ring of slots.
 */
public class DetailsRequestQueue extends PhotoTask {
	private int currentIndex;
	private DetailsRequestQueue tasks[] = new DetailsRequestQueue[20];

	public int nextIndex() {
		// Only reduces the index modulo 20; it never moves the index forward.
		currentIndex %= 20;
		return currentIndex;
	}


	public
	void runDetailsRequest(List photoFeeds, PhotoListener listener) {
		DetailsRequestQueue detailsRequest = tasks[currentIndex];

		// bounded retry while the current task is running
		int i = 20;

		// Since nextIndex does not advance, this loop tries the same slot at most 20 times before
		// replacing it.
		while (detailsRequest != null && detailsRequest.getStatus() == AsyncTask.Status.RUNNING) {
			i -= 1;

			if (i <= 0) {
				break;
			}

			nextIndex();
		}

		detailsRequest = new DetailsRequestQueue();
		detailsRequest.startFetch(photoFeeds);
		detailsRequest.addListener(listener);
		tasks[currentIndex] = detailsRequest;
	}

}
