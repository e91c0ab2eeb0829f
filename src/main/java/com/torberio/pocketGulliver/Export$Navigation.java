package com.torberio.pocketGulliver;

public enum Export$Navigation{
	/**
	 * Each level is the image level of the app icon; the level minus 1 is the idle icon for that
	 * app.
	 */
	HereWeGo(12), GoogleMaps(22), Waze(32), Amigo(42);
	
	public final int level;
	
	Export$Navigation(int in){
        level=in;		
	}
}
