package com.torberio.litograph;

import android.os.Handler;
import android.os.Looper;

import com.torberio.pocketGulliver.App;

import java.util.List;

/**
 * Looks icons up by name in the LocalIconsCache and hands them to the listener on the main
 * thread.
 */
public class IconLoaderTask {
	public LocalIconListener listener = null;

	public void queryLocalIcon(String name) {
		final List<LocalIcon> icons = LocalIconsCache.getInstance(App.getContext()).getIcons(name);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onIconsLoaded(icons);
			}
		});
	}
}
