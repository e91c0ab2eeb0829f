package com.torberio.pocketGulliver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.locator.requests.PhotosCache;
import com.torberio.locator.requests.PlacesCache;
import com.torberio.locator.requests.PlacesLocator;
import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;

import Lanrodor.route.RoutePoint;

/**
 *  Features data base functions related to multi-turn routes
 */
public class MultiTurnBase extends LinkedHashMap {

	private static final long serialVersionUID = -6498079366462130808L;
	private final static String LOG_TAG = MultiTurnBase.class.getSimpleName(); 
	/**
	 * These flags are read once, when the class loads, so App.getContext() must already be
	 * available at that time.
	 */
	public static final boolean supportsIntelligence = App.getContext().getResources().getInteger(R.integer.SUPPORT_INTELISENCE) > 0; 
	public static final boolean supportsGooglePlaces = App.getContext().getResources().getInteger(R.integer.SUPPORT_GOOGLEPLACES) > 0;
	public static final boolean showsAds = App.getContext().getResources().getInteger(R.integer.ADVERTISEMENTS_ADS) > 0;
	public static final boolean supportsRenaming = App.getContext().getResources().getInteger(R.integer.SUPPORT_RENAMING) > 0;
	public static final boolean supportsRouting = App.getContext().getResources().getInteger(R.integer.SUPPORT_ROUTING) > 0;
	
	/**
	 *  get route id by its name
	 */
	protected static int getRouteId(SQLiteDatabase db, String routeName) {

		int id = 0;

		Cursor data = db.rawQuery(
				"select DISTINCT _id from 'routes' WHERE name = '" + new SqlEscaper(routeName) + "'", null);

		if (data != null) {

			if (data.getCount() > 0) {

				// Only the first row is used; with no match the id stays 0.
				data.moveToNext();
				id = data.getInt(0);

			}

			data.close();

		}

		return id;

	}

	/**
	 *  get location of a point by route id and point name
	 *	@return location of a point specified by its name in a route specified by a route id.
	 */
	public static LatLng getPointLocation(int routeId, SQLiteDatabase db, String pointName) {
		LatLng point = null; 

		// Compares references, not contents, so only the literal empty string is caught here;
		// another empty string still reaches the query.
		if (pointName == null || pointName == "" || db == null)
			return point;

		Cursor data = db.rawQuery(
				"select DISTINCT * from 'route_points' WHERE route_ID = " + routeId + " AND line1 = '" + new SqlEscaper(pointName) + "'",
				null);

		if (data != null && data.getCount() > 0) {

			int latCol = data.getColumnIndex("latitude");
			int lonCol = data.getColumnIndex("longitude");

			data.moveToFirst();
			// When several rows share the name, the last row read gives the returned location.
			while( !data.isAfterLast() ) {
				Double lat = data.getDouble(latCol);
				Double lon = data.getDouble(lonCol);
				point = new LatLng(lat, lon);
				data.moveToNext();
			}


			data.close();

		}
		else
			Log.e(LOG_TAG, "connection to the " + db.getPath() + " is not possible");

		return point;
	}

	/**
	 *  get route name by its id
	 */
	protected static String getRouteName(SQLiteDatabase db, int presetRoute) {

		String routeName = null;

		Cursor c = db.rawQuery(
				"select DISTINCT name from 'routes' WHERE _id = "+presetRoute, null);

		if (c != null) {

			if (c.getCount() > 0) {

				c.moveToNext();
				routeName = c.getString(0);

			}

			c.close();

		}

		return routeName;

	}


	/**
	 * get route points
	 *	@param pointNames  - null when no presets should be added to the field.
	 *	@param routeId - may equal -1 to disable preset field initialization.
	 *	@return null when the arguments do not allow a lookup.
	 */
	public static ArrayList getRoutePoints(SQLiteDatabase db, String[] pointNames, int routeId) {

        ArrayList preset = new ArrayList();
        
        // A missing database, a negative route id or an empty name list returns null rather than
        // an empty list.
        if (pointNames == null || pointNames.length == 0 || db == null || routeId < 0)
        	return null;

		Cursor c = db.rawQuery("select DISTINCT * from 'route_points' WHERE route_ID = " + routeId,
				null);

		if (c != null) {

			if (c.getCount() > 0) {

				int latCol = c.getColumnIndex("latitude");
				int lonCol = c.getColumnIndex("longitude");

				int ttl = pointNames.length;
				c.moveToFirst();
				// At most as many rows as there are names in pointNames are read, so extra stored
				// points are ignored; only the count of pointNames matters, never their text.
				while( !c.isAfterLast() && ttl-- > 0 ) {
					Double lat = c.getDouble(latCol);
					Double lon = c.getDouble(lonCol);
					preset.add(new LatLng(lat, lon));
					c.moveToNext();
				}

				c.close();

			}
			else
				Log.e("route_points", "connection to the " + db.getPath() + " is not possible");
		}
		return preset;
	}

	/**
	 * add points to route, and initialize the point's locations.
	 */
	public static void addPointsToRoute(int routeId, ArrayList pointNames, SQLiteDatabase db) { 
		
        if (routeId < 0) {
			return;
		}
        
        /* when the database is initially created, the sort_order column is not available, so it is left out
         * */
        boolean omitSortOrder = false;
        if( ! columnExists("route_points", "sort_order", db )){
        	omitSortOrder = true;
        }

        try {
        	int i = 0;
            for (Object pointName : pointNames) {
            	// The counter rises for skipped names too, so sort_order keeps the position in
            	// pointNames, for example 3 for the third name even if the second already existed.
            	i++;
                String pN = (String) pointName;
                // A point is only inserted when no point of that name exists in the route, so
                // repeated names in the list are added once.
                if (getPointLocation(routeId, db, pN) == null) {
                    ContentValues values = new ContentValues();
                    values.put("line1", pN);
                    values.put("line2", "www.routeapp.example");
                    values.put("longitude", 0.0);
                    values.put("latitude", 0.0);
                    values.put("route_ID", routeId);
                    if(!omitSortOrder ) {
                        values.put("sort_order", i);
                    }
                    db.insert("route_points", null, values);
                }
            }
        }  catch(SQLiteException e) {
        	Log.e(LOG_TAG, e.getLocalizedMessage());
        }
	}

	/**
	 * caches a given location in the background
	 */
	public static void cacheLocation(Context ctx, RoutePoint point) {
		
		Location loc = new Location("");
		loc.setLatitude(point.latitude);
		loc.setLongitude(point.longitude);
		// Nothing is cached unless Google Places support is switched on in the resources, and a
		// place with a photo already cached at this point is not fetched again.
		if (supportsGooglePlaces) {
			PhotosCache photosCache = PhotosCache.getInstance(ctx);
			if (photosCache.findPlaceAtLocation(loc) == null || !PlacesCache.getInstance(ctx).hasPlaceWithin(loc,
					ctx.getResources().getInteger(R.integer.RELEVANT_DISTANCE), null)) {
				PlacesLocator googleMapsHelper = PlacesLocator.getInstance(ctx, null);
				googleMapsHelper.onLocationChanged(loc);
			}
		}
	}

	/**
	 * renames a point of given name to a given new name in the data base.
	 */
	public static void renamePoint(String newName, String oldName, SQLiteDatabase db) {
		// update database
        ContentValues values = new ContentValues();
        values.put("line1", newName);
        // Renames the point in every route, because the update is filtered by name only.
        db.update("route_points", values, "line1 = '" + new SqlEscaper(oldName) + "'", null);
	}
	
	public static boolean setRouteName(int id, String routeName, SQLiteDatabase db) {
		if (routeName == null || routeName == "") {
			return false;
		}
											
		ContentValues values = new ContentValues();
		values.put("name", routeName);
		
		// Returns true only when at least one row with this id was renamed.
		int num = db.update("routes", values, "_id = "+id, null);
							
		if (num > 0) {
			return true;
		} else {
			return false;
		}
		
	}
	
	public static boolean insertStagePoints(int routeId, String routeName, SQLiteDatabase db, ArrayList points) {		
		String stageName = App.getContext().getString(R.string.newStage);
		try {
			/* when the database is initially created, the sort_order column is not available, 
			 * so it is left out */		
			boolean omitSortOrder = false;
			if( ! columnExists("route_points", "sort_order", db )){
				omitSortOrder = true;
			}
	        ContentValues values;
	        
	        int i = 0;
			for (Object point : points) {
				values = new ContentValues();
				RoutePoint p = (RoutePoint) point;
				i++;
				// Stage names are numbered from 1 in list order, matching the sort_order value
				// written with them.
				values.put("line1", stageName + " " + i);
				values.put("line2", "RRFGM by www.routeapp.example");
				values.put("longitude", p.longitude);
				values.put("latitude", p.latitude);
				values.put("route_ID", routeId);
				
				if(!omitSortOrder ) {
					values.put("sort_order", i);
				}
	
				db.insert("route_points", null, values);
			}
			
			
			return true;
			
		} catch(SQLiteException e) {
			Log.e("Inserting into DB", e.getLocalizedMessage());
			return false;
		}
	}

	/**
	 * copies the points of all existing routes to a backlog table and deletes those routes.
	 */
	protected static boolean backupRoutePoints(SQLiteDatabase db) 
	{		
		try {
			// The route list is appended inside the loop; with no routes it stays "( )", which
			// SQLite rejects, so the backup fails and false is returned.
			String backupSQL = "INSERT INTO route_points_backlog SELECT * FROM route_points WHERE route_ID IN ( "; 
			List<Integer> backedUpRoutes = new ArrayList<Integer>();
			db.execSQL("CREATE TABLE IF NOT EXISTS route_points_backlog (" +
					"_id INTEGER ," +
					"line1 TEXT," +
					"line2 TEXT," +
					"location BLOB," +
					"longitude FLOAT," +
					"latitude FLOAT," +
					"route_ID INTEGER, " +
					"sort_order INTEGER PRIMARY KEY AUTOINCREMENT)");
			// The backlog holds only the latest backup; each call first clears what the previous
			// one stored.
			db.execSQL("DELETE from route_points_backlog");
			
			//collect the ids of all routes, deleting each route once its points are copied
			Cursor secondaryRoutes = db.rawQuery("select * from routes", null);
			if (secondaryRoutes != null) {
				if (secondaryRoutes.getCount() > 0) {
					int counter = 0;
					int idColumn = secondaryRoutes.getColumnIndex("_id");
					secondaryRoutes.moveToFirst();
					
					while(!secondaryRoutes.isAfterLast())
					{
						if (counter > 0) {
							backupSQL += ", ";
						}
						int routeId = secondaryRoutes.getInt(idColumn);
						backupSQL += routeId;
						backedUpRoutes.add(routeId);
						secondaryRoutes.moveToNext();
						counter++;
					}
					secondaryRoutes.close();
				}							
				backupSQL += " )";									
			}			
			
			db.execSQL(backupSQL);			
			for (int routeId : backedUpRoutes)
				deleteRoute(routeId, db);
			
		} catch (SQLiteException e) {
			Log.e("Backlog ", e.getLocalizedMessage());			
			return false;
		}
		
		return true;
	}
	

	public static boolean insertRoute(Route r, SQLiteDatabase db) {
		
		ContentValues values = new ContentValues();
		values.put("name", r.getName());
		
		// Inserting a route first clears every existing route and its points, so only one route
		// stays in the tables afterwards.
		backupRoutePoints(db);
		
		long newid = db.insert("routes", null, values);
		
		if (-1 == newid)
		{
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * updates the coordinates of the point with the given name
	 */
	public static boolean updatePointCoordinates(String pointName, RoutePoint point, SQLiteDatabase db) {
		
		boolean modified = false;
		int rowCount = 0;
		try {
			ContentValues values = new ContentValues();
						
			values.put("longitude", point.longitude);
			values.put("latitude", point.latitude);
			// Every point with this name is moved, in every route, not just the first match.
			rowCount = db.update("route_points", values, "line1 = '" + new SqlEscaper(pointName) + "'", null);
			
		} catch (SQLiteException e) {
			Log.e(LOG_TAG, e.getLocalizedMessage());
		}
		
		if (rowCount != 0) {
			modified = true;
		}		
		
		return modified;
	}
	
	/**
	 * create a route.
	 */
	public static boolean createRoute(String routeName, SQLiteDatabase db, List points) {
		// Creating a route first backs up and removes all existing routes, so the new route is the
		// only one left.
		backupRoutePoints(db);
		
		ContentValues values = new ContentValues();
		values.put("name", routeName);
		
		long newid = db.insert("routes", null, values);
        
		if (-1 != newid) {
	        ContentValues pointValues;

			/* when the database is initially created, the sort_order column is not 
			 * available, so it is left out */		
			boolean omitSortOrder = false;
			if( ! columnExists("route_points", "sort_order", db )){
				omitSortOrder = true;
			}
			int i = 0;
			boolean result = true;
			for (Object point : points) 
			{
				pointValues = new ContentValues();
				String pointName = (String) point;
				i++;
				// The position is appended to each name, so two identical names become distinct,
				// for example "A 1" and "A 2".
				pointValues.put("line1", pointName + " " + i);
				pointValues.put("line2", "www.routeapp.example");
				pointValues.put("longitude", 0);
				pointValues.put("latitude", 0);
				pointValues.put("route_ID", newid);
				
				if(!omitSortOrder ) 
				{
					pointValues.put("sort_order", i);
				}

				// The route row stays even when a point insert fails; the result only reports
				// false.
				if (-1 == db.insert("route_points", null, pointValues)) result = false;
			}
			return result;
		}
			
		return false;
	}
	
	/**
	 * delete a route.
	 */
	public static boolean deleteRoute(int routeId, SQLiteDatabase db) {	
		
		try {		
			String deletePoints = "DELETE FROM route_points WHERE route_ID = " + routeId;			
			db.execSQL(deletePoints);
			
			String deleteRoute = "DELETE FROM routes WHERE _id = " + routeId;			
			db.execSQL(deleteRoute);
			
			//verify that the route was deleted
			Cursor c = db.rawQuery("SELECT _id FROM routes WHERE _id = " + routeId, null);
			
			if (c != null) {
				if (c.getCount() > 0) {				

					int idCol = c.getColumnIndex("_id");				

					c.moveToFirst();
					while(!c.isAfterLast())
					{
						int curId = c.getInt(idCol);
						if(curId == routeId)
						{
							Log.e("Verification of route deletion: ", routeId + " not erased");
							break;
						}
						c.moveToNext();
					}				

				}

				c.close();					

			}
			
		} catch(SQLiteException e) {
			Log.e("Save into DB", e.getLocalizedMessage());
		}
		
		// Always reports true; the check above only logs when the route row survives.
		return true;
	}
	
	/**
	 * 
	 * @param searchColumn -  case sensitive!
	 * @return true if the column exists in the table
	 */
	public static boolean columnExists(String tableName, String searchColumn, SQLiteDatabase db){
		Cursor c = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		
		c.moveToFirst();
		boolean result = false;
		do {
			String column = c.getString(1); 
			if(column.equals(searchColumn)){
				result = true;
			}
						
		}while( c.moveToNext() );
		c.close();
		return result;
	}
	
    public static boolean renameRoute(int routeId, String routeNameStr, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", routeNameStr);
        return db.update("routes", values, "_id" + " = " + routeId, null) > 0;
    }
    
	/**
	 * updates the sort order of the route point lines
	 * 
	 * @return number of affected rows.
	 */
	public int setPointSortOrder(String pointName, int sortOrder, SQLiteDatabase db){
		
		int updatedRows = 0;
		// Without the sort_order column, the user is shown a notice and 0 rows are reported.
		if(!columnExists("route_points", "sort_order", db)){
			Toast noSortCol = Toast.makeText(App.getContext(), App.getContext().getString(R.string.MissingField_Sort_order), Toast.LENGTH_LONG);
			noSortCol.show();
		}else {
	        ContentValues values = new ContentValues();
	        values.put("sort_order", sortOrder );
			// Rows are matched by name across all routes, so duplicate names all get the same
			// order.
			updatedRows = db.update("route_points", values, "line1 = '" + new SqlEscaper(pointName) + "'", null);
		}
		
		return updatedRows;
	}
	
	
	/**
	 * get point by name
	 */
	public RoutePoint getPointByName(RouteDatabaseHelper routeDatabaseHelper, String pointName) {

		RoutePoint point = null;

		/* database */
		SQLiteDatabase db = routeDatabaseHelper.getWritableDatabase();

		if (db != null) {
			
			/* when the database is initially created, the sort_order column is not available, so the points are not sorted */
			boolean omitSortOrder = false;
			if( ! columnExists("route_points", "sort_order", db )){
				omitSortOrder = true;
			}

			Cursor c;

			
			if(omitSortOrder ) {
				c = db.rawQuery("select DISTINCT * from 'route_points'", null);
			}else {
				c = db.rawQuery("select DISTINCT * from 'route_points' ORDER BY sort_order", null);
			}

			if (c != null) {

				if (c.getCount() > 0) {

					int line1Col = c.getColumnIndex("line1");
					int latitudeCol = c.getColumnIndex("latitude");
					int longitudeCol = c.getColumnIndex("longitude");
					
					c.moveToFirst();
					while(!c.isAfterLast())
					{
						String line1 = c.getString(line1Col);
						// Names are compared ignoring case and the first match in sort order wins;
						// points of all routes are searched.
						if(line1.equalsIgnoreCase(pointName))
						{
							point = new RoutePoint(line1);
							// Coordinates are read as float, so they carry less precision than the
							// stored double values.
							point.latitude = c.getFloat(latitudeCol);
							point.longitude = c.getFloat(longitudeCol);
							break;
						}
						c.moveToNext();
					}
				
					c.close(); 

				}
				else
					Log.e("route_points", "connection to the " +  RouteDatabaseHelper.databaseName + " is not possible");
				
			}

				
		}

		return point;
	}
	
	/**
	 * deletes the point with the given name from the route
	 */
	public void deletePoint(int routeId, String pointName, SQLiteDatabase db) 
	{
		String deleteSQL = "DELETE FROM route_points WHERE route_ID = " +  
		routeId + " and line1 = '" + new SqlEscaper(pointName) + "'";
		
		db.execSQL(	deleteSQL );
	}
}
