/*
 * Saves routes after the user confirms the save dialog.
 */
package com.torberio.pocketGulliver;

import android.content.DialogInterface;

import com.torberio.resolution.R;

class SaveDialogListener implements android.content.DialogInterface.OnClickListener {
	final PreviewFragment owner;

	SaveDialogListener(PreviewFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (owner.routeSpinner.getCount() > 0) {
			String routeName = owner.routeSpinner.toString() == null ? owner.getResources().getString(R.string.newRoute)
					: owner.routeSpinner.toString();
			owner.routeAdapter.routes.renameRouteInRepo(owner.dbHelper, routeName, owner.stageAdapter.getRoute().getId());
		} else
			owner.routeAdapter.routes.refreshRepo(owner.dbHelper);
	}
}
