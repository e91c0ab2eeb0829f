/*
 * Loads a route's point names from one fixed backlog table. The constructor passes route id -10 to
 * Route. queryPoints ignores its routeId argument and always reads route_points_backlog.
 */
package com.torberio.pocketGulliver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BacklogRoute extends Route {

  private static final long serialVersionUID = 1153996445437514478L;
  
  public BacklogRoute(SQLiteDatabase db) {
    super(-10,db);
  }
  
  // Did not use the super class routeId, but a fixed table name :-(
  @SuppressWarnings("rawtypes")
  @Override
  protected List queryPoints(int routeId, SQLiteDatabase db){
    List<String> rs=new ArrayList<String>();
    // Checking sqlite_master first means a database without the backlog table returns null, not an
    // empty list, and the cursor is closed before returning.
    Cursor tables=db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = 'route_points_backlog'", null);
    if(tables==null||tables.getCount()==0) {
    	if(tables!=null) tables.close();
    	return null;
    }
    tables.close();
    String route_table="route_points_backlog";
    // fill the list here
    Cursor elements=db.rawQuery("select DISTINCT line1 from '"+route_table+"'", null);
  
    if (elements != null)
    {
        if  (elements.getCount()>0) 
        {
            // Collects each distinct line1 value in cursor order. A table that exists but is empty
            // logs an error and returns an empty list.
            elements.moveToFirst();
            while (!elements.isAfterLast()) {
                rs.add(elements.getString(0));
                elements.moveToNext();
            }
        }  else
        	Log.e(route_table, "empty");
        elements.close();
    }
    return rs;
  }
 
}
