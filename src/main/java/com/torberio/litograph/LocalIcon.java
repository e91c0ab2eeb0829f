package com.torberio.litograph;

import android.graphics.Bitmap;

/**
 * An icon bitmap under the name (url) it is looked up by.
 */
public class LocalIcon {
	private final String iconUrl;
	private final Bitmap bitmap;

	public LocalIcon(String iconUrl, Bitmap bitmap) {
		this.iconUrl = iconUrl;
		this.bitmap = bitmap;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
