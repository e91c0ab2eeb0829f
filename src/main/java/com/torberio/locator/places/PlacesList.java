/*
 * Result of a place search: the service status, "OK" by default, and the Place objects collected
 * across all pages.
 */
package com.torberio.locator.places;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlacesList implements Serializable {
	
	private static final long serialVersionUID = 2239881180020146506L;

	public String status = "OK";

	public List results = new ArrayList();
}
