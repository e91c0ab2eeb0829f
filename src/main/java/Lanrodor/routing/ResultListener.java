/*
 * Receives one string result through onResult; RouteUrlParser may pass null.
 */
package Lanrodor.routing;

public interface ResultListener 
{
	public void onResult(String s);
}
