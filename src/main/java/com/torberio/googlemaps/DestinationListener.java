package com.torberio.googlemaps;

import Lanrodor.route.RoutePoint;

/**
 * Told about the destination of the navigation
 */
public interface DestinationListener {

	public void onDestinationChosen(String destiny, int style);

	public void onDestinationChanged(String destiny, int style);

	/** the stage to navigate to, at its index */
	public void onNavigateThere(RoutePoint routePoint, int index);
}
