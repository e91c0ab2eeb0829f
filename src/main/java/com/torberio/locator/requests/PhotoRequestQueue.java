package com.torberio.locator.requests;

import android.os.AsyncTask;

import com.torberio.locator.places.PhotoListener;
import com.torberio.locator.places.PhotoTask;

import java.util.List;

/**
 * Keeps up to 20 photo requests in a ring of slots.
 */
public class PhotoRequestQueue extends PhotoTask {
	private int currentIndex;
	private PhotoRequestQueue tasks[] = new PhotoRequestQueue[20];

	public int nextIndex() {
		// Moves the index to the next slot of the ring of 20.
		currentIndex = (currentIndex + 1) % 20;
		return currentIndex;
	}


	public
	void runPhotoRequest(List photoFeeds, PhotoListener listener) {
		PhotoRequestQueue photoRequest = tasks[currentIndex];

		// bounded retry while the current task is running
		int i = 20;

		// Steps through the slots to one whose request is not running; after 20 tries the slot
		// reached is replaced even if that request is still running.
		while (photoRequest != null && photoRequest.getStatus() == AsyncTask.Status.RUNNING) {
			i -= 1;

			if (i <= 0) {
				break;
			}

			photoRequest = tasks[nextIndex()];
		}

		photoRequest = new PhotoRequestQueue();
		photoRequest.startFetch(photoFeeds);
		photoRequest.addListener(listener);
		tasks[currentIndex] = photoRequest;
	}

}
