package com.torberio.locator.mapbox.ui;

/**
 * Callback that hands over three int values at once.
 */
public interface TripleIntCallback {
    void onTriple(int a, int b, int c);
}
