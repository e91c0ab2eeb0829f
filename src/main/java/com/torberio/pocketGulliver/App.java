/*
 * Collects diagnostic text for crash reports. logCrash first runs the inherited handler, then logs
 * the result of getDeviceInfo. getDeviceInfo writes a header with the Android version, the device
 * model and the app version code, then appends a dump of the device log read from a logcat
 * process.
 */
package com.torberio.pocketGulliver;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.torberio.locator.mapbox.framework.util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;

public class App extends com.torberio.locator.mapbox.generic.App {
	private static final String TAG = App.class.getSimpleName();
	

	public static StringBuilder getDeviceInfo(){
		PackageInfo pInfo=null;
		try {
			// If the context is missing or the package is unknown, pInfo stays null and the header
			// shows "(null)" as the app version.
			pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
		} catch (NullPointerException e) {  
		    Log.d(TAG, e.getMessage());
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, e.getMessage());
		}

		String model = android.os.Build.MODEL;  
		// The manufacturer is put in front of the model only when the model string does not
		// already start with it.
		if (!model.startsWith(android.os.Build.MANUFACTURER))  
		    model = android.os.Build.MANUFACTURER + " " + model;  
	
		// Determine if Android version allows logging to retrieve other
		// application logs
		String logCommand="logcat -d -v time";
		// On SDK 15 and below, the logcat filter keeps only the listed tags at verbose level and
		// silences every other tag.
		if(android.os.Build.VERSION.SDK_INT<=15){
		  // restrict the output to the tags of this application
		  logCommand="logcat -d -v time RRFGM:v dalvikvm:v System.err:v *:s";
		}
		//get the log.
		Process process;
		StringBuilder log=null;
		InputStreamReader reader=null;
	    try {
	        // get input stream
	        process = Runtime.getRuntime().exec(logCommand);
	        reader = new InputStreamReader(process.getInputStream());
	        // read output
	        log=new StringBuilder();
	        char[] buffer = new char[10000];
	        log.append("Android version: " + android.os.Build.VERSION.SDK_INT + "\n");
	        log.append("Device: " + model + "\n"); 
	        log.append("App version: " + (pInfo == null ? "(null)" : pInfo.versionCode) + "\n"); 
	        // Reads the process output in chunks of up to 10000 characters until read returns -1
	        // at the end of the stream.
	        while (true) {
	            int read = reader.read(buffer, 0, buffer.length);
	            if(read == -1)
	                break;
	            log.append(buffer, 0, read);
	        }
	        reader.close();
	        log.trimToSize();
	        return log;
	    }catch (IOException e) {
	        // If exec or a read fails, the reader is closed when it was opened and control falls
	        // through to return null, so any partial log is dropped.
	        if (log != null) {
	            log.trimToSize();
	        }

	        if (reader != null) {
	            try {
	                reader.close();
	            }
	            catch (IOException ignored) {
	            }
	        }
	    }
	    return null;
	}

    @Override
    protected void logCrash(Thread t, Throwable e){
		super.logCrash(t, e);
		// String.valueOf turns a null result from getDeviceInfo into the text "null" instead of
		// failing.
		Logger.error(TAG, String.valueOf(getDeviceInfo()));
	}

}
