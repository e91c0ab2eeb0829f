package com.torberio.googlemaps;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.pocketGulliver.App;
import com.torberio.resolution.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This Activity associates map fragments with the pages of a view pager.
 * Subclasses supply the fragments for the pages.
 */

public class ViewPagerActivity extends FragmentActivity implements
		LocationObserver, LatLngListener, PageCallback {

	private final String TAG = ViewPagerActivity.class.getSimpleName();

	/**
	 * These values are static, so they are shared by all instances and overwritten from resources
	 * in each onCreate.
	 */
	protected static int pagesMinSize = 0; // minimum number of pages

	//  current page, where the map resides
	protected static int currentLocationPage = 0;

	// main (intro) page
	protected static int mainPage = 0;

	protected static int lastPageIndex = 0; // because fragments added
                                            // subsequently

	
	private static GulliverSignal currentSignal;

    
	PageAdapter pagerAdapter = null;
	protected GulliverViewPagerNonSwipeable viewPager;

	// page keys (index or coordinates) and their entries, in page order
	protected HashMap<Object, Object> pageFragments = new LinkedHashMap<Object, Object>();

	protected BasePageFragment currentLocationFragment;
	protected BasePageFragment introFragment;

	protected LatLng pendingLatLng = null;

	@Override
	public Fragment createFragment(int pageIndex) {

		Log.e(TAG,
				"This method should be never get called. Did you override it anywhere in the subclasses?");
		return null;
	}

	@Override
	public void onLocation(Location loc) {
		showLatLng(new LatLng(loc.getLatitude(), loc.getLongitude()));

	}

	private int getPageIndexFor(LatLng latLng) {

		int index = 0;

		// Coordinates already seen reuse their page index, their position among the pages;
		// LatLng equality is exact, so nearby points get separate pages.
		if (pageFragments.containsKey(latLng)) {
			index = new ArrayList<Object>(pageFragments.keySet()).indexOf(latLng);
			Log.i(TAG,
					latLng.toString() + " recovers page fragment: " + index);
		} else {
			// The first new page goes right after the fixed pages, e.g. PAGES_MIN_SIZE 1 gives
			// index 2.
			lastPageIndex = lastPageIndex <= 0 ? pagesMinSize + 1
					: lastPageIndex + 1;
			index = lastPageIndex;
			
			FragmentManager fm = getSupportFragmentManager();
			
			// The new page stands for these coordinates.
			pendingLatLng = latLng;
			
			Log.i(TAG, latLng.toString()
					+ " creates page fragment: " + index);

			setupAdapter(fm, index);
			// The adapter's value overrides the locally computed index, but the local index is
			// still returned.
			lastPageIndex = pagerAdapter.getLastPageIndex();
		}

		return index;
	}

	/**
	 * a new Pageadapter takes care of the pages to be added.
	 */
	private void initPager() {

		FragmentManager fm = getSupportFragmentManager();

		viewPager = (GulliverViewPagerNonSwipeable) super
				.findViewById(R.id.viewPager);

		PageAdapter adapter = new PageAdapter(fm, pagesMinSize, getResources());
		viewPager.setAdapter(adapter);

		// Subclasses must override setupAdapter; the base version always throws.
		setupAdapter(fm, pagesMinSize);

		pagerAdapter = (PageAdapter) viewPager.getAdapter();

		introFragment = pagerAdapter.getIntroFragment();
		((IntroListener) introFragment).register(this);

		currentLocationFragment = pagerAdapter.getCurrentLocationFragment();
		if (currentLocationFragment != null)
			((MapFragment) currentLocationFragment).addObserver(this);
	}

	protected void setupAdapter(FragmentManager fm, int position) {

		try {
			Log.e(TAG,
					"This method should be never get called. Did you override it anywhere in the subclasses?");
			throw new Exception();
		} catch (Throwable e) {
			// Rethrows the checked exception without wrapping, so callers see the original type.
			throw ViewPagerActivity.<RuntimeException>rethrow(e);
		}
	}

	// throws the given exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/*
	 * Shows the page for the given coordinates
	 */
	@Override
	public void showLatLng(LatLng latLng) {
		try {
			int index = getPageIndexFor(latLng);
			// Out-of-range indexes and the base setupAdapter exception are caught and logged, so
			// the page just does not change.
			viewPager.setCurrentItem(index);
		} catch (Exception e) {
			Log.e(TAG, "Attempt to set current item out of bounds:" + latLng, e);
			e.printStackTrace();
		}

	}
	public void setCurrentSignal(GulliverSignal currentSignal) {
		ViewPagerActivity.currentSignal = currentSignal;

	}

	public GulliverSignal getCurrentSignal() {
		return currentSignal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpager);

		pagesMinSize = getResources().getInteger(R.integer.PAGES_MIN_SIZE);

		mainPage = getResources().getInteger(R.integer.PAGE_MAIN);
		currentLocationPage = getResources().getInteger(
				R.integer.PAGE_CURRENT_LOCATION);

		try {
			// Pager setup failures are only logged; later use of viewPager or pagerAdapter may
			// then hit null.
			initPager();
		} catch (Exception ex) {
		  ex.printStackTrace();
		}

		App.setContext(this.getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		// The observers are static, so this activity leaves them when it is destroyed.
		if (currentLocationFragment != null)
			((MapFragment) currentLocationFragment).removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> pages = fm.getFragments();

		// getFragments returns an empty list when no fragment was ever added.
		for (Fragment page : pages) {
			if (page instanceof WindowFocusListener) {
				((WindowFocusListener) page).onWindowFocusChanged(hasFocus);
			}
		}
	}

}
