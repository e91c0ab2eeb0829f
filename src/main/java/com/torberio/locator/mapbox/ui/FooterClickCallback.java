package com.torberio.locator.mapbox.ui;

/**
 * Called when the list's footer row is clicked.
 */
public interface FooterClickCallback {
    void onFooterClick();
}
