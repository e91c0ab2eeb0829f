/*
 * Receives one string result through decodeLink; UrlExpander may pass null.
 */
package Lanrodor.routing;

public interface ExpansionListener 
{
	public void decodeLink(String s);
}
