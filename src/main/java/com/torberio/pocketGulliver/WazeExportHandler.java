/*
 * Points export view intents at the package named by mapIntent_setPackageWaze, read only when
 * launch runs.
 */
package com.torberio.pocketGulliver;

import com.torberio.resolution.R;

/**
 * Navigation through Waze
 */
class WazeExportHandler extends ExportHandler {
	WazeExportHandler(About about) {
		super(about, R.string.mapIntent_setPackageWaze);
	}

	WazeExportHandler(PreviewFragment fragment) {
		super(fragment, R.string.mapIntent_setPackageWaze);
	}
}
