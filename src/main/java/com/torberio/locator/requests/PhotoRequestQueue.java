package com.torberio.locator.requests;

import android.os.AsyncTask;

import com.torberio.locator.places.DetailsListener;
import com.torberio.locator.places.DetailsTask;

import java.util.List;

/**
 * Keeps up to 20 photo requests in a ring of slots.
 */
public class PhotoRequestQueue extends DetailsTask {
	private int currentIndex;
	private PhotoRequestQueue tasks[] = new PhotoRequestQueue[20];

	public int nextIndex() {
		// Only reduces the index modulo 20; it never moves the index forward.
		currentIndex %= 20;
		return currentIndex;
	}


	public
	void runPhotoRequest(List photoFeeds, DetailsListener listener) {
		PhotoRequestQueue photoRequest = tasks[currentIndex];

		// bounded retry while the current task is running
		int i = 20;

		// Checks the same slot repeatedly; after 20 tries it is replaced even if that request is
		// still running.
		while (photoRequest != null && photoRequest.getStatus() == AsyncTask.Status.RUNNING) {
			i -= 1;

			if (i <= 0) {
				break;
			}

			nextIndex();
		}

		photoRequest = new PhotoRequestQueue();
		photoRequest.startFetch(photoFeeds);
		photoRequest.addListener(listener);
		tasks[currentIndex] = photoRequest;
	}

}
