package com.torberio.locator.mapbox.ui;

import android.view.View;

/**
 * Passes a footer click to the adapter's callback, if one is set.
 */
class FooterClickListener implements View.OnClickListener {
    final PlaceListAdapter adapter;
    FooterClickListener(PlaceListAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if(adapter.itemClickCallback != null){
            adapter.itemClickCallback.onFooterClick();
        }
    }
}
