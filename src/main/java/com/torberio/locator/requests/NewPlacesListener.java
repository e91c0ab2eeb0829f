/*
 * Callback that receives the list of places just inserted into the database.
 */
package com.torberio.locator.requests;

import java.util.List;

public interface NewPlacesListener {
    public void onPlacesAppeared(List Places);
}
