/*
 * Points export view intents at the package in mapIntent_setPackageGoogleMaps, started from About
 * or a PreviewFragment's activity.
 */
package com.torberio.pocketGulliver;

import com.torberio.resolution.R;

/**
 * Navigation through Google Maps
 */
class GoogleMapsExportHandler extends ExportHandler {
	GoogleMapsExportHandler(About about) {
		super(about, R.string.mapIntent_setPackageGoogleMaps);
	}

	GoogleMapsExportHandler(PreviewFragment fragment) {
		super(fragment, R.string.mapIntent_setPackageGoogleMaps);
	}
}
