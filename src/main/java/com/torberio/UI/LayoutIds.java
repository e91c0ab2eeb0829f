/*
 * Holds one fixed int constant named activity_main for use elsewhere.
 */
package com.torberio.UI;

public final class LayoutIds {
	public static final int activity_main = 2130903041;
}
