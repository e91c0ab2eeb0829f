/*
 * Dialog click handler that sends the About activity back, whichever button was pressed.
 */
package com.torberio.pocketGulliver;

import android.content.DialogInterface;

class AboutGoBackListener implements DialogInterface.OnClickListener {
	final About about;

	AboutGoBackListener(About activity){
		about = activity;
	}

	/**
	 * Goes back from About.
	 */
	public void onClick(DialogInterface dialog, int which) {
		about.onBackPressed();
	}
}
