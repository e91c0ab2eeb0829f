package com.torberio.pocketGulliver;

/**
 * Receives the routing table once the places of a route are resolved.
 */
public interface RoutingTableListener {
	void onRoutingTableLoaded(RoutingTable table);
}
