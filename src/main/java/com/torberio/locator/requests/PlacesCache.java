/*
 * Holds the known places as a set kept in step with the place table. The single instance loads
 * every stored row at construction. PlacesLocator adds the places found by searches and calls
 * persistPlaces. That inserts each place with no stored neighbour within the relevant distance,
 * queues inserted places that lack a phone number on the heartbeat list, and tells new-item
 * listeners which places were inserted. Detail results later write phone numbers back by Google
 * id. Nearest-place and within-distance queries run over the in-memory set.
 */
package com.torberio.locator.requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.googlemaps.RecentLocationCache;
import com.torberio.locator.places.Place;
import com.torberio.locator.places.PlaceDetails;
import com.torberio.locator.places.PlacePhoto;
import com.torberio.pocketGulliver.App;
import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PlacesCache extends HashSet<Place> {
	private static final String TAG = PlacesCache.class.getSimpleName();
	private static final long serialVersionUID = 3168849871198220218L;
	private static String TABLE_NAME = "GooglePlacesMapLink";
	private DatabaseHelper repo = null;
	/**
	 * Compared with Location.distanceTo results, so both distances act as metres.
	 */
	private final double RELEVANT_DISTANCE;
	private final double LOCATOR_DISTANCE;
	private final RecentLocationCache mRecentLocationCache;
	/**
	 * Places inserted with no phone number. getPlacesHeartbeat returns this list itself, not a
	 * copy.
	 */
	private ArrayList m_placesHeartbeat = new ArrayList();
	private List PlacesCacheNewItemAppereanceListeners = null;
	private static PlacesCache instance;

	public PlacesCache(Context c) {
		RELEVANT_DISTANCE = (App.getContext().getResources().getInteger(R.integer.RELEVANT_DISTANCE));
		LOCATOR_DISTANCE = (App.getContext().getResources().getInteger(R.integer.LOCATOR_DISTANCE));
		mRecentLocationCache = RecentLocationCache.getInstance(App.getContext());
		PlacesCacheNewItemAppereanceListeners = new ArrayList();

		repo = DatabaseHelper.getInstance(c);
		// Stored places are loaded only when sqlite_master lists the place table.
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			Cursor c1 = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TABLE_NAME + "'", null);
			if (c1 != null) {
				if (c1.getCount() > 0) {
					c1.close();
					addAll(loadPlaces(db));
					Log.e(TAG, "persistent places count " + (new Integer(this.size())).toString());
					c1.close();
					repo.close();
				}
				else {
					Log.e(TAG, "connection to the CNG db is not possible");
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first place whose Google id equals googleId, or null.
	 */
	private Place findPlaceByGoogleId(String googleId) {
		Iterator<Place> it = this.iterator();
		Place p = null;
		while (it.hasNext()) {
			Place p1 = it.next();
			if (p1.getPlaceId().equals(googleId)) {
				p = p1;
				break;
			}
		}
		return p;
	}

	public static synchronized PlacesCache getInstance(Context c) {
		if (instance == null) {
			instance = new PlacesCache(c);
		}
		return instance;
	}

	/**
	 * Builds one Place per row, with _id as its key id and X and Y read as floats. An empty table
	 * gives an empty list.
	 */
	private ArrayList loadPlaces(SQLiteDatabase db) {

		ArrayList places = new ArrayList();
		Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);
		if (c != null && c.getCount() > 0) {

			int nGoogleId = c.getColumnIndex("GoogleId");
			int nName = c.getColumnIndex("Name");
			int nreference = c.getColumnIndex("Reference");
			int nicon = c.getColumnIndex("Icon");
			int nvicinity = c.getColumnIndex("Vicinity");
			int naddress = c.getColumnIndex("Address");
			int nPhoneNumber = c.getColumnIndex("PhoneNumber");
			int nOpen_now = c.getColumnIndex("Open_now");
			int nOpening_hours = c.getColumnIndex("Opening_hours");
			int nICC = c.getColumnIndex("Photo_reference");
			int nx = c.getColumnIndex("X");
			int ny = c.getColumnIndex("Y");
			int localid = c.getColumnIndex("_id");
			String iccName = "";
			c.moveToFirst();
			while (!c.isAfterLast()) {
				places.add(new Place(c.getString(nGoogleId), c.getString(nName), c.getString(nreference), c.getString(nicon),
						c.getString(nvicinity), c.getString(naddress), c.getString(nPhoneNumber), c.getString(nOpen_now), c.getString(nOpening_hours),
						iccName, c.getString(nICC), c.getFloat(nx), c.getFloat(ny), c.getInt(localid)));
				c.moveToNext();
			}
			c.close();
			return places;
		}

		return places;
	}

	/**
	 * Writes the place's phone number into its db row.
	 */
	private void updatePhoneNumber(Place p) {
		SQLiteDatabase db = repo.getWritableDatabase();
		if (db != null) {
			ContentValues cv = new ContentValues();
			cv.put("PhoneNumber", p.getFormattedPhoneNumber());
			try {
				// Matches the row by the place's Google id; a place fresh from the service has no
				// local key id yet.
				db.update(TABLE_NAME, cv, "GoogleId=?", new String[] { p.getPlaceId() });
			} catch (SQLiteConstraintException e) {
				Log.i(TAG, "place already known and throws integrity exception");
			} finally {
				// Releases the connection opened above whether or not the update throws.
				repo.close();
			}
			Log.i(TAG, "place already known and being updated id " + p.getKeyId());
		}
	}

	/**
	 * Returns true as soon as any place in places lies strictly closer than RELEVANT_DISTANCE; an
	 * empty list gives false. With a distance of 100, a place 99.5 m away counts as nearby and one
	 * at 100 m does not.
	 */
	private boolean hasNearbyPlace(ArrayList places, Place p) {
		Location sl1 = new Location("b");
		sl1.setLongitude(p.getLongitude());
		sl1.setLatitude(p.getLatitude());

		boolean has = false;
		for (Place s : (ArrayList<Place>) places) {
			Location sl2 = new Location("a");
			sl2.setLongitude(s.getLongitude());
			sl2.setLatitude(s.getLatitude());
			float dist = sl2.distanceTo(sl1);
			if (dist < RELEVANT_DISTANCE) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * Called with the inserted places even when none were inserted, so listeners can receive an
	 * empty list.
	 */
	private void notifyNewItemListeners(List places) {
		for (NewPlacesListener listener : (List<NewPlacesListener>) PlacesCacheNewItemAppereanceListeners) {
			listener.onPlacesAppeared(places);
		}
	}

	/**
	 * Returns the Place that is nearest, or null if no place is cached
	 */
	private Place findClosestPlace(LatLng target) {
		// Sorts the whole set by distance to target and keeps only the first element.
		Location targetLocation = new Location("asked");
		targetLocation.setLatitude(target.latitude);
		targetLocation.setLongitude(target.longitude);

		Place closest = null;
		DistanceComparator distanceComparator = new DistanceComparator(this, targetLocation);
		// An empty set gives an empty array; the size check then leaves closest null.
		Place[] allPlaces = super.toArray(new Place[this.size()]);
		if (this.size() > 0) {
			Arrays.sort(allPlaces, distanceComparator);
			closest = allPlaces[0];
		}
		return closest;
	}

	/**
	 * A place is inserted only if no stored place lies within RELEVANT_DISTANCE of it and neither its
	 * latitude nor its longitude is zero.
	 */
	private ArrayList persistNewPlaces() {
		// Candidates are checked against the rows read here before any insert, not against places
		// inserted in the same pass. A cached place that is already stored lies 0 m from its own
		// row, so it is skipped.
		SQLiteDatabase db = repo.getWritableDatabase();
		ArrayList added = new ArrayList();
		if (db != null) {
			ArrayList places = loadPlaces(db);
			Iterator<Place> it = this.iterator();

			while (it.hasNext()) {
				ContentValues cv = new ContentValues();
				Place place = it.next();
				if (hasNearbyPlace(places, place) == false) {
					cv.put("GoogleId", place.getPlaceId());
					cv.put("Name", place.getName());
					cv.put("Icon", place.getIcon());
					cv.put("Vicinity", place.getVicinity());
					cv.put("Address", place.getFormattedAddress());
					cv.put("PhoneNumber", place.getFormattedPhoneNumber());
					cv.put("Photo_reference", place.getPhotoReference());

					if ((place.getLatitude() != 0) && (place.getLongitude() != 0)) {
						if (place.getFormattedPhoneNumber() == "") {
							m_placesHeartbeat.add(place);
						}
						// X stores latitude and Y stores longitude. Both columns are UNIQUE, so a
						// second place with the same latitude makes insertOrThrow throw, and the
						// place is only logged.
						cv.put("X", place.getLatitude());
						cv.put("Y", place.getLongitude());

						try {
							db.insertOrThrow(TABLE_NAME, null, cv);
							added.add(place);
						} catch (SQLiteConstraintException e) {
							Log.i(TABLE_NAME, "place already known");
						}
					}
				}
			}

			repo.close();
			Log.i(TAG, "places made persistent " + (new Integer(added.size())).toString());
			// Listeners are told only after the connection is released, and only about the places
			// actually inserted.
			notifyNewItemListeners(added);
		}

		return added;
	}

	/**
	 * getClosestPlace and getNearestPlace both return findClosestPlace's result.
	 */
	public Place getClosestPlace(LatLng lc) {
		Place place = findClosestPlace(lc);
		return place;
	}

	public Place findPlaceForPhoto(PlacePhoto pl) {
		Iterator<Place> it = this.iterator();
		Place p = null;
		while (it.hasNext()) {
			Place p1 = it.next();
			// Photo references are compared by their text.
			if (TextUtils.equals(p1.getPhotoReference(), pl.getReference())) {
				p = p1;
				break;
			}
		}
		return p;
	}

	/**
	 * Returns the live heartbeat list, so changes made by the caller alter the cache's own list.
	 */
	public ArrayList getPlacesHeartbeat() {
		return m_placesHeartbeat;
	}

	public void addNewItemListener(NewPlacesListener listener) {
		PlacesCacheNewItemAppereanceListeners.add(listener);
	}

	/**
	 * For each detail result, finds the cached place by Google id, sets its phone number from
	 * getDetails and writes that to its row. Results with no cached place are skipped.
	 */
	public void applyPhoneNumbers(List detailed) {
		{
			for (PlaceDetails pl : (List<PlaceDetails>) detailed) {
				Place p = this.findPlaceByGoogleId(pl.getPlaceId());
				if (p != null) {
					p.formatted_phone_number = pl.getDetails();
					updatePhoneNumber(p);
				}
			}
		}
	}

	/**
	 * True when any non-null cached place lies strictly closer than distance metres to
	 * currentLocation. An empty cache gives false.
	 */
	public boolean hasPlaceWithin(Location currentLocation, double distance, String language) {
		boolean has = false;
		for (Place s : (Iterable<Place>) this) {
			if (s == null) {
				continue;
			}
			Location sl = new Location("a");
			sl.setLongitude(s.getLongitude());
			sl.setLatitude(s.getLatitude());
			float dist = sl.distanceTo(currentLocation);
			if (dist < distance) {
				has = true;
				break;
			}
		}
		return has;
	}

	public Place getNearestPlace(LatLng geo) {
		Place nearestPlace = findClosestPlace(geo);
		return nearestPlace;
	}

	/**
	 * Discards the list of inserted places; listeners receive it through notifyNewItemListeners.
	 */
	public void persistPlaces() {
		persistNewPlaces();
	}
}
