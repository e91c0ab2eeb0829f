package Lanrodor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberio.locator.mapbox.framework.util.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
	protected static String logTag = DatabaseHelper.class.getSimpleName(); // Tag, damit die Herkunft der Log-Nachrichten klar ist
	protected static int databaseVersion = 1;
	protected static String errorMessage = "";
	/**
	 * Static, so it is shared by every helper and set to true by any construction.
	 */
	protected static boolean opened = false;
	protected static boolean initialized = false;
	protected boolean enabled = true;
	protected int connectionCount = 0; // keeps track of the reference count
	protected Context appContext;

	protected DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, databaseVersion);
		appContext = context;
		opened = true;
	}

	@Override
	public synchronized void close() {
		connectionCount--;
		Logger.info("Database connections suspended", String.valueOf(connectionCount));
		if (connectionCount <= 0) {
			super.close();
			// Resetting to 0 keeps surplus close calls from leaving the count negative, so the
			// next onOpen counts from 1.
			connectionCount = 0;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public synchronized void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		connectionCount++;

		Logger.info("Database open: ", String.valueOf(connectionCount));

		// Schaltet Foreign-Key Constraint ein
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(	SQLiteDatabase db, 
				int oldVersion,
				int newVersion) {
	}
}
