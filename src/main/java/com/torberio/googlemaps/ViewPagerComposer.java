/*
 * Builds the pages of the capture process. The constructor registers an intro page and a preview
 * page under integer keys, and each new coordinate then gets a stage-editing page registered under
 * its LatLng. pageFragments keeps insertion order, and its size is used as the page count.
 * createFragment answers the adapter for each index. setupAdapter either rebuilds the adapter for
 * the fixed pages or adds a stage page for pendingLatLng, which the superclass sets before calling
 * it. Clicks, touches and navigation are forwarded to the preview fragment.
 */
package com.torberio.googlemaps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.torberio.pocketGulliver.IntroFragment;
import com.torberio.pocketGulliver.PreviewFragment;
import com.torberio.pocketGulliver.StageEditFragment;
import com.torberio.resolution.R;

import java.util.Collection;
import java.util.Iterator;

import Lanrodor.route.RoutePoint;

/**
 * This view pager provides the pages of the capture process: the intro page,
 * the preview page and one page per stage point.
 */
public class ViewPagerComposer extends ViewPagerActivity implements
		ViewListener, NavigationListener {

	private PreviewFragment previewFragment;

	public ViewPagerComposer() {

		BasePageFragment introPage = IntroFragment.newInstance(
				"IntroPage, Instance " + mainPage, R.layout.about, R.id.map);

		this.addFragment(introPage);

		BasePageFragment previewPage = PreviewFragment.newInstance("Preview, Instance "
				+ currentLocationPage, R.layout.preview, R.id.map);

		this.addFragment(previewPage);

	}

	/**
	 * sum of page fragments, because a map will be appended to the currently
	 * added pages
	 * 
	 * @return id of a new page fragment
	 */

	private int getPageCount() {
		return pageFragments.size();

	}

	/**
	 * creates or looks up the fragment for a page
	 */
	@Override
	public Fragment createFragment(int pageIndex) {

		// For the preview index this returns the held fragment if set. Otherwise it returns the
		// first registered PreviewFragment and keeps it for the forwarding methods. If none is
		// found, control falls through.
		if (pageIndex == currentLocationPage) {

			if (currentLocationFragment == null) {

				Collection<Object> pages = pageFragments.values();
				Iterator<Object> iter = pages.iterator();

				while (iter.hasNext()) {
					Fragment next = (Fragment) iter.next();

					if (next instanceof PreviewFragment) {
						previewFragment = (PreviewFragment) next;
						return next;
					}

				}
			} else
				return currentLocationFragment;
		}

		if (pageIndex == mainPage) {

			if (introFragment == null) {

				Collection<Object> pages = pageFragments.values();
				Iterator<Object> iter = pages.iterator();

				while (iter.hasNext()) {
					Fragment next = (Fragment) iter.next();

					if (next instanceof IntroFragment)
						return next;
				}
			} else
				return introFragment;
		}

		// Any other index gets the stage page for the pending coordinates, or null when none is
		// registered.
		StageEditFragment page = (StageEditFragment) getPageFor(this.pendingLatLng);

		if (page != null)
			page.navigationListener = this;
		return page;
	}

	public void onTiltMore(View v) {
	}

	public void onTiltLess(View v) {
	}

	@Override
	public void showRoutePoint(RoutePoint routePoint, int index) {

		// previewFragment must already have been set by createFragment.
		viewPager.setCurrentItem(currentLocationPage);
		previewFragment.onNavigateThere(routePoint, index);
	}

	@Override
	public void onNavigateThere(View view) {
		viewPager.setCurrentItem(currentLocationPage);
		previewFragment.onNavigateThere(view);
	}

	@Override
	public void onCreateViewHook(View view) {
	}

	@Override
	public void onClick(View v) {
		previewFragment.onClick(v);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return previewFragment.onTouch(view, event);
	}

	@Override
	public boolean onLongClick(View v) {
		return previewFragment.onLongClick(v);
	}

	@Override
	protected void setupAdapter(FragmentManager fm, int position) {

		RecentLocationCache locationCache = RecentLocationCache
				.getInstance(this);

		// Positions up to pagesMinSize rebuild the adapter for the fixed pages. A larger position
		// adds a stage page instead: with pagesMinSize 2, the first new coordinate arrives as
		// index 3.
		if (pagesMinSize >= position) {

			LocationContext context = locationCache.getCurrentLocation();

			pagerAdapter = new PageAdapter(fm, position, getResources());
			pagerAdapter.pageCallback = this;

			viewPager.setAdapter(pagerAdapter);

			// The preview page is shown when no location is cached or when the database was
			// created.
			if (context == null || locationCache.isDatabaseReady())

				viewPager.setCurrentItem(currentLocationPage);
		} else {

			StageEditFragment page = (StageEditFragment) getPageFor(this.pendingLatLng);
			// Only coordinates without a registered page get one, so repeated calls for the same
			// LatLng add nothing.
			if (page == null && this.pendingLatLng != null) {
				BasePageFragment f = StageEditFragment.newInstance(
						this.pendingLatLng, R.layout.new_stagepoint_dlg, R.id.map);
				this.addFragmentFor(f, pendingLatLng);
			}
		}
	}

	/**
	 * easy pager adder
	 */
	public void addFragment(BasePageFragment fragment) {
		// Keys follow the entry count, so the intro page gets key 0 and the preview page gets key
		// 1.
		int pageIndex = getPageCount();
		pageFragments.put(pageIndex, fragment);
	}

	/**
	 * add this fragment to the stack
	 * 
	 * @param stageEditFragment
	 * @param latLng
	 */
	public void addFragmentFor(BasePageFragment stageEditFragment, LatLng latLng) {

		// An existing key would be replaced without growing the map. The adapter's count is then
		// set to all entries, fixed pages included.
		pageFragments.put(latLng, stageEditFragment);
		int pageCount = getPageCount();

		pagerAdapter.setPageCount(pageCount);
	}

	/**
	 * get the page for this stage fragment
	 * 
	 * @param pendingLatLng
	 * @return the fragment, or null if none is registered
	 */
	public BasePageFragment getPageFor(LatLng pendingLatLng) {

		if (pageFragments.containsKey(pendingLatLng)) {
			return (BasePageFragment) pageFragments.get(pendingLatLng);
		}
		return null;
	}

}
