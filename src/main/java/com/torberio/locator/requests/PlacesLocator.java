/*
 * Drives place lookup as one listener for place searches, details and photos. On each location
 * change it either tells refresh listeners that a cached place is near enough, or it starts a
 * places search. Search results go into PlacesCache and the database, and then refresh listeners
 * are told. After that, photo and detail requests are queued over every cached place. Details
 * write phone numbers back into the cache. Photos go into PhotosCache, which stores and reloads
 * them.
 */
package com.torberio.locator.requests;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.torberio.googlemaps.RecentLocationCache;
import com.torberio.locator.places.DetailsListener;
import com.torberio.locator.places.PhotoListener;
import com.torberio.locator.places.PlacePhoto;
import com.torberio.locator.places.PlacesList;
import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlacesLocator
        implements DetailsListener, PhotoListener, com.torberio.locator.places.PlacesListener, NewPlacesListener {

    /**
     * Read from integer resources in getInstance, and only while still zero, so they are loaded
     * once per process.
     */
    private static double locatorDistance = 0;
    private static double relevantDistance = 0;
    private static Context appContext;
    private static PlacesLocator instance;
    private PlacesCache placesCache;
    private PhotosCache photosCache;
    public LocationRequestQueue locationRequests;
    private DetailsRequestQueue detailsQueue;
    private PhotoRequestQueue photoQueue;
    private GoogleMap map = null;
    private RecentLocationCache recentLocationCache = null;
    private List refreshListeners = new ArrayList();
    protected static final String TAG = PlacesLocator.class.getSimpleName();

    public PlacesLocator(Context c, GoogleMap m) {

        if (m != null) {
            this.map = m;
        }

        locationRequests = new LocationRequestQueue();
        placesCache = PlacesCache.getInstance(c);
        // Uses the static appContext, which getInstance sets before it constructs; instances
        // should therefore be built through getInstance.
        photosCache = PhotosCache.getInstance(appContext);
        detailsQueue = new DetailsRequestQueue();
        photoQueue = new PhotoRequestQueue();
    }

    /**
     * Only the first call builds the instance; the context and map of later calls are ignored.
     */
    public static synchronized PlacesLocator getInstance(Context context, GoogleMap m) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            if (locatorDistance == 0) {
                locatorDistance = (appContext.getResources().getInteger(R.integer.LOCATOR_DISTANCE));
            }
            if (relevantDistance == 0) {
                relevantDistance = (appContext.getResources().getInteger(R.integer.RELEVANT_DISTANCE));
            }
            instance = new PlacesLocator(appContext, m);
        }
        return instance;
    }

    /**
     * notify change
     */
    private void notifyRefreshed() {
        for (Refreshable item : (List<Refreshable>) refreshListeners) {
            item.onRefreshStarted();
        }
    }

    /**
     * Calls onRefresh on every registered listener.
     */
    private void notifyPlacesAdded(List places) {
        for (Refreshable item : (List<Refreshable>) refreshListeners) {
            item.onRefresh();
        }
    }

    /**
     * With relevantDistance at 200 and a cached place 150 m away, listeners are told and no search
     * runs; otherwise a search within locatorDistance starts.
     */
    public void onLocationChanged(Location currentLocation) {

        if (placesCache.hasPlaceWithin(currentLocation, relevantDistance, null)) {
            notifyRefreshed();
        } else {
            locationRequests.runLocationRequest(currentLocation, locatorDistance, null, this);
        }

    }

    /**
     * Callback of the location request with the places found
     */
    @Override
    public void onPlacesLoaded(PlacesList places) {
        // A null or empty result is only logged.
        if (places != null) {
            if (places.results.size() == 0) {
                Log.i(TAG, "onPlaceAppearance without success " + places.status);
            } else {
                Log.i(TAG, "onPlaceAppearance amount of: " + places.results.size());

                try {
                    // Places are added and stored before listeners are told. Photo and detail
                    // requests then get a copy of the whole cache, not only the new results.
                    placesCache.addAll(places.results);
                    placesCache.persistPlaces();
                    notifyPlacesAdded(places.results);
                    ArrayList cls = new ArrayList(placesCache);
                    photoQueue.runPhotoRequest(cls, this);
                    detailsQueue.runDetailsRequest(cls, this);
                } catch (Exception e) {
                    // Any failure while storing or queuing is logged here and does not leave the
                    // callback.
                    Log.e(TAG, "places not stored or looked up", e);
                }
            }
        }
    }

    public void addRefreshListener(Refreshable addedListener) {
        refreshListeners.add(addedListener);
    }

    @Override
    public void onDetailsLoaded(List detailed) {
        Log.i(TAG, "onPlaceDetailsAppearance: " + detailed.size());
        // Phone numbers from the details are written into the cached places and their rows.
        placesCache.applyPhoneNumbers(detailed);
    }

    @Override
    public void onPhotosLoaded(List photos) {
        // Null photos are skipped. reload then stores the photos, scaled, and rebuilds the photo
        // list.
        Log.i(TAG, "onPlacePhotoAppearance amount of: " + photos.size());
        Iterator<PlacePhoto> iter = photos.iterator();
        while (iter.hasNext()) {
            PlacePhoto ph = iter.next();
            if (ph != null) {
                photosCache.add(ph);
            }
        }
        photosCache.reload();
    }

    @Override
    public void onPlacesAppeared(List places) {
        // A null or empty list is ignored.
        if ((places == null) || (places.size() == 0)) {
            return;
        }
        placesCache.addAll(places);
        placesCache.persistPlaces();
        notifyPlacesAdded(places);
        // Details are queued for the heartbeat list, which holds the inserted places with no phone
        // number.
        ArrayList ph = placesCache.getPlacesHeartbeat();
        if (ph != null) {
            // Details are asked for only the places on the heartbeat list.
            detailsQueue.runDetailsRequest(ph.subList(0, ph.size()), this);
        }
    }
}
