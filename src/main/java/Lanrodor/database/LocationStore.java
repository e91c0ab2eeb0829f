/*
 * Reads and writes the UTOPIA.db tables through the shared UtopiaDatabaseHelper from getInstance.
 * RecentLocation holds the recent-location list, User the user id, and Maintenance the trace
 * level, language and a saved user id. Updates of Maintenance and User target row _id 1, and their
 * reads take the first row. Most methods open a database from the helper, run one query or a short
 * series of statements, and close it before returning. setUserId and loadSavedUserId switch
 * between test ids and the saved real id.
 */
package Lanrodor.database;

import Lanrodor.res.IntegerIds;
import Lanrodor.res.StringIds;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.framework.util.Logger.LEVEL;
import com.torberio.locator.mapbox.generic.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class LocationStore extends UtopiaDatabaseHelper {

	private static String TAG = LocationStore.class.getSimpleName();

	/**
	 * Filled by getUserId, setUserId and loadSavedUserId; while the mock payment resource is 1 it
	 * is overwritten with the test id on each getUserId call.
	 */
	private static String cachedUserId = null;

	
	public LocationStore() {
		super(App.getContext());
	}
	
	
	/**
	 * Returns at most 8 entries, in sort_order 0 to 7, as kept by addLocation(). Building an
	 * entry with an empty city starts geocoding.
	 */
	public static List getRecentLocations() {
		List<LocationEntry> locations = new ArrayList<LocationEntry>();
		LocationEntry loc = null;

		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getReadableDatabase();

		Cursor cursor = db.rawQuery("select DISTINCT * from 'RecentLocation' ORDER BY sort_order", null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int cCity = cursor.getColumnIndex("city");
				int cLatitude = cursor.getColumnIndex("latitude");
				int cLongitude = cursor.getColumnIndex("longitude");
				int cSortorder = cursor.getColumnIndex("sort_order");
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					loc = new LocationEntry(cursor.getString(cCity), 
							cursor.getDouble(cLatitude), 
							cursor.getDouble(cLongitude), 
							cursor.getInt(cSortorder));
					locations.add(loc);
				}
				cursor.close();
			} else
				Logger.info(TAG + " " + "RecentLocation", " apart of " + db.getPath() + " is empty");
		}
		db.close();
		return (locations);
	} // getRecentLocations
	
	public static void setTraceLevel(LEVEL traceLevel) {
		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getWritableDatabase();
		
		ContentValues update = new ContentValues();
		// Stored as an ordinal that getTraceLevel maps back with LEVEL.values(), so reordering
		// LEVEL changes what stored values mean.
		update.put("tracelevel", traceLevel.ordinal());
			
		db.update("Maintenance", update,"_id = 1", null);
		db.close();
	}

	public static void setLanguage(Locale language) {
		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getWritableDatabase();
		
		ContentValues update = new ContentValues();
		// Stores the country when there is one, else the whole locale string: Locale("de", "DE")
		// stores "DE", Locale("en") stores "en". getLanguage rebuilds it with new Locale(lang), so
		// "DE" comes back as language "de".
		update.put("lang", (language.getCountry().equalsIgnoreCase("")) ? language.toString() : language.getCountry());
			
		db.update("Maintenance", update,"_id = 1", null);
		db.close();
	}

	public static boolean addLocation(LocationEntry loc) {
		boolean success = false;
		
		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getWritableDatabase();

		Logger.debug(TAG, loc.toString());
		/*
		 * move recent entries by one position
		 */
		for (int sort_order = 7; sort_order >= 0; sort_order--) {
			ContentValues update = new ContentValues();
			update.put("sort_order", sort_order + 1);
			db.update("RecentLocation", update, "sort_order = " + sort_order, null);
		}

		/*
		 * creating the new entry
		 */
		ContentValues insertValues = new ContentValues();
		insertValues.put("longitude", loc.getLongitude());
		insertValues.put("latitude", loc.getLatitude());
		insertValues.put("city", loc.getCity());
		insertValues.put("sort_order", 0);
		long rowId = db.insert("RecentLocation", null, insertValues);
		// SQLiteDatabase.insert returns -1 on failure; the existing rows then keep their shifted
		// positions.
		if (-1 == rowId) {
			Logger.error(TAG + ".addLocation()", rowId + " insert does not work");
			db.close();
		} else {
			// A place already in the list is dropped from its old slot, so revisiting it moves it
			// to the front instead of duplicating it; then rows shifted to position 8 are removed,
			// keeping at most eight.
			db.execSQL("DELETE FROM RecentLocation WHERE longitude = " + loc.getLongitude() + " AND latitude = " + 
					loc.getLatitude() + " AND rowid != " + rowId);
			db.execSQL("DELETE FROM RecentLocation WHERE sort_order >= 8");
			db.close();
			success = true;
		}
	
		return (success);
	}
	
	public static String getUserId() {
		String result = null;
		// In mock payment mode the test id is returned without touching the database.
		if (App.getContext().getResources().getInteger(IntegerIds.MOCK_PAYMENT) == 1) {
			cachedUserId = App.getContext().getString(StringIds.TEST_userId);
			result = cachedUserId;
		}
		else {
			if (cachedUserId != null && cachedUserId != "") result = cachedUserId;
			else {
				SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getReadableDatabase();
				Cursor cursor = db.rawQuery("select * from User", null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						int cCol = cursor.getColumnIndex("userid");
						cursor.moveToFirst();
						result = cursor.getString(cCol);
						cursor.close();
					} else {
						Logger.debug(TAG + " " + "User", " is empty");
					}
				}
				db.close();
				// With no stored id, a new one is generated from a random UUID, inserted, and
				// getUserId runs again; the cache is still unset then, so the second call reads
				// the inserted row.
				if (result == null || result == "") {
					insertUserId(UtopiaDatabaseHelper.generateUserId(null));
					result= getUserId();
				}
				Logger.debug(TAG + " User: ", result);
				cachedUserId = result;
			}
		}	

		return (result);
	} // getUserId
	
	public static void setUserId(String userid) {
		// Only the two test ids are accepted; any other value is ignored.
		if (userid.equalsIgnoreCase(App.getContext().getString(StringIds.TEST_userId)) || 
			userid.equalsIgnoreCase(App.getContext().getString(StringIds.TEST_userId1))) {
			// getUserId runs before updateUserId, so the id saved to Maintenance is the one in use
			// before the switch.
			updateSaveUserId(getUserId());
			updateUserId(userid);
			cachedUserId = userid;
		}
	} // setUserId

	/**
	 * Restores Maintenance.saveuserid into User row 1 and the cache, also when it is empty, as in
	 * the default row before setUserId has saved a real id.
	 */
	public static void loadSavedUserId() {
		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from Maintenance", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int cCol = cursor.getColumnIndex("saveuserid");
				cursor.moveToFirst();
				String result = cursor.getString(cCol);
				if (result.equalsIgnoreCase("")) { 
					Logger.debug(TAG, "saveuserid is empty" );
				}				
				cursor.close();
				updateUserId(result);
				cachedUserId = result;
			}
			else { 
				Logger.debug(TAG + " " + "Maintenance", " is empty" );
			}
		}
		
		db.close();
	} // loadSavedUserId
	
	private static void insertUserId(String userid) {
		SQLiteDatabase db2 = UtopiaDatabaseHelper.getInstance(App.getContext()).getWritableDatabase();
		
		ContentValues update = new ContentValues();
		update.put("userid", userid);
		db2.insert("User", null, update);
		db2.close();
	}	
	
	public static Locale getLanguage() {
		Locale locale = Locale.US;
		
		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from Maintenance", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int cCol = cursor.getColumnIndex("lang");
				cursor.moveToFirst();
				String lang = cursor.getString(cCol);
				// A null or empty lang keeps Locale.US; the default row inserted at creation holds
				// "en".
				if (lang != null && !lang.equalsIgnoreCase("")) locale = new Locale(lang);
				cursor.close();
			}
			else { 
				Logger.debug(TAG + " " + "Maintenance", " is empty" );
			}
		}
		
		db.close();
		
		return(locale);
	} // getLanguage
	
	public static LEVEL getTraceLevel() {
		LEVEL result = LEVEL.none;
		
		SQLiteDatabase db = UtopiaDatabaseHelper.getInstance(App.getContext()).getReadableDatabase();
		
		Cursor cursor = db.rawQuery("select * from Maintenance", null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int cCol = cursor.getColumnIndex("tracelevel");
				cursor.moveToFirst();
				int traceLevel = cursor.getInt(cCol);
				// Stored values outside the ordinals of none to all leave the result at none.
				if (traceLevel >= LEVEL.none.ordinal() && traceLevel <= LEVEL.all.ordinal()) result = LEVEL.values()[traceLevel] ;
				cursor.close();
			}
			else { 
				Logger.debug(TAG + " " + "Maintenance", " is empty");
			}
		}
		
		db.close();
		
		return(result);
	} // getTraceLevel

	private static void updateUserId(String userid) {
		SQLiteDatabase db2 = UtopiaDatabaseHelper.getInstance(App.getContext()).getWritableDatabase();
		
		ContentValues update = new ContentValues();
		update.put("userid", userid);
			
		db2.update("User", update,"_id = 1", null);
		db2.close();
	}	

	private static void updateSaveUserId(String userId) {
		// Test ids are never written here, so switching from one test id to the other keeps the
		// real id saved earlier.
		if (!userId.equalsIgnoreCase(App.getContext().getString(StringIds.TEST_userId)) && !userId.equalsIgnoreCase(App.getContext().getString(StringIds.TEST_userId1))) {
			SQLiteDatabase db2 = UtopiaDatabaseHelper.getInstance(App.getContext()).getWritableDatabase();
		
			ContentValues update = new ContentValues();
			update.put("saveuserid", userId);
			
			db2.update("Maintenance", update,"_id = 1", null);
			db2.close();
		}
	}
}
