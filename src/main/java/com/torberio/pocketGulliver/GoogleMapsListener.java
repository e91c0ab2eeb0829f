/*
 * Dialog button handler that passes a Google Maps Export to NavigationChooser's listener, doing
 * nothing while it is null.
 */
package com.torberio.pocketGulliver;

import android.content.DialogInterface;

class GoogleMapsListener 
implements DialogInterface.OnClickListener{

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(NavigationChooser.listener != null)
			NavigationChooser.listener.onExport(new Export(App.getContext(), Export.Navigation.GoogleMaps));
	}
}
