/*
 * Keeps one shared SQLite helper for the routes database file at schema version 2 and reports
 * whether the stored file fits that version. Construction opens the database once, which runs the
 * create, upgrade or downgrade callback as needed. Those callbacks set the compatible flag and may
 * throw. Only an open that does not throw lets construction reach the point where ready is set.
 * onCreate builds the routes, route_points and route_points_backlog tables.
 */
package Lanrodor.routing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.pocketGulliver.RouteDatabaseHelper;
import com.torberio.resolution.R;

public class RouteDatabase extends RouteDatabaseHelper implements Lanrodor.database.EditableRouteDatabase {

	/**
	 * Synchronized so concurrent first calls build only one instance, which keeps the application
	 * context rather than the caller's.
	 */
	public static synchronized RouteDatabase getInstance(Context context) {		
		if (instance == null) {
			instance = new RouteDatabase(context.getApplicationContext());
		}
		return (RouteDatabase) instance;
	}
	
	protected RouteDatabase(Context context) {
		super(context, 2, "RRFGM.db");
		version = 2;
		databaseName = "RRFGM.db";
		SQLiteDatabase mDataBase = null;

		try {			
		    // If this open fails, for example through the exception onDowngrade throws, the
		    // constructor returns before ready is set.
		    mDataBase = getReadableDatabase();
		 } catch (SQLiteException sqle) {
			 Log.w("DataBaseUtility", sqle.getMessage());
			 this.close();
			 return;
		 }
		
		if (mDataBase != null) {
				if (mDataBase != null) {
					if (mDataBase.isOpen()) {
						// A file whose stored version differs from 2 is only logged here; the flag
						// is still set true.
						if (mDataBase.getVersion() != version)
						{
							String reason = context.getString(R.string.dbIncompatible);
							Logger.info(reason, "It has to be atleast V" + String.valueOf(version));	
							compatible = true;
						}
					}
				}
			mDataBase.close();
		} 
		context.getDatabasePath(databaseName);
		// Reached only after the open has returned or yielded no database.
		ready = true;
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		// Cleared while the tables are built; the constructor sets it again once the open returns.
		ready = false;
		// Several statements in one string, executed one by one
		String[] sqlStrings =  ( 	"CREATE TABLE IF NOT EXISTS routes " +
				    				"(_id INTEGER PRIMARY KEY," +
				    				"name TEXT);" +
									"CREATE TABLE IF NOT EXISTS route_points " +
									"(_id INTEGER PRIMARY KEY," + 
									"line1 TEXT," + 
									"line2 TEXT," + 
									"location BLOB UNIQUE," + 
									"longitude FLOAT," + 
									"latitude FLOAT," + 
									"route_ID INTEGER, " +
									"sort_order INTEGER);" +
									"CREATE TABLE IF NOT EXISTS route_points_backlog " +
				    				"(_id INTEGER PRIMARY KEY," + 
									"line1 TEXT," + 
									"line2 TEXT," + 
									"location BLOB UNIQUE," + 
									"longitude FLOAT," + 
									"latitude FLOAT," + 
									"route_ID INTEGER, " +
				    				"sort_order INTEGER);" ).split(";");
										
		// The string ends with ';', and split drops trailing empty pieces, so exactly three CREATE
		// statements run.
		for (String sql : sqlStrings) db.execSQL(sql);
	}

	@Override
	public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		// With version 2, a newVersion of 2 or more marks the file incompatible and throws; a
		// newVersion of 1 keeps compatible true.
		Integer i = Integer.valueOf(newVersion);
		if (i.intValue() >= version)
		{
			String reason = context.getString(R.string.dbIncompatible);
			Logger.info(reason, "It has to be below than V" + String.valueOf(version));	
			compatible = false;
			// Closing while the database opens is not allowed; the constructor closes the helper
			// when the open fails.
			throw new SQLiteException(reason);
		}
		else 
		{
			Log.i("onDowngrade preserves V", String.valueOf(oldVersion));
			compatible = true;
		}
			
				
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An oldVersion of 3 marks the file incompatible but, unlike onDowngrade, does not throw.
		Integer i = Integer.valueOf(oldVersion);
		// An upgrade starts below version 2 and keeps the stored routes; only an old version
		// above 2 counts as incompatible.
		if (i.intValue() > version)
		{
			String reason = context.getString(R.string.dbIncompatible);
			Logger.info(reason, "It has to be higher than V" + String.valueOf(version));	
			compatible = false;
		}
		else 
		{
			Log.i("onUpgrade preserves V", String.valueOf(oldVersion));
			compatible = true;
		}
	}
	
}
