/*
 * Gesture callback that only logs: each event writes a warning line tagged "XX", move events
 * include deltaX, and onIdle writes nothing.
 */
package com.torberio.UI;

import android.util.Log;

	class  GestureLogger implements GestureCallback {
		final GestureOwner owner;
		
		GestureLogger (GestureOwner owner) {
			this.owner= owner;
		}

		@Override
		public void onStart() {
			Log.w ("XX", "on start !! ");
		}

		@Override
		public void onMove(float deltaX) {
			Log.w ("XX", "on move !! == "+deltaX);		
		}

		@Override
		public void onCancel() {
			Log.w ("XX", "on cancel !! ");
		}

		@Override
		public void onDone() {
			Log.w ("XX", "on Done!!");
		}

		@Override
		public void onClickOnly() {
			Log.w ("XX", "on ClickOnly!!");
		}

		@Override
		public void onIdle() {
		}
	}
