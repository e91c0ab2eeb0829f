/*
 * Empty holder handed to a GestureLogger.
 */
package com.torberio.UI;

class GestureOwner {
}
