/*
 * Sends gestures from one SlideToConfirm to the owning PreviewFragment, picking the action by the
 * slider's view id. Finishing and confirming a slide run the same action: QR scan, add, reverse,
 * or the save dialog. Only the QR slider is reset on cancel; progress, start and reset do nothing.
 */
package com.torberio.pocketGulliver;

import com.torberio.UI.SlideListener;
import com.torberio.UI.SlideToConfirm;
import com.torberio.resolution.R;

class SlideConfirmListener implements SlideListener {
	final PreviewFragment owner;
	private final SlideToConfirm slider;

	SlideConfirmListener(PreviewFragment owner, SlideToConfirm s) {
		this.owner = owner;
		slider = s;
	}

	@Override
	public void onProgress(float threashold) {

	}

	@Override
	public void onStopped() {

	}

	@Override
	public void onTimeout() {
		// Any other id, such as btnOK or btnCanel, gets no action.
		switch (slider.getId()) {
		case R.id.btnQR:
			owner.onQRClick(slider);
			break;
		case R.id.btnAdd:
			owner.handleButton(slider);
			break;
		case R.id.btnReverse:
			owner.reverseRoute(slider);
			break;
		case R.id.btnSave:
			owner.showSaveDialog(slider);
			break;
		}

	}

	@Override
	public void onSlideConfirmed() {
		switch (slider.getId()) {
		case R.id.btnQR:

			owner.onQRClick(slider);
			break;
		case R.id.btnAdd:

			owner.handleButton(slider);
			break;
		case R.id.btnReverse:

			owner.reverseRoute(slider);
			break;
		case R.id.btnSave:

			owner.showSaveDialog(slider);
			break;
		}

	}

	@Override
	public void onCancel() {
		switch (slider.getId()) {
		case R.id.btnQR:
			slider.resetSlider();
			break;
		}

	}

	@Override
	public void onReset() {
		switch (slider.getId()) {

		}

	}
}
