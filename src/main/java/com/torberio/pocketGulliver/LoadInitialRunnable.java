/*
 * Loads the fragment's routes once the route database is usable, first getting the database and
 * caching it on the fragment if it has none yet.
 */
package com.torberio.pocketGulliver;

import android.widget.Toast;

import com.torberio.UI.SlideToConfirm;
import com.torberio.locator.mapbox.framework.util.Logger;
import com.torberio.resolution.R;

class LoadInitialRunnable implements Runnable{
	final PreviewFragment owner;
	private final SlideToConfirm slider;
	
	LoadInitialRunnable(PreviewFragment fragment, SlideToConfirm view) {
		owner = fragment;
		slider = view;
	}

	@Override
	public void run() {
		if(owner.dbHelper == null){
			owner.dbHelper = Lanrodor.routing.RouteDatabase.getInstance(slider.getContext());
			Logger.debug(owner.tag, "LoadInitial got database");
		}
		// An incompatible database only shows a long toast; a compatible one still needs the
		// static ready flag before routes load.
		if(! owner.dbHelper.isCompatible()){
			Toast.makeText(slider.getContext(), R.string.AttentionNotCompatible, Toast.LENGTH_LONG).show();
			Logger.error(owner.tag, "LoadInitial incompatible database");
		}else{
			if(RouteDatabaseHelper.ready == false){
				Logger.error(owner.tag, "LoadInitial invalid database");
			}else{
				// A null slider only skips the toast; loadRoutes still runs and receives it.
				if(slider != null){
					Toast.makeText(slider.getContext(), "Loading...", Toast.LENGTH_LONG).show();
					Logger.debug(owner.tag, "LoadInitial of routes");				
				}
				owner.loadRoutes(owner.dbHelper, slider);				
			}
		}
	}
}
