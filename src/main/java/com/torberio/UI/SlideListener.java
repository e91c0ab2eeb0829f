/*
 * Callback for a SlideToConfirm: progress while dragging, the release, a confirmed slide, a slide
 * held at the end until the timeout, a cancelled (short) slide and the reset that follows it.
 */
package com.torberio.UI;

public interface SlideListener {
	void onSlideConfirmed();
	void onReset();
	void onProgress(float percentage);
	void onCancel();
	void onTimeout();
	void onStopped();
}
