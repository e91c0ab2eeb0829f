/*
 * Points export view intents at the package in mapIntent_setPackageHERE.
 */
package com.torberio.pocketGulliver;

import com.torberio.resolution.R;

/**
 * Navigation through HERE WeGo
 */
class HereExportHandler extends ExportHandler {
	/**
	 * About itself starts the intent, so no fragment is needed.
	 */
	HereExportHandler(About about) {
		super(about, R.string.mapIntent_setPackageHERE);
	}

	HereExportHandler(PreviewFragment fragment) {
		super(fragment, R.string.mapIntent_setPackageHERE);
	}
}
