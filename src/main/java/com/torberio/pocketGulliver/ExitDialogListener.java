/*
 * Dialog click handler that ends the whole process with status zero, whichever button was pressed.
 */
package com.torberio.pocketGulliver;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final PreviewFragment owner;
	
	ExitDialogListener(PreviewFragment fragment){
		owner = fragment;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		System.exit(0);
	}
}
