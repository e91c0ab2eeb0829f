package com.torberio.googlemaps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the recent locations in memory and persists them in the database.
 */
public class RecentLocationCache extends ArrayList<LocationContext> {

	/**
	 * One shared cache per process, created lazily by getInstance.
	 */
	private static RecentLocationCache instance;

	private static final long serialVersionUID = 3166749860098330218L;

	private LocationDatabase repo = null;

	private LocationContext mCurrentLocation = null;
	private List<LocationAppearanceListener> locationAppearanceListeners = new ArrayList<LocationAppearanceListener>();

	/**
	 * returns a instance for all the cached locations
	 * 
	 * @param context
	 *            context from the calling client
	 * @return the instance
	 */
	public static synchronized RecentLocationCache getInstance(Context context) {
		if (instance == null)
			instance = new RecentLocationCache(context);

		return instance;
	}

	private static String tableName = "RecentLocation";

	/**
	 * Only loads rows when the RecentLocation table already exists in sqlite_master; otherwise the
	 * list starts empty.
	 */
	public RecentLocationCache(Context context) {
		repo = LocationDatabase.getInstance(context);

		SQLiteDatabase db = repo.getWritableDatabase();

		if (db != null) {
			Cursor c = db.rawQuery(
					"select DISTINCT tbl_name from sqlite_master where tbl_name = '"
							+ tableName + "'", null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.close();
					loadCachedLocations(db);
					c.close();
					repo.close();
				} else
					Log.e("Init", "connection to the CNG db is not possible");
			}
		}
	}

	/**
	 * 
	 * Load Locations which were previously persisted in the database
	 * 
	 * @param db
	 */
	private void loadCachedLocations(SQLiteDatabase db) {
		String fetchSql = "select * from " + tableName;
		Cursor cursor = db.rawQuery(fetchSql, null);

		if (cursor != null && cursor.getCount() > 0) {
			int col_lat = cursor.getColumnIndex("latitude");
			int col_lon = cursor.getColumnIndex("longitude");

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				// The provider is an empty string; only latitude and longitude are restored, read
				// as float, so precision below float is lost.
				Location l = new Location("");
				l.setLatitude(cursor.getFloat(col_lat));
				l.setLongitude(cursor.getFloat(col_lon));

				// isNewLocation is true for an empty list, so the first row is always added;
				// later rows are added only when no cached entry is within
				// RELEVANT_DISTANCE.
				boolean isRelevant = isNewLocation(l);
				if (isRelevant) {
					LocationContext lc = new LocationContext(l, null);
					add(lc);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
	}

	/**
	 * persist the location
	 * 
	 * @param db
	 *            currentLocation the location
	 */
	private void insertLocation(SQLiteDatabase db, LocationContext currentLocation) {
		ContentValues vals = new ContentValues();// map that will be written to
		// db - can be reused
		Parcel data = Parcel.obtain();

		vals.put("longitude", currentLocation.getLongitude());
		vals.put("latitude", currentLocation.getLatitude());

		try {
			// longitude and latitude are UNIQUE together, so a repeated location makes the insert
			// fail; that is logged and ignored.
			db.insert(tableName, null, vals);
		} catch (SQLiteConstraintException constraintException) {
			Log.i(tableName, "location already known");
		}
		data.recycle();

	}

	/**
	 * Distance in meters, as returned by Location.distanceTo.
	 */
	private final double RELEVANT_DISTANCE = 20.0;

	/**
	 * return true if no other cached location lies within a certain distance of
	 * the given location
	 * 
	 * @param location
	 *            the location to be checked
	 * @return true if no other cached location is within RELEVANT_DISTANCE
	 */
	private boolean isNewLocation(Location location) {
		// Returns false on the first other cached entry within RELEVANT_DISTANCE, true if none is
		// or the list is empty; the location itself may already be cached.
		boolean isNew = true;
		Iterator<LocationContext> iter = this.iterator();
		while (iter.hasNext()) {
			Location locationItem = iter.next();
			if (locationItem != location && locationItem.distanceTo(location) <= RELEVANT_DISTANCE)
				return !isNew;
		}
		return isNew;
	}

	/**
	 * persist the location
	 * 
	 * @param locationContext
	 */
	private void saveLocation(LocationContext locationContext) {
		persistLocation(locationContext);
	}

	/**
	 * persist current location
	 * 
	 * @param locationContext
	 */
	private void persistLocation(LocationContext locationContext) {

		SQLiteDatabase db = repo.getWritableDatabase();

		if (db != null) {
			// don't care if already present
			if (isNewLocation(locationContext)) {// locationContext is
													// current location
				insertLocation(db, locationContext);
			}
			repo.close();
		}
	}

	public LocationContext getCurrentLocation() {
		// Falls back to the last cached entry, which is the most recently added one.
		if (mCurrentLocation == null && this.size() > 0)
			mCurrentLocation = this.get(this.size() - 1);
		return mCurrentLocation;
	}

	/**
	 * set the recent location. The new location changes the state, even if the
	 * location is not stored in the database (e.g. no write access)
	 */
	public void setCurrentLocation(LocationContext theNewLocation) {
		// A location with latitude or longitude exactly 0.0 is ignored entirely, including the
		// equator and prime meridian.
		if (theNewLocation != null
				&& (theNewLocation.getLatitude() != 0.0 && theNewLocation
						.getLongitude() != 0.0)) {

			this.mCurrentLocation = theNewLocation;
			// The in-memory state and listeners change even when the database write is skipped or
			// fails.
			add(this.mCurrentLocation);

			this.saveLocation(mCurrentLocation);

			Iterator<LocationAppearanceListener> iter = this.locationAppearanceListeners
					.iterator();
			while (iter.hasNext()) {
				LocationAppearanceListener locationListener = iter.next();
				locationListener.onLocationAppearance(theNewLocation);
			}
		}
	}

	public boolean isDatabaseReady() {
		return repo.isCreated();
	}
}
