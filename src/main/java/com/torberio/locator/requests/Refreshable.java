/*
 * Told when a cached place is near enough and when places are added.
 */
package com.torberio.locator.requests;

public interface Refreshable {
    public void onRefresh();

    public void onRefreshStarted();
}
