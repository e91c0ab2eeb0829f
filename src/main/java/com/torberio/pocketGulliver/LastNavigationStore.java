package com.torberio.pocketGulliver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.torberio.dragdrop.DragDropDatabase;

public class LastNavigationStore 
extends DragDropDatabase{
	/** the Database helper */
	private DragDropDatabase db;

	public LastNavigationStore(Context context	) {
		super(context);
		this.db = DragDropDatabase.getInstance(context);
	}

	public String getStoredName() {
		// An empty string is returned when the table is missing, empty or unreadable.
		String lastName="";
		SQLiteDatabase database = this.db.getReadableDatabase();

		if (database != null) {
			String table_name = "user_properties";

			Cursor cursor = database.rawQuery(
					"SELECT name FROM sqlite_master WHERE type='table' AND name='" + table_name + "'", null);
			if (cursor != null) {
				if(cursor.getCount()==0){
					cursor.close();
					return lastName;
				}
				else{
					cursor.close();
				}
			}
			String selectQuery = "select DISTINCT * from '" + table_name
					+ "' ORDER BY navigations_order DESC";
			Cursor c = database.rawQuery(selectQuery, null);
			if (c != null) {
				int count = c.getCount();
				if (count > 0) {
					int name_index = c.getColumnIndex("name");
					c.moveToFirst();
					lastName = c.getString(name_index);
				} else {
					Log.e(table_name, "connection to the " + database.getPath()
							+ " is not possible");
				}
				c.close();
			}

		}
		return lastName;
	}

	public boolean storeName(String lastName) {
		SQLiteDatabase database = this.db.getWritableDatabase();

		try {
			String table_name = "user_properties";

			// The table is dropped before every insert, so it only ever holds the latest name.
			database.execSQL("DROP TABLE IF EXISTS " + table_name);
			database.execSQL("CREATE TABLE IF NOT EXISTS " + table_name + " (_id INTEGER , name TEXT, "
					// the AUTOINCREMENT keyword is important as a stored order.
					// add this order as a primary key to force AUTOINCREMENT
					// and navigations_order to be linked
					+ "navigations_order INTEGER PRIMARY KEY AUTOINCREMENT)");

			// to store the order of navigations in table
			// add this order as a primary key to force AUTOINCREMENT and
			// navigations_order to be linked
			//
			// adding a new row with an explicitly given id value does not force
			// AUTOINCREMENT
			// AUTOINCREMENT goes around the given value and is set to the
			// biggest existing id +1
			// meaning we need no knowledge about the existing ids

			ContentValues values = new ContentValues();
			values.put("name", lastName);

			// insert reports failure by returning -1 rather than throwing, so this path can still
			// return true.
			database.insert(table_name, null, values);
		} catch (SQLiteException sqle) {
			Log.e("Inserting into DB", sqle.getLocalizedMessage());
			return false;
		}
		
		return true;
	}

}
