/*
 * Pairs a place id with the phone number fetched for it, plus a flag that fetchDetails checks
 * before keeping the entry.
 */
package com.torberio.locator.places;

public class PlaceDetails {
	
	/**
	 * hasDetails stays false unless the check below sets it. toString returns the stored number.
	 */
	public PlaceDetails(String placeid, String phoneResponds){
		this.setPlaceId(placeid);
		this.setDetails(phoneResponds);
		
		if (phoneResponds!="")
			this.setHasDetails(true);
	}
	
	private String details = "";
	
	private String placeId = "";
	
	private boolean hasDetails = false;
	
	
	public void setDetails(String details) {
		this.details = details;
	}
	
	public void setHasDetails(boolean hasDetails) {
		this.hasDetails = hasDetails;
	}
	
	public boolean hasDetails() {
		return hasDetails;
	}
	
	public String getDetails() {
		return this.details;
	}

	public void setPlaceId(String details) {
		this.placeId = details;
	}
	
	public String getPlaceId() {
		return this.placeId;
	}
	
	@Override
	public String toString() {
		return getDetails();
	}
}
