/*
 * Loads the route chosen in the spinner into the owning PreviewFragment's stage grid.
 */
package com.torberio.pocketGulliver;

import android.view.View;
import android.widget.AdapterView;

import com.torberio.dragdrop.DraggableSpinner;

class RouteSpinnerListener implements AdapterView.OnItemSelectedListener {
	final PreviewFragment owner;

	RouteSpinnerListener(PreviewFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// A hold on the grid was meant for the route shown before.
		owner.stageGrid.hovering = false;
		String selectedRoute = parent.toString();
		String[] places = ((Route) owner.routes.get(position)).getKeys();
		if (places != null) {
			Route newRoute = new Route(selectedRoute, places, ((Route) owner.routes.get(position)).getId(), owner.dbHelper);
			if (MultiTurnBase.supportsGooglePlaces) {
				// The spinner's listener field is set to that same fragment in onCreateViewHook.
				PreviewFragment pf = (PreviewFragment) ((DraggableSpinner) parent).listener;
				pf.currentRoute = newRoute;
				pf.currentRoute.delegate = pf;
			}
			owner.loadRoute(newRoute);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		// No route is left, so the grid shows no stages and holds nothing.
		owner.stageGrid.hovering = false;
		owner.stageAdapter = null;
		owner.stageGrid.setAdapter(null);
	}
}
