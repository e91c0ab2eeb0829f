package Lanrodor.database;

/**
 * A callback receiving a location entry once its data has been resolved.
 */
public interface ResultCallback {
	/**
	 * Called once the entry's city has been resolved and stored.
	 */
	public void onResult(LocationEntry entry);
}
