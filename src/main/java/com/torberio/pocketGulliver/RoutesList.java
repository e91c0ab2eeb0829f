/*
 * Keeps a route database's routes in memory as a list of Route objects and carries list edits into
 * the database. The constructor loads every row of the routes table, if that table exists, and
 * builds each Route from its points in route_points. Removal by position deletes the database row
 * first and drops the list entry only when that succeeds. Other methods rename routes, refresh
 * repositories that support it and store a point list under the localized new-route name.
 */
package com.torberio.pocketGulliver;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.Iterator;

public class RoutesList extends ArrayList {

	private static final long serialVersionUID = 3187849860198110418L;
	private static final String TAG = RoutesList.class.getSimpleName();

	private RouteDatabaseHelper _repo = null;
		
	public RoutesList(RouteDatabaseHelper repo){
		_repo = repo;
		SQLiteDatabase db = repo.getWritableDatabase();
		
		if(db != null){
			// Checking sqlite_master first skips loading when the routes table is absent, so a
			// fresh database gives an empty list.
			String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = 'routes'";
			Cursor cursor = db.rawQuery(sql , null);
			if(cursor != null)
				if(cursor.getCount() > 0){
					cursor.close();
					loadRoutes(db);
					cursor.close();
				}else
					Log.e("Init", "empty cursor in the db");
		}
	}
	
	private void loadRoutes(SQLiteDatabase db) {
		String sql = "select * from routes" ;
		Cursor cursor = db.rawQuery(sql , null);
		
		if(cursor != null){
			if(cursor.getCount() > 0){
				// Each row's _id is used to build the Route and its points from the same database.
				int columnIdIndex = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) 
				{
					int routeId = cursor.getInt(columnIdIndex);
					Route r = new Route(routeId, db);
					addRoute(r);
					
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
	}

	public Route removeRoute(int location){
		Route r = null;
		SQLiteDatabase db = _repo.getWritableDatabase();
		if (db != null){
			// The database delete comes first; if it fails, the entry stays and null is returned.
			if(MultiTurnBase.deleteRoute(((Route) get(location)).getId(), db)){
				r = (Route) super.remove(location);
			}
		}
		return r;
	}
	
	public Route findRoute(String routeName){
		Route route = null;
		
		Iterator it = this.iterator();
		while( it.hasNext()){
			Route r = (Route) it.next();
			// Matching ignores case and returns the first hit, e.g. 'home' finds a route named
			// Home; null when none matches.
			if(r.getName().equalsIgnoreCase(routeName)) {
				return r;
			}
		}
		return route;
	}

	public void refreshRepo(RouteDatabaseHelper repo){
		if(repo instanceof Lanrodor.sync.RefreshableRepository){
			((Lanrodor.sync.RefreshableRepository) repo).refresh();
		}
	}
	
	
	public void renameRouteInRepo(RouteDatabaseHelper repo, String newName, int id){
		boolean ok = true;
		// When renaming isn't supported, ok stays true, so the repository is still closed and
		// refreshed.
		if(MultiTurnBase.supportsRenaming){
			ok = MultiTurnBase.setRouteName(id, newName, repo.getWritableDatabase());
		}
		repo.close();
		if(ok){
			refreshRepo(repo);
		}
	}
	
	public boolean renameRoute(int routePosition, String newName){
		boolean result = false;
		SQLiteDatabase db = _repo.getWritableDatabase();
		if (db != null){
			// Passes the list position, not the route id, to the base helper.
			result = MultiTurnBase.renameRoute(routePosition, newName, db);
		}
		return result;
	}
	
	public boolean addRoute(Route r){
		return super.add(r);
	}
	
	public boolean saveRouteWithPoints(RouteDatabaseHelper repo, ArrayList aPts){
		SQLiteDatabase db = repo.getWritableDatabase();
		if(db != null ){
			String name = App.getContext().getString(R.string.newRoute);
			// The points always go to the route with the localized new-route name; if that row is
			// missing (-1), it is inserted and its id is read back.
			int id = MultiTurnBase.getRouteId(db, name);
			
			if(id == -1){
				ContentValues values = new ContentValues();
				values.put("name", name);
				db.insert("routes", null, values);
				id = MultiTurnBase.getRouteId(db, name);
			}
			
			boolean isFine = MultiTurnBase.insertStagePoints(id, name, db, aPts);
			// The repository is closed here, after the points are written.
			repo.close();
			
			return isFine;
		}else{
			return false;
		}
	}
	
	@Override
	public boolean add(Object object) {
		// Generic adds go through addRoute, and remove(int) goes through removeRoute, so removing
		// from the list also deletes from the database.
		return addRoute((Route) object);
		
	}
	
	/**
	 * Deletes only the database row; the list entry is left in place.
	 */
	public boolean deleteRoute(Route r) {
		
		SQLiteDatabase db = _repo.getWritableDatabase();
		if (db != null){
			return MultiTurnBase.deleteRoute(r.getId(), db);
		}
		
		return false;
	}

	@Override
	public Object remove(int location) {
		return removeRoute(location);
	}
}
