/*
 * Integer ids of color resources, some set where declared and the rest in the static block.
 */
package Lanrodor.res;

/**
 * Ids of color resources.
 *
 */
public final class ColorIds 
{
	public static final int button_shadow = 2131296285;
	public static final int cell_empty = 2131296284;
	public static final int colorAccent;
	public static final int colorPrimary = 2131296279;
	public static final int colorPrimaryDark;
	public static final int grid_background = 2131296282;
	public static final int orange;
	public static final int red = 2131296289;
	public static final int semitransparent = 2131296287;
	public static final int text_foreground = 2131296283;
	public static final int transparent = 2131296286;

	/**
	 * Each blank final above must be assigned exactly once here, or the class does not compile.
	 */
	static
	{
		colorAccent = 2131296281;
		colorPrimaryDark = 2131296280;
		orange = 2131296288;
	}
}
