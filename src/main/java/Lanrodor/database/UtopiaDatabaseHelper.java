/*
 * Provides the single helper for UTOPIA.db at schema version 1. getInstance builds it once from
 * the application context and only then reads the salt resource. The constructor opens a readable
 * database so that a new file gets its tables from onCreate, logs a version mismatch, closes it
 * again and sets ready. generateUserId depends on that salt, so getInstance must have run before
 * it. Upgrades only log, and a downgrade to a version other than 1 also closes the helper.
 */
package Lanrodor.database;

import Lanrodor.res.IntegerIds;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.framework.util.Logger.LEVEL;

import java.util.UUID;

public class UtopiaDatabaseHelper extends DatabaseHelper {
	private static int salt = 0;
	private static String schemaSql =
			"CREATE TABLE IF NOT EXISTS RecentLocation (" +
					"_id INTEGER PRIMARY KEY" +
					", timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
					", longitude FLOAT" +
					", latitude FLOAT" +
					", city TEXT" +
					", sort_order INTEGER" +
					");" +
					
				"CREATE TABLE IF NOT EXISTS RecentGPX (" +
					"_id INTEGER PRIMARY KEY" +
					", timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
					", uri TEXT" +
					", sort_order INTEGER" +
					");" +
					
				"CREATE TABLE IF NOT EXISTS User (" +
					"_id INTEGER PRIMARY KEY" +
					", timestamp DATETIME DEFAULT CURRENT_TIMESTAMP" +
					", userid TEXT" +
					");" +
					
				"CREATE TABLE IF NOT EXISTS Maintenance (" +
					 "_id INTEGER PRIMARY KEY" +
					 ", saveuserid TEXT" +
					 ", tracelevel INTEGER" +
					 ", lang TEXT" +
					 ");";
	public static boolean ready = false;
	private static boolean created = false;	
	private static UtopiaDatabaseHelper instance;
	
	protected UtopiaDatabaseHelper(Context context) {
		super(context, "UTOPIA.db");

		SQLiteDatabase mDatabase = null;

		try {
			mDatabase = getReadableDatabase();
		} catch (SQLiteException e) {
			Logger.warn("DataBaseUtility", e.getMessage());
			// The counted close drops connectionCount from 0 to -1, closes the helper and resets
			// the count to 0; ready stays false.
			close();
			return;
		}

		if (mDatabase != null) {

			if (mDatabase != null && mDatabase.isOpen() && mDatabase.getVersion() != 1) {
				Logger.info("Incompatible version detected.", "It has to be V" + databaseVersion);
			}
			mDatabase.close();
		}

		context.getDatabasePath("UTOPIA.db");

		// Initialisation has successfully executed
		ready = true;

	}

	public static synchronized UtopiaDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UtopiaDatabaseHelper(context.getApplicationContext());
			salt = context.getResources().getInteger(IntegerIds.salt);
		}
		return instance;
	}
	
	public static String generateUserId(String modififiedUUID) {
		String localUserId = modififiedUUID;
		
		if (localUserId != null) { 
			/*
			 * localUserId already existing; check salt for it 
			 */
		}
		else {
			localUserId = UUID.randomUUID().toString().toUpperCase();
		}
		
		String result = "";
		int sum = 0;
		// Adds character codes one by one, and at a multiple of salt the prefix so far is
		// returned. Once the sum passes salt without being a multiple, the current character is
		// lowered by the remainder and the shortened string is processed again. With salt 100,
		// "AB" gives 65, then 131 with remainder 31, so "A" plus char 35 ("A#") is retried and
		// returns at sum 100.
		for (int i = 0; i < localUserId.length(); i++) {
			char ch = localUserId.charAt(i);
			result = result + ch;
			sum = sum + ch;
			int rest = sum % salt;
			if (rest == 0) { 
				Logger.debug(logTag, result);
				break; 
			}
			else {
				if (sum > salt) {
					String result1 = generateUserId(result.substring(0, i) + (char)(ch-((char)rest)));
					result = result1;
					break;
				}
			}
		}
		
		return(result);
	}
	
	private void insertDefaultMaintenance(SQLiteDatabase db) {
		ContentValues insertValues = new ContentValues();
		insertValues.put("saveuserid", "");
		insertValues.put("tracelevel", LEVEL.none.ordinal());
		insertValues.put("lang", "en");
		db.insert("Maintenance", null,insertValues);
	}
	
	@Override
	public synchronized void close() {
		super.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		ready = false;
		// split drops the empty piece after the final semicolon, so only the four CREATE
		// statements run; a semicolon inside a statement would split it.
		for (String statement : schemaSql.split(";")) {
			db.execSQL(statement);
		}
		// Being the first row of a new table, it gets _id 1, the row that LocationStore's updates
		// target.
		insertDefaultMaintenance(db);
		created = true;
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (Integer.valueOf(newVersion) != 1) {
			Logger.info(logTag, "Incompatible version detected. Need to be V" + databaseVersion);
			close();
		} else {
			Logger.info("onDowngrade preserves V", String.valueOf(oldVersion));
		}
	}

	@Override
	public synchronized void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(	SQLiteDatabase db, 
							int oldVersion, 
							int newVersion) {
		if (Integer.valueOf(oldVersion) != 1) {
			Logger.info(logTag, "Incompatible version detected. Need to be V" + databaseVersion);
		} else {
			Logger.info("onUpgrade preserves V", String.valueOf(oldVersion));
		}
	}
}
