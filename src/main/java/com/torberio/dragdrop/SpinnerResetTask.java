package com.torberio.dragdrop;

import android.os.Handler;

/**
 * Posted by a DraggableSpinner after a failed drop; tells the spinner that its reset is done.
 */
public class SpinnerResetTask implements Runnable {
	private final DraggableSpinner spinner;

	public SpinnerResetTask(DraggableSpinner spinner, Handler handler) {
		this.spinner= spinner;
	}

	@Override
	public void run() {
		spinner.onResetDone(spinner.getSelectedItemPosition());
	}
}
