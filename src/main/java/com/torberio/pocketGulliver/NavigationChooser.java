/*
 * Shows an alert dialog that offers three navigation targets, each button handled by its own
 * listener class, which builds an Export and hands it to the static listener. Callers must set
 * listener before the user taps, or the tap does nothing.
 */
package com.torberio.pocketGulliver;

import android.app.AlertDialog;

import com.torberio.resolution.R;

public class NavigationChooser implements ExportListener {
	/**
	 * Read by all three button handlers when a button is tapped.
	 */
	public static ExportListener listener = null;
	static public void showDialog() {
		AlertDialog.Builder alert_box = new AlertDialog.Builder(App.getContext());
		alert_box.setIcon(android.R.drawable.ic_menu_save);
		alert_box.setTitle(R.string.NavSystetmChooserTitle);
		alert_box.setMessage(R.string.NavSystetmChooserMessage);
		
		alert_box.setNeutralButton(R.string.NavSystetmChooserNeutral,   new WazeListener());
		alert_box.setPositiveButton(R.string.NavSystetmChooserYes,   new HereWeGoListener());
		alert_box.setNegativeButton(R.string.NavSystetmChooserNo,   new GoogleMapsListener());
		alert_box.show();
	}

	@Override
	public void onExport(Export result) {		
	}
	
}
