/*
 * Handler callback that passes every message to the slider's onHandlerMessage, ignores its
 * contents, and returns true so the Handler does nothing further with it.
 */
package com.torberio.UI;

import android.os.Handler;
import android.os.Message;

class SlideHandlerCallback implements Handler.Callback {
	final SlideToConfirm slider;
	
	SlideHandlerCallback(SlideToConfirm slider) {
		this.slider= slider;
	}

	@Override
	public boolean handleMessage(Message msg) {
		slider.onHandlerMessage();
		return true;
	}
}
