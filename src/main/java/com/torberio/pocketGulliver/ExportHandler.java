package com.torberio.pocketGulliver;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import Lanrodor.route.RoutePoint;

/**
 * Hands a stage or a route URL to a navigation app, as a view intent for that app's package.
 */
public abstract class ExportHandler {
	private final About about;
	private final PreviewFragment fragment;
	// string resource holding the package name of the app
	private final int packageId;

	ExportHandler(About about, int packageId) {
		this.about = about;
		this.fragment = null;
		this.packageId = packageId;
	}

	ExportHandler(PreviewFragment fragment, int packageId) {
		this.about = null;
		this.fragment = fragment;
		this.packageId = packageId;
	}

	/**
	 * Shows the stage in the app, as geo:lat,lng?q=lat,lng(name).
	 */
	public void export(RoutePoint point) {
		String latLng = point.getLatLongText();
		launch("geo:" + latLng + "?q=" + latLng + "(" + point.name + ")");
	}

	/**
	 * Opens the URL in the app.
	 */
	public void launch(String url) {
		Activity activity = about != null ? about : fragment.getActivity();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(activity.getString(packageId));
		activity.startActivity(intent);
	}
}
