/*
 * Starts a payment task for an amount source and records it in a 20-slot array, after checking
 * whether the task already in the current slot is still running. Each new task carries the API key
 * read from app resources and the caller's callback.
 */
package com.torberio.locator.mapbox.PLACES;

import com.torberio.locator.mapbox.generic.App;

import java.util.Hashtable;

import Lanrodor.pluscode.AmountSource;
import Lanrodor.res.StringIds;

public class PaymentRequestQueue extends PaymentTask {
	private PaymentRequestQueue[] tasks = new PaymentRequestQueue[20];
	private int taskIndex;
	final String apiKey = App.getContext().getString(StringIds.GENERAL_API_KEY1);

	public int nextIndex() {
		// Keeps the index within 0 to 19 but does not move it forward.
		return taskIndex = taskIndex % 20;
	}
	
	public void enqueue(AmountSource source, PaymentCallback callback) {
		PaymentRequestQueue current_task = tasks[taskIndex];
		int count = 0;
		while (current_task != null) {
			if (current_task.getStatus() == Status.RUNNING) {
				if ( count >= 20 ) {
					break;
				}
				nextIndex();
				count++;
			} else {
				break;
			}
		}
		PaymentTask task = new PaymentRequestQueue();
		Hashtable parameters = new Hashtable();
		parameters.put("apikey", apiKey);
		task.start(source, parameters);
		task.listener = callback;
		tasks[taskIndex] = (PaymentRequestQueue) task;
	}
}
