/*
 * Holds one place's data, filled in by parsePlaces or by the long constructor, and can be
 * serialized. Coordinates live in geometry.location. The private latitude and longitude fields are
 * copies that their getters refresh. photo carries the reference that PhotoTask later uses to load
 * an image.
 */
package com.torberio.locator.places;

import java.io.Serializable;
import java.util.List;

public class Place implements Serializable {

	private static final long serialVersionUID = 8297199948639234457L;
	private int keyId;

	public String formatted_address;

	public String formatted_phone_number;
	
	public String icon;
	
	public String placeid;
	
	public String name;
	
	public Geometry geometry;
	
	public String vicinity;
	
	private double longitude;
	private double latitude;
	
	public Photo photo;
	
	/**
	 * The location starts at 0,0 until the parser writes the real coordinates into it.
	 */
	public Place () {
		geometry = new Geometry();
	}
	
	/**
	 * The photo gets zero width and height, and the location is built from the float coordinates
	 * widened to double.
	 */
	public Place(
			String placeid, 
			String name, 
			String reference, 
			String icon, 
			String vicinity,
			String formatted_address,
			String formatted_phone_number,
			String formatted_url,
			String website,
			String types,
			String photo_reference, 
			float lat, 
			float lng,
			int keyId) {
		
		photo = new Photo(photo_reference, 0, 0);
		this.name = name;
		this.icon = icon;
		this.vicinity = vicinity;
		this.formatted_address = formatted_address;
		this.formatted_phone_number = formatted_phone_number;

		this.latitude = lat;
		this.longitude = lng;
		
		geometry = new Geometry();
		geometry.location = new Location(this.latitude, this.longitude);
		
		this.keyId = keyId;
		this.placeid=placeid;
		
	}

	
	/**
	 * Copies the coordinate from geometry.location into the private field before returning it, so
	 * the field follows any later update the parser makes to the location.
	 */
	public Double getLongitude() {
		this.longitude = this.geometry.location.lng;
		return longitude;
	}
	
	public Double getLatitude() {
		this.latitude = this.geometry.location.lat;
		return latitude;
	}
		
	public String getFormattedAddress() {
		return this.formatted_address;
	}

	
	public String getFormattedPhoneNumber() {
		return this.formatted_phone_number;
	}

	public String getPlaceId(){
		return this.placeid;
	}
	
	public String getName() {
		return name;
	}
	
	public String getVicinity() {
		return vicinity;
	}
	
	public String getIcon() {
		return icon;
	}
	
	/**
	 * Returns null when the place has no photo, which makes PhotoTask skip the request for that
	 * place.
	 */
	public String getPhotoReference() {
		return photo == null ? null : photo.photo_reference;
	}
	
	@Override
	public String toString() {
		return name + " - " + placeid;
	}
	
	
	public int getKeyId() {
		return keyId;
	}

	/**
	 * Mirrors the nested geometry object of a search result and starts at 0,0.
	 */
	public class Geometry implements Serializable {

		private static final long serialVersionUID = -8655918044417178657L;
		
		public Location location;
		
		public Geometry() {
			location = new Location(0.0, 0.0);
		}
		
	}

	public class Location implements Serializable {

		private static final long serialVersionUID = 8323516744497785626L;
		
		public double lat;
		
		public double lng;
		
		public Location (Double lat, Double lng) {
			this.lat = lat;
			this.lng = lng;
		}
		
	}

	/**
	 * Static, so it can be built without a Place instance. parsePlaces stores only the first photo
	 * of a result here.
	 */
	public static class Photo implements Serializable {
		
		private static final long serialVersionUID = -3837294527455220661L;

		public String photo_reference;
		
		public int height;
		public int width;
		
		public List html_attributions;
		
		public Photo(String photo_reference, int width, int height) {
			this.photo_reference = photo_reference;
			this.width = width;
			this.height = height;
		}
	}
}
