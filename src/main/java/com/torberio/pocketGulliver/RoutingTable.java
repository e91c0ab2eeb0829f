/*
 * Maps Route keys to place coordinates in insertion order; lookup returns the value of the first
 * route whose name equals the point exactly, or null.
 */
package com.torberio.pocketGulliver;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class RoutingTable extends LinkedHashMap {
	private static final long serialVersionUID = -1682067181555320068L;

	public PlaceCoordinates findCoordinates(String point) {
		if(point == null || point == "")
			return null;
		
		Iterator it = keySet().iterator();
		while(it.hasNext()){
			Route r = (Route) it.next();
			if(point.equals(r.getName()))
				return (PlaceCoordinates) get(r);
		}
		return null;
	}
}
