package com.torberio.locator.mapbox.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.locator.mapbox.generic.App;

import java.util.ArrayList;
import java.util.List;

import Lanrodor.res.ColorIds;
import Lanrodor.res.ThemeIds;
import Lanrodor.database.LocationEntry;
import Lanrodor.pluscode.PlusCodeSink;

/**
 * Lists places plus one trailing footer row; the footer is always the last position and is the
 * only clickable row.
 */
public class PlaceListAdapter extends BaseAdapter implements Filterable {

    final String TAG = PlaceListAdapter.class.getSimpleName();

    private int dropDownLayout, itemLayout;
    private String footerText;
    private LayoutInflater inflater;
    final Object filterLock = new Object();
    ArrayList items;
    private PlaceFilter filter;
    FooterClickCallback itemClickCallback;
    private int themeStyle = ThemeIds.DarkTheme;
    List places;
    private final PlusCodeResolver plusCodeResolver = new PlusCodeResolver();
    
    public PlaceListAdapter(Context context, int dropDownLayout, LocationEntry[] placeEntries,
                            String noEntriesLegend, int appliedTheme) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        themeStyle = appliedTheme;
        this.dropDownLayout = dropDownLayout;
        // Drop-down and normal views use the same layout.
        this.itemLayout = dropDownLayout;
        // With no entries, places starts as an empty list, so only the footer row shows.
        if(placeEntries == null){
            places = new ArrayList();
            footerText = noEntriesLegend;
        } else {
            places = java.util.Arrays.asList(placeEntries);
            // The footer shows the first entry's text, or the no-entries legend when the array is
            // empty.
            footerText = (places.size() > 0)
                    ? places.get(0).toString() :
                    noEntriesLegend;
        }
    }

    private View buildView(int position, View convertView, ViewGroup parent, int layout){
        View v;
        if (convertView == null) {
            v = inflater.inflate(layout, parent, false);
        } else {
            v = convertView;
        }
        TextView text, city;
        try {
            // The layout must hold views tagged geotext and citytext.
            text = (TextView) v.findViewWithTag("geotext");
            city = (TextView) v.findViewWithTag("citytext");
            // Colors are set only for the dark theme; other themes keep the layout's own colors.
            if(themeStyle == ThemeIds.DarkTheme){
                Resources r = App.getContext().getResources();
                v.setBackgroundColor(r.getColor(ColorIds.colorPrimaryDark));
                text.setTextColor(r.getColor(ColorIds.colorAccent));
                text.setBackgroundColor(r.getColor(ColorIds.colorPrimaryDark));
                city.setTextColor(r.getColor(ColorIds.colorAccent));
                city.setBackgroundColor(r.getColor(ColorIds.colorPrimaryDark));
            }
        } catch (ClassCastException e) {
            Logger.error(TAG, "Layout XML file is not a text field");
            // Returning null hands the list no view for this row.
            return null;
        }
        text.setText(this.getPlaceName(position));
        city.setText(this.getPlaceCity(position));
        // Only the footer row gets a click listener; other rows have it removed so recycled views
        // don't keep the footer's action.
        if(position == getCount() - 1){
            v.setOnClickListener(new FooterClickListener(this));
        } else {
            v.setOnClickListener(null);
            v.setClickable(false);
        }
        return v;
    }

    public PlusCodeResolver getPlusCodeResolver() {
        return plusCodeResolver;
    }

    public String getPlaceName(int i){
        return (i == this.getCount()-1) ? footerText : places.get(i).toString();
    }
    
    public void addPlusCodeListener(PlusCodeSink listener){
        plusCodeResolver.setListener(listener);
    }
    
    public void setItemClickCallback(FooterClickCallback callback){
        itemClickCallback = callback;
    }
    
    public String getPlaceCity(int i){
        return (i == this.getCount()-1) ? "" : ((LocationEntry)places.get(i)).getCity();
    }

    @Override
    public int getCount() {
        // One more than the places, e.g. 3 places give 4 rows, the last being the footer.
        return places.size() + 1; // count footer
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return buildView(position, convertView, parent, dropDownLayout);
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaceFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getPlaceName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return buildView(position, convertView, parent, this.itemLayout);
    }

}
