package com.torberio.googlemaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torberio.pocketGulliver.PreviewFragment;
import com.torberio.resolution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.support.v4.view.ViewPager;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Test
	public void launcherShowsIntroAndPreviewPages() {
		ViewPagerComposer activity = Robolectric.buildActivity(ViewPagerComposer.class).setup().get();
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		assertNotNull(pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}
}
