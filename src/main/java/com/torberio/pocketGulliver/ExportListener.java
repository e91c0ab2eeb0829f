package com.torberio.pocketGulliver;

/**
 * Told which export zone was chosen: by a drop on it, or by a button of the navigation chooser.
 */
public interface ExportListener {
	void onExport(Export export);
}
