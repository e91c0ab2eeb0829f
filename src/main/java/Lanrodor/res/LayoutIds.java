/*
 * Integer ids of layout resources; two of the three are assigned in the static block.
 */
package Lanrodor.res;

/**
 * Ids of layout resources.
 *
 */
public final class LayoutIds 
{
	public static final int customautocomplete = 2130903043;
	public static final int doubleautocomplete;
	public static final int maintenance;

	static
	{
		doubleautocomplete = 2130903044;
		maintenance = 2130903046;
	}
}
