/*
 * Points export view intents at the package named by string resource mapIntent_setPackageAmigo.
 */
package com.torberio.pocketGulliver;

import com.torberio.resolution.R;

/**
 * Navigation through Amigo
 */
class AmigoExportHandler extends ExportHandler {
	AmigoExportHandler(About about) {
		super(about, R.string.mapIntent_setPackageAmigo);
	}

	/**
	 * The fragment's activity then starts each intent.
	 */
	AmigoExportHandler(PreviewFragment fragment) {
		super(fragment, R.string.mapIntent_setPackageAmigo);
	}
}
