package com.torberio.litograph;

import java.util.List;

/**
 * Gets the LocalIcons found for a query, on the main thread.
 */
public interface LocalIconListener {
	void onIconsLoaded(List icons);
}
