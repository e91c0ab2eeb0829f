package com.torberio.googlemaps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Database which is used to persist recent locations.
 * 
 * Use: connect the database directly when an entry is created somewhere
 *      connect WRITABLE the database for persisting the current location
 */
public class LocationDatabase extends SQLiteOpenHelper {
	public static boolean ready = false;

	private static boolean created = false;

	// singleton instance
	private static LocationDatabase instance;
	/**
	 * Split on ';' in onCreate, so statements must not contain semicolons in literals.
	 */
	private static String createTableSql = "CREATE TABLE IF NOT EXISTS RecentLocation (_id INTEGER PRIMARY KEY, Timestamp DATETIME DEFAULT CURRENT_TIMESTAMP, longitude REAL, latitude REAL, UNIQUE (longitude, latitude));";

	/**
	 * number of open connections from the apk to the database engine.
	 */
	private int openCount = 0;

	/**
	 * keep connection-pool-instance
	 * 
	 * @param context
	 *            context from the calling client
	 * @return the instance
	 */
	public static synchronized LocationDatabase getInstance(Context context) {
		if (instance == null)
			instance = new LocationDatabase(context.getApplicationContext()); // the
																				// context

		return instance;
	}

	/**
	 * 
	 * @param context
	 *            context from the calling client
	 */
	private LocationDatabase(Context context) {
		// Version 1; a different stored version triggers onUpgrade or onDowngrade.
		super(context, "location.db", null, 1);

		SQLiteDatabase db = null;
		try {
			// Opening here runs onCreate on first install, which sets created.
			db = getReadableDatabase();
		} catch (SQLiteException e) {
			Log.w("DataBaseUtility", e.getMessage());
			this.close();
			return;
		}

		if (db != null) {
			if (db != null && db.isOpen() && db.getVersion() != 1)
				Log.i("Incompatible version detected.", "It has to be V1.00");

			db.close();
		}

		context.getDatabasePath("location.db");
		LocationDatabase.ready = true;
	}

	/**
	 * dbCreated: true if the database has been created, false other.
	 * 
	 * @return
	 */
	public boolean isCreated() {
		return LocationDatabase.created;
	}

	/**
	 * decreases the usage of the connection-pool
	 */
	@Override
	public synchronized void close() {
		this.openCount--;
		Log.i("Database connections suspended", String.valueOf(this.openCount));

		// Extra close calls clamp the count back to zero instead of letting it go negative.
		if (this.openCount <= 0) {
			super.close();
			this.openCount = 0;
		}
	}

	/**
	 * creates the tables from the SQL script
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ready is cleared during table creation and set again by the constructor.
		LocationDatabase.ready = false;
		String[] SQLrequest = createTableSql.split(";");
		for (String sqlcmd : SQLrequest) {
			db.execSQL(sqlcmd);
		}
		created = true;
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion == 1)// minimal version
			Log.i("onDowngrade preserves V", String.valueOf(oldVersion));
		else {
			Log.i("Incompatible version detected.", "It has to be V1.00");

			this.close();
		}
	}

	@Override
	public synchronized void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		this.openCount++;
		Log.i("Database connections grow", String.valueOf(this.openCount));

		if (!db.isReadOnly())
			db.execSQL("PRAGMA foreign_keys=ON;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion == 1)// minimal version
			Log.i("onUpgrade preserves V", String.valueOf(oldVersion));
		else {
			Log.i("Incompatible version detected.", "It has to be V1.00");
		}
	}
}
