/*
 * Serves pager pages from pageCallback, starting with lastFixedPage + 1 pages; setPageCount
 * changes the count and notifies the pager.
 */
package com.torberio.googlemaps;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torberio.resolution.R;

/**
 * Pager adapter whose pages are supplied by the page callback
 */
public class PageAdapter extends FragmentPagerAdapter {

	/**
	 * Must be set before the pager first asks for a page, since getItem calls it unchecked.
	 */
	public PageCallback pageCallback;

	private int pageCount;
	private final int mainPage;
	private final int currentLocationPage;

	/**
	 * @param lastFixedPage
	 *            index of the last page present from the start
	 */
	public PageAdapter(FragmentManager fm, int lastFixedPage, Resources res) {
		super(fm);
		// Indices are zero-based, so lastFixedPage 3 gives four pages, 0 to 3.
		pageCount = lastFixedPage + 1;
		mainPage = res.getInteger(R.integer.PAGE_MAIN);
		currentLocationPage = res.getInteger(R.integer.PAGE_CURRENT_LOCATION);
	}

	@Override
	public Fragment getItem(int position) {
		return pageCallback.createFragment(position);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	public void setPageCount(int count) {
		pageCount = count;
		notifyDataSetChanged();
	}

	public int getLastPageIndex() {
		return pageCount - 1;
	}

	public BasePageFragment getIntroFragment() {
		// The callback must return a BasePageFragment for this index, or the cast throws.
		return (BasePageFragment) getItem(mainPage);
	}

	public BasePageFragment getCurrentLocationFragment() {
		return (BasePageFragment) getItem(currentLocationPage);
	}
}
