package com.torberio.litograph;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Icons kept in memory for the whole process, found by name ignoring case.
 */
public class LocalIconsCache {
	private static LocalIconsCache instance;
	private final List<LocalIcon> icons = new ArrayList<LocalIcon>();

	public static synchronized LocalIconsCache getInstance(Context context) {
		if (instance == null)
			instance = new LocalIconsCache();
		return instance;
	}

	public synchronized void addIcon(LocalIcon icon) {
		if (!icons.contains(icon))
			icons.add(icon);
	}

	/** The icons whose url equals name, ignoring case; empty when none does. */
	public synchronized List<LocalIcon> getIcons(String name) {
		List<LocalIcon> found = new ArrayList<LocalIcon>();
		for (LocalIcon icon : icons)
			if (icon.getIconUrl() != null && icon.getIconUrl().equalsIgnoreCase(name))
				found.add(icon);
		return found;
	}
}
