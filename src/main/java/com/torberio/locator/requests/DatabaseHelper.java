/*
 * Keeps one SQLite helper for the places database, whose schema holds a photos table and a table
 * of place rows. getInstance builds it once from the application context. The constructor opens
 * the database once, logs a stored version other than 1, closes it again and sets databaseReady.
 * onOpen and close share a count of open connections, so the underlying database is closed only
 * when that count falls to zero. Callers open with getWritableDatabase and finish with close.
 */
package com.torberio.locator.requests;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "places.db";;
	private static final int DATABASE_VERSION = 1;
	/**
	 * Holds two statements joined by semicolons. onCreate splits on ';' to run them one at a time,
	 * so no statement may hold a semicolon inside a literal.
	 */
	private static String SCHEMA = "CREATE TABLE IF NOT EXISTS photos (_id INTEGER PRIMARY KEY, PlacePhotoBLOB BLOB, Photo_reference TEXT UNIQUE);"
			+ "CREATE TABLE IF NOT EXISTS GooglePlacesMapLink (_id INTEGER PRIMARY KEY, GoogleId TEXT, Name TEXT, Reference TEXT, Icon TEXT, Vicinity TEXT, Address TEXT, PhoneNumber TEXT, Open_now TEXT, Opening_hours TEXT, IndexPhotos TEXT, Photo_reference TEXT, X REAL UNIQUE, Y REAL UNIQUE);";
	/**
	 * Becomes true at the end of the constructor, and false on every close and at the start of
	 * onCreate.
	 */
	public static boolean databaseReady = false;

	private static boolean schemaCreated = false;

	/**
	 * Raised by onOpen and lowered by close; it is set back to 0 once the database is really
	 * closed.
	 */
	private int connectionCount;
	private static DatabaseHelper instance;

	/**
	 * Opens the database once to check its version.
	 */
	private DatabaseHelper(Context context) {
		// The helper is opened at version 1, so a stored database at another version goes through
		// onUpgrade or onDowngrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		connectionCount = 0;
		SQLiteDatabase dp;

		try {
			// Creates the file and runs onCreate when it is absent; onOpen raises the count to 1,
			// and the close below brings it back to 0.
			dp = this.getReadableDatabase();
		} catch (SQLiteException e) {
			// If opening fails, the helper is closed and the constructor returns without setting
			// databaseReady.
			Log.w("DataBaseUtility", e.getMessage());
			this.close();
			return;
		}
		if (dp != null) {
			if (dp != null && dp.isOpen()) {
				if (dp.getVersion() != 1) {
					Log.i("Incompatible version detected.", "It has to be V1.00");
				}
			}
			this.close();
		}
		context.getDatabasePath(DATABASE_NAME);

		databaseReady = true;
	}

	/**
	 * Synchronized so that concurrent first calls build a single helper; it keeps the application
	 * context rather than the caller's.
	 */
	public static synchronized DatabaseHelper getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseHelper(c.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Counts down the open connections and closes the database when none is
	 * left
	 */
	@Override
	public synchronized void close() {
		connectionCount--;
		databaseReady = false;
		Log.i("Database connections suspended", String.valueOf(connectionCount));

		// With two open connections, one close leaves the database open at count 1. A close at
		// count 0 goes to -1, closes the database and is reset to 0.
		if (connectionCount <= 0) {
			super.close();
			connectionCount = 0;
		}
	}

	/**
	 * Creates the tables of the schema
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		databaseReady = false;

		String badbSchema = SCHEMA;

		// split drops trailing empty strings, so the final semicolon adds no empty command and
		// exactly two statements run.
		String[] splittedcommands = badbSchema.split(";");
		for (String s : splittedcommands) {
			db.execSQL(s);
		}
		schemaCreated = true;
	}

	/**
	 * Only version 1 is accepted; any other target version closes the helper
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Integer.valueOf(...) != 1 unboxes the value, so the test is a numeric comparison.
		if (Integer.valueOf(newVersion) != 1) {
			Log.i("Incompatible version detected.", "It has to be V1.00");
			this.close();
		} else {
			Log.i("onDowngrade preserves V", String.valueOf(oldVersion));
		}
	}

	@Override
	public synchronized void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		connectionCount++;
		Log.i("Database connections grow", String.valueOf(connectionCount));

		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/**
	 * Only logs whether the old version is the supported one
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Makes no schema change in either branch; it only logs.
		if (Integer.valueOf(oldVersion) != 1) {
			Log.i("Incompatible version detected.", "It has to be V1.00");
		} else {
			Log.i("onUpgrade preserves V", String.valueOf(oldVersion));
		}
	}

}
