/*
 * Application subclass that keeps a static Context for code that has none. It applies the
 * user-chosen locale at start and after every configuration change. It also installs a crash
 * handler that logs the message before passing the crash on.
 */
package com.torberio.locator.mapbox.generic;

import Lanrodor.database.LocationStore;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.torberio.locator.mapbox.framework.util.Logger.LEVEL;

import java.util.Locale;

public class App  extends Application {

	private static Context context;
	private final String tag = App.class.getSimpleName();
	protected void logCrash(Thread t, Throwable e) {
		Log.e(tag,"Reason for the crash:" + e.getMessage());
	}
	
	public void onCreate() {
		super.onCreate();
		// Set first, so getContext already returns this application when applyLocale and later
		// callers run.
		setContext(this);
        applyLocale(getResources());
        
	    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
	}
	public static Context getContext() {
		return context;
	}
    public static final void setContext(Context c) {
    	context = c;
    }
    public static void applyLocale(Resources r)
    {
		Configuration cc = r.getConfiguration();
    	Locale desiredLocale = getLocale(App.getContext());
    	// Overrides the locale only when it differs from the stored one and the stored trace level
    	// is not none; API 17 and later use setLocale, older versions assign the field.
    	if (!cc.locale.equals(desiredLocale) && LocationStore.getTraceLevel() != LEVEL.none) {
    		if (Build.VERSION.SDK_INT >= 17) 
    			cc.setLocale(desiredLocale);  
    		else 
    			cc.locale = desiredLocale;
    		r.updateConfiguration(cc, null);
	    }	
	    
    }
    public @Override void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplied because the new configuration may carry the system locale again.
        App.applyLocale(getResources());
    }	
    public static Locale getLocale(Context context) {

    	return (LocationStore.getLanguage());
	}

}
