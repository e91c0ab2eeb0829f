package com.torberio.pocketGulliver;

/**
 * Notified when routes are added, updated, deleted (by spinner position) or handed out by name.
 */
public interface RouteChangeListener {
	void onRouteAdded(int mode);

	void onRouteUpdated(int mode);

	void onRouteDeleted(int position);

	void onRouteReturned(String route);
}
