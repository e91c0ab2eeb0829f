package com.torberio.pocketGulliver;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the route database: one shared instance, its name and version, and whether the stored
 * schema can be used.
 */
public abstract class RouteDatabaseHelper extends SQLiteOpenHelper {
	protected static RouteDatabaseHelper instance;
	protected static int version;
	public static String databaseName;
	/** Set once the database was opened successfully. */
	public static boolean ready;
	/** A fresh database only runs onCreate, so it stays compatible. */
	protected boolean compatible = true;
	protected Context context;

	protected RouteDatabaseHelper(Context context, int version, String name) {
		super(context, name, null, version);
		this.context = context;
	}

	public boolean isCompatible() {
		return compatible;
	}
}
