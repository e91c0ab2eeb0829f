/*
 * Holds the step whose label ToggleStepTask switches between "STEP #1" and "STEP #2".
 */
package com.torberio.UI;

class StepHolder {
	static class Step {
		String label= "STEP #1";
	}

	final Step step= new Step();
}
