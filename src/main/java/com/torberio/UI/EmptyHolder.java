/*
 * Declares a final class with no fields or methods.
 */
package com.torberio.UI;

public final class EmptyHolder {
}
