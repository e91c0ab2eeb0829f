package com.torberio.googlemaps;

import android.support.v4.app.Fragment;

/**
 * Supplies the fragment of a pager page
 */
public interface PageCallback {

	public Fragment createFragment(int pageIndex);
}
