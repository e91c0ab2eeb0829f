/*
 * Callback for the two animation phases a TimedFadeView reports.
 */
package com.torberio.UI;

public interface PhaseListener {
	void onPhaseOne(ViewAnimationBase v);
	void onPhaseTwo(ViewAnimationBase v);
}
