package com.torberio.dragdrop;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the drag-and-drop settings; its users create their own tables.
 */
public class DragDropDatabase extends SQLiteOpenHelper {
	private static DragDropDatabase instance;

	protected DragDropDatabase(Context context) {
		super(context, "dragdrop.db", null, 1);
	}

	public static synchronized DragDropDatabase getInstance(Context context) {
		if (instance == null)
			instance= new DragDropDatabase(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No tables of its own: each user creates its table when it first writes.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
