/*
 * Callback for the phases of a touch gesture, as GestureLogger logs them.
 */
package com.torberio.UI;

public interface GestureCallback {
	void onStart();
	void onMove(float deltaX);
	void onCancel();
	void onDone();
	void onClickOnly();
	void onIdle();
}
