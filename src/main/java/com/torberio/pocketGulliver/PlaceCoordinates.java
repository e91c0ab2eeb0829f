package com.torberio.pocketGulliver;

import com.torberio.locator.places.Place;

import java.util.LinkedHashMap;
import java.util.Iterator;

/**
 * Places mapped to their indices, in the order they were put, under a name.
 */
public class PlaceCoordinates extends LinkedHashMap
{
	private static final long serialVersionUID = 7352058104726760785L;
	private String _name = null; 
	
	/**
	 * @return the place stored with the given index.
	 */
	public Place getPlaceAt(int index) 
	{
		Place places[] = new Place[keySet().size()];
    	Iterator it = values().iterator();
    	Iterator itKey = keySet().iterator();
    	PlaceIndex curIndex = new PlaceIndex(null, -1);
    	// The walk stops once the index is reached, so only entries met up to that point are
    	// filled into the array.
    	while (it.hasNext() && itKey.hasNext() && curIndex.getIndex() != index) 
    	{
    		curIndex = (PlaceIndex)it.next();
    		// Keys are places and values are PlaceIndex objects, so each place is stored in the
    		// array slot given by its index.
    		places[curIndex.getIndex()] = (Place)itKey.next();
    	}
    	// If the index is never found, there is no place with that index.
    	return curIndex.getIndex() == index ? places[index] : null;
	}
	
	/**
	 * @return itself with adjusted property  
	 */
	public PlaceCoordinates setName(String name)
	{ 
		_name = name;
		return this;		
	}
	
	public String getName()
	{ return _name; }	
}
