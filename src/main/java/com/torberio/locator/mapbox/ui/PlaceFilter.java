package com.torberio.locator.mapbox.ui;

import android.annotation.SuppressLint;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import Lanrodor.database.LocationEntry;

@SuppressLint("DefaultLocale")
class PlaceFilter extends Filter {
    final PlaceListAdapter adapter;

    PlaceFilter(PlaceListAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Runs on the filter's worker thread, so the shared item list is copied under filterLock.
        FilterResults results = new FilterResults();
        // Initiate our results object
        if (adapter.items == null) {
            // The first pass takes a copy of the current places as the full list; later passes
            // filter against that copy.
            synchronized (adapter.filterLock) {
                adapter.items = new ArrayList(adapter.places);
            }
        }
        if (constraint == null || constraint.length() == 0) {
            // No filter implemented we return all the list
            synchronized (adapter.filterLock) {
                results.values = new ArrayList(adapter.items);
            }
            // Count includes one extra for the footer row.
            results.count = ((ArrayList)results.values).size() + 1;
        } else {
            // We perform filtering operation
            String cts = adapter.getPlusCodeResolver()
                    .parsePlusCode(constraint.toString()).toLowerCase();


            ArrayList<?> c;
            synchronized (adapter.filterLock) {
                c = new ArrayList(adapter.items);
            }
            int count = c.size();
            ArrayList<LocationEntry> l = new ArrayList<LocationEntry>();
            for (int i = 0; i < count; i++) {
                LocationEntry item = (LocationEntry)c.get(i);
                String entry = item.toString().toLowerCase();
                // An entry matches if its whole text, or any space-separated word of it, starts
                // with the prefix, ignoring case.
                if(entry.startsWith(cts)){
                    l.add(item);
                } else {
                    // Check for matching single words
                    String split[] = entry.split(" ");
                    for (String s : split) {
                        if (s.startsWith(cts)) {
                            l.add(item);
                            break;
                        }
                    }
                }
            }

            results.values = l;
            results.count = l.size() + 1; // footer
        }
        
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        //noinspection unchecked
        adapter.places = (List<LocationEntry>)results.values; // Values
        // Let the adapter know about the updated list
        adapter.notifyDataSetChanged();
    }
}
