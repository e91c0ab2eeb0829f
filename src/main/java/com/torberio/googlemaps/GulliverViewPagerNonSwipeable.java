/*
 * Blocks page changes by touch: the pager's own touch handling never runs, so dragging does not
 * move between pages.
 */
package com.torberio.googlemaps;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * View pager that ignores swipes; pages change only through setCurrentItem
 */
public class GulliverViewPagerNonSwipeable extends ViewPager {

	public GulliverViewPagerNonSwipeable(Context context) {
		super(context);
	}

	public GulliverViewPagerNonSwipeable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepting leaves every gesture to the page under the finger.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
