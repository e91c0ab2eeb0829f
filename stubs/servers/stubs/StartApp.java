// Start host of the app (the README's start command; no device needed): starts the stand-in
// servers, creates the launcher activity ViewPagerComposer through its lifecycle under Robolectric,
// lets it run for 20 s of app time and prints what its screen shows: pages, visible texts, listed
// items (routes, stages) and the activities it started. Runs only on demand (surefire excludes it):
// mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torberio.googlemaps.ViewPagerComposer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private final Map<View, String> pages = new HashMap<>();

	@Test
	public void start() throws Exception {
		Servers.startAll();
		FragmentActivity a = Robolectric.buildActivity(ViewPagerComposer.class).setup().get();
		for (int i = 0; i < 40; i++) { // app time runs on; background tasks get real time
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(50);
		}
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f.getView() != null) pages.put(f.getView(), f.getClass().getSimpleName());
		System.out.println("activity " + a.getClass().getSimpleName() + " \"" + a.getTitle() + "\"");
		show(a.getWindow().getDecorView(), "  ");
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) System.out.println("started " + i);
	}

	private void show(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (pages.containsKey(v)) {
			System.out.println(indent + "page " + pages.get(v));
			indent += "  ";
		}
		if (v instanceof ViewPager)
			System.out.println(indent + "pager: " + ((ViewPager) v).getAdapter().getCount() + " pages, showing page " + ((ViewPager) v).getCurrentItem());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String t = ((TextView) v).getText().toString().replaceAll("\\s+", " ").trim();
			System.out.println(indent + name(v) + ": " + (t.length() > 100 ? t.substring(0, 100) + "..." : t));
		}
		if (v instanceof AdapterView) {
			Adapter ad = ((AdapterView) v).getAdapter();
			StringBuilder items = new StringBuilder();
			for (int i = 0; ad != null && i < ad.getCount(); i++) items.append(i == 0 ? "" : " | ").append(ad.getItem(i));
			System.out.println(indent + name(v) + " lists " + (ad == null ? 0 : ad.getCount()) + ": " + items);
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) show(((ViewGroup) v).getChildAt(i), indent);
	}

	private static String name(View v) {
		try {
			if (v.getId() != View.NO_ID) return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException noName) {
		}
		return v.getClass().getSimpleName();
	}
}
