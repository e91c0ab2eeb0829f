/*
 * Holds one recent location: coordinates, sort position, city and an optional price. An empty city
 * makes setCity hand a Location built from the coordinates to LocationGeocoder.requestByLocation,
 * with this entry as PlacesCallback. onPlacesReceived then does one of two things. It either takes
 * the first place's name as the city, saves the entry through LocationStore.addLocation and calls
 * the listener's onResult. Or, for a nameless place, it reads a payment amount, which setPrice
 * passes on through forward.
 */
package Lanrodor.database;

import Lanrodor.geocoding.LocationGeocoder;
import Lanrodor.pluscode.AmountSource;

import android.location.Location;

import com.torberio.locator.mapbox.PLACES.Payment;
import com.torberio.locator.places.Place;
import com.torberio.locator.mapbox.PLACES.PlacesCallback;
import com.torberio.locator.places.PlacesList;
import com.torberio.locator.mapbox.framework.util.Logger;

import java.util.Locale;

public class LocationEntry implements  ResultCallback, AmountSource, PlacesCallback {
	// Member variables
	private Double latitude, longitude;
	private int sortOrder;
	private String city = "";
	private Double price;
	private ResultCallback listener;
	private final String addressKey = "address";
	private final String TAG = LocationEntry.class.getSimpleName();
	// Member variables
	private LocationGeocoder geocoder = null;
	private Location location = null;

	public LocationEntry(String city, double latitude, double longitude, int sortOrder) {
		setLatitude(Double.valueOf(latitude));
		setLongitude(Double.valueOf(longitude));
		setSortOrder(sortOrder);
		setCity(city);
	}

	@Override
	public Double getAmount() {
		// Null until setPrice has run.
		return(price);
	}

	public String getCity() {
		return (city);
	}

	public Double getLatitude() {
		return (latitude);
	}

	public Double getLongitude() {
		return longitude;
	}

	@Override
	public void onPlacesReceived(PlacesList places) {
		if (places != null) {
			if (places.results.size() > 0) {
				Place place = (Place) places.results.get(0);
				city = place.getName();
				// A null or empty name treats the first place as a Payment; only a positive
				// ongoing amount is stored, and setPrice forwards it to the listener.
				if (city == null || city == "") {
					Payment payment = (Payment)place;
					if (payment.ongoing.getValue() > 0) {
						setPrice(payment.ongoing.getValue());
					}
				}
				else if (!city.isEmpty()) {
					Logger.debug(TAG, city);
					// Saving happens after the city is resolved, so the stored row carries the
					// place name.
					LocationStore.addLocation(this);
					if (listener != null) listener.onResult(this);
				}
			}
			else Logger.debug(TAG, places.status);
		}
	}
	
	@Override
	public void onResult(LocationEntry entry) {
		// nothing by intention
	}

	public void setCity(String currentCity) {
		// An empty city, also one read from the database, triggers geocoding, and a null city is
		// stored as is. Latitude and longitude must be set before this call.
		if ("".equals(currentCity)) {
			geocoder = new LocationGeocoder();
			location = new Location(currentCity);
			location.setLatitude(getLatitude());
			location.setLongitude(getLongitude());
			geocoder.requestByLocation(location, addressKey, this);
		}
		else city = currentCity;
	}

	public void setLatitude(Double currentLatitude) {
		latitude = currentLatitude;
	}

	public void setLongitude(Double currentLongitude) {
		longitude = currentLongitude;
	}

	public void setPrice(Double amount) {
		this.price = amount;
		forward(this);
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public void forward(AmountSource source) {
		// The listener must also implement AmountSource, or this cast throws ClassCastException.
		if (listener != null) ((AmountSource) listener).forward(source);
	}
	
	@Override
	public String toString() {
		// %8.5f pads to eight characters and trim drops the padding, while Locale.US keeps a dot
		// separator; 8.5 gives "8.50000", so a result reads like "8.50000 47.12000".
		String latstring = String.format(Locale.US,"%8.5f",getLatitude()).trim();
		String lonstring = String.format(Locale.US,"%8.5f",getLongitude()).trim();
		return(latstring + " " + lonstring);
	}
	
}
