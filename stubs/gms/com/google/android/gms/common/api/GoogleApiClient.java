/*
 * Stand-in for Google Play services (com.google.android.gms), compiled with the app: not the real
 * library. Location is backed by android.location.LocationManager, so Robolectric's
 * ShadowLocationManager supplies fixes; the map is a plain View. Only the members the app calls.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** Client connection; connecting reports onConnected on the main thread. */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		/** Location is the only API the stand-in serves. */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks.add(callbacks);
			return this;
		}

		/** The stand-in never fails to connect. */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	public final Context context;
	final List<ConnectionCallbacks> callbacks = new ArrayList<>();
	/** Platform listeners registered through this client, removed again on disconnect. */
	public final List<LocationListener> updates = new ArrayList<>();
	private boolean connected;

	GoogleApiClient(Context context) {
		this.context = context;
	}

	public void connect() {
		if (connected)
			return;
		connected = true;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected)
				for (ConnectionCallbacks c : new ArrayList<>(callbacks))
					c.onConnected(null);
		});
	}

	public void disconnect() {
		connected = false;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (LocationListener l : updates)
			lm.removeUpdates(l);
		updates.clear();
	}

	public boolean isConnected() {
		return connected;
	}
}
