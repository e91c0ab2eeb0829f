/*
 * Integer ids of value resources; all four final fields are assigned once in the static block.
 */
package Lanrodor.res;

/**
 * Ids of value resources.
 *
 */
public final class IntegerIds 
{
	public static final int MOCK_PAYMENT;
	public static final int TRACE_ALLOWED;
	public static final int salt;
	public static final int webservertraceport;

	static
	{
		MOCK_PAYMENT = 2131361793;
		TRACE_ALLOWED = 2131361794;
		salt = 2131361796;
		webservertraceport = 2131361795;
	}
}
