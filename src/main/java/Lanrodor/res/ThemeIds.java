/*
 * Integer ids of the two theme resources, DarkTheme and LightTheme.
 */
package Lanrodor.res;

/**
 * Ids of theme resources.
 *
 */
public final class ThemeIds 
{
	public static final int DarkTheme;
	public static final int LightTheme;

	static
	{
		DarkTheme = 2131099654;
		LightTheme = 2131099653;
	}
}
