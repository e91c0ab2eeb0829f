package Lanrodor.config;

/**
 * Switches of the app.
 */
public class AppConfig {
	/** Stage points are listed in the stage editor's spinner. */
	public static boolean stagesEnabled = true;
}
