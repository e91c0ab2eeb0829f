/*
 * Callback for one stored photo: its position, its place location (possibly null), its reference
 * and its bitmap.
 */
package com.torberio.locator.requests;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public interface PhotosListener {
    public void onPhotoAppeared(int position, LatLng Geo, String reference, Bitmap bm);
}
