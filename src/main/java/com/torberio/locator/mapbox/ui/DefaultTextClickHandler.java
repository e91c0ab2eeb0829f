package com.torberio.locator.mapbox.ui;

import Lanrodor.database.LocationEntry;

class DefaultTextClickHandler implements FooterClickCallback {
    private final String defaultText;
    private final LocationEntry[] places;
    final CustomAutoCompleteView view;

    DefaultTextClickHandler(CustomAutoCompleteView view, LocationEntry[] places, String defaultText){
        this.view = view;
        this.places = places;
        this.defaultText = defaultText;
    }

    @Override
    public void onFooterClick() {
        if(places.length > 0){
            view.latLongText.setText(places[0].toString());
        } else {
            view.latLongText.setText(defaultText);
        }
    }
}
