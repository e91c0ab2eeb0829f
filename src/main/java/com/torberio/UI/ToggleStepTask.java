/*
 * Runnable that switches the owner's step label to "STEP #2" if it is "STEP #1" and to "STEP #1"
 * otherwise, then shows the new label as the slider's engage text.
 */
package com.torberio.UI;

class ToggleStepTask  implements Runnable {
	final StepHolder owner;
	private final SlideToConfirm confirm;
	
	ToggleStepTask(StepHolder owner, SlideToConfirm confirm) {
		this.owner= owner;
		this.confirm= confirm;
	}
	
	@Override
	public void run() {
		if (owner.step.label.equals("STEP #1"))
			owner.step.label= "STEP #2";
		else owner.step.label= "STEP #1";
		confirm.setEngageText(owner.step.label);
	}
}
