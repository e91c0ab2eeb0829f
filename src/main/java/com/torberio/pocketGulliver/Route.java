/*
 * Represents one route as a map from its point names to the route name, with the route's database
 * id and display name. A route can be built empty, from a name and a source point, or from
 * keywords (optionally scheduling a delayed sync). It can also be built from the route_points rows
 * of an id.
 */
package com.torberio.pocketGulliver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Route extends MultiTurnBase implements RoutingTableListener {

	private static final long serialVersionUID = 3187849860198110418L;
	protected static final String TAG = Route.class.getSimpleName();
	
	RoutingTableListener delegate;
	
	private String _name = null;
	private int _iD = -1;
	
	public Route(){
		
	}
	
	public Route(String routeName, String sourcePoint){
		_name = routeName;
		put(routeName, sourcePoint);
	}
	
	public Route(String route, String[] keywords, int id, RouteDatabaseHelper repo){
				
		// An id of 0 is stored as 1.
		if(id == 0)
			id = 1;
		setId(id);
		
		for (int i = 0; i < keywords.length; i++) {
			String key = keywords[i];
			// Duplicate keywords get the loop index appended until the key is unique, e.g.
			// keywords A, A become keys A and A1.
			while(containsKey(key)) {
			    key += Integer.toString(i);
			}
			put(key, route);
		}		
		_name = route;
		
		// When the base's supportsIntelligence flag is set, a sync of this route runs 5 seconds
		// later.
		if(supportsIntelligence)
			scheduleSync(repo);		
	}
	
	public Route(int id, SQLiteDatabase db) {
		this.setId(id);
		List pts = queryPoints(id, db);
		
		if(pts != null){
			_name = getRouteName(db, id);
			for (String point : (List<String>) pts) {
				put(point, _name);
			}
		}
	}

	private void scheduleSync(RouteDatabaseHelper repo) {		
		Context c = App.getContext();
		Handler handler = new Handler();
		// The route becomes its own delegate before the SyncRunnable, which also receives it as
		// listener, is posted on the current thread's looper.
		delegate = this;
		handler.postDelayed(new SyncRunnable(this, c, repo, this), 5000);
	}

	public String getName(){
		return _name;
	}
	
	protected List queryPoints(int id, SQLiteDatabase db) {
		List pts = new ArrayList();
		String table = "route_points";
		Cursor cursor;
		
		// Points come back distinct and, where the table has a sort_order column, in that order;
		// otherwise in whatever order SQLite returns them.
		if(columnExists(table, "sort_order", db))
			cursor = db.rawQuery("select DISTINCT line1 from '" + table + "' WHERE route_ID = " + id + " ORDER BY sort_order", null);
		else
			cursor = db.rawQuery("select DISTINCT line1 from '" + table + "' WHERE route_ID = " + id, null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				cursor.moveToFirst() ;
				while (cursor.isAfterLast() == false) 
				{
					pts.add(cursor.getString(0));
					cursor.moveToNext();
				}
			}else{
				// No rows is logged as an error and leaves the list empty.
				Log.e(table, "connection to the " + db.getPath() + " is not possible");
			}
			cursor.close();
		}
		
		return pts;
	}

	public void setId(int iD) {
		this._iD = iD;
	}
	
	@Override
	public void onRoutingTableLoaded(RoutingTable table) {
		Log.e("Bad implementation","this must be never get called");
		
	}

	public void setName(String _name) {
		this._name = _name;
	}

	protected void addKeys(String[] keywords) {
		for (int i = 0; i < keywords.length; i++) {
			put(keywords[i], _name);
		}
	}

	/**
	 * Returns a new array of the point keys, in the base map's key order.
	 */
	public String[] getKeys() {
		String[] keys = new String[keySet().size()];
		keySet().toArray(keys);
		return keys;
	}

	public int getId() {
		return _iD;
	}

	public String toString(){
		return _name;
	}

}
