package Lanrodor.res;

/**
 * Ids of raw resources.
 *
 */
public final class RawIds 
{
	/**
	 * Raw resource ids; the value must match the packaged raw file.
	 */
	public static final int torberio;
	public static final int info = 2131034114;

	static
	{
		torberio = 2131034113;
	}
}
