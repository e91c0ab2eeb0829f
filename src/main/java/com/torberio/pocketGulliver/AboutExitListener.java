/*
 * Dialog click handler that finishes the About activity, then ends the whole process with status
 * zero.
 */
package com.torberio.pocketGulliver;

import android.content.DialogInterface;

class AboutExitListener implements DialogInterface.OnClickListener {
	final About about;

	AboutExitListener(About activity){
		about = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		about.finish();
		System.exit(0);
	}
}
