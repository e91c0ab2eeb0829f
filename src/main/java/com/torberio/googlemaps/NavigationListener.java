package com.torberio.googlemaps;

import Lanrodor.route.RoutePoint;

/**
 * Takes back a stage chosen on a stage page, together with its index
 */
public interface NavigationListener extends NavigateThereListener {

	public void showRoutePoint(RoutePoint routePoint, int index);
}
