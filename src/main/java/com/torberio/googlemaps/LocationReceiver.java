package com.torberio.googlemaps;

import android.location.Location;

/**
 * if it comes to receiving the current network or phone location, receive from a
 * service-client
 */
public interface LocationReceiver {

	/** notify the user of a new received location **/
	void receiveLocation(Location location);

}
