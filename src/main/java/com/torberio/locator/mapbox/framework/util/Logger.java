/*
 * Static logging front end: each level method, when the current level admits it, writes to
 * Android's log and records an HTML-escaped, time-stamped line for the trace web page. Lines
 * recorded before enable() wait in a pending list. The first record after enable() creates the
 * LogBuffer, which starts the trace server, and drains that list in order.
 */
package com.torberio.locator.mapbox.framework.util;

import Lanrodor.res.IntegerIds;

import android.text.TextUtils;
import android.util.Log;

import com.torberio.locator.mapbox.generic.App;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Logger {
	public enum LEVEL {
		/** no logging */
		none,
		/** info messages, written with Log.i */
		info,
		/** warnings, written with Log.w */
		warn,
		/** debug messages, written with Log.d */
		debug,
		/** errors, written with Log.e */
		error,
		/** all of the above */
		all
	}

	/**
	 * Starts at none, so nothing is logged until configureLevel or setLevel runs.
	 */
	private static LEVEL level = LEVEL.none;
	private static boolean ready = false;
	private static LogBuffer buffer;
	static StringWriter stringWriter = new StringWriter();
	static PrintWriter printWriter = new PrintWriter(stringWriter,true);
	private static DateFormat timeFormat = new SimpleDateFormat("ss.SSS");
	private static ArrayList pending = new ArrayList();
	public static void enable() {
		ready = true;
	}
	/**
	 * Honours the requested level only when the TRACE_ALLOWED integer resource is 1; any other
	 * value forces none.
	 */
	public static void configureLevel(LEVEL level) {
		if (App.getContext().getResources().getInteger(IntegerIds.TRACE_ALLOWED)==1)
			Logger.level = level;
		else 
			Logger.level = LEVEL.none;
	}
	// Messages are kept until enable() is called, then handed to the buffer served over HTTP
	private static synchronized void record(String msg)
	{
		// A call at 12:00:07.250 with "[Info]Main : a<b" yields "[07.250][Info]Main : a&lt;b<br>"
		// plus a newline; the shared SimpleDateFormat is used only under this method's lock.
		String timePrefixedMsg = "[" + timeFormat.format(new java.util.Date())+"]" + TextUtils.htmlEncode(msg) + "<br>\n";
		if (!ready)
			pending.add(timePrefixedMsg);
		else {
			if (buffer == null) {
				buffer = new LogBuffer();
				
				Iterator it = pending.iterator();
				while (it.hasNext())
					buffer.append((String)it.next());
				pending.clear();
			}
			buffer.append(timePrefixedMsg);
		}
		
	}
	public static void debug(String TAG, String message) {
		// Levels are not cumulative: only all or the exact level passes, so with level warn this
		// method, info and error all stay silent.
		if (level == LEVEL.all || level == LEVEL.debug) {
			Log.d(TAG, message);
			record("[Debug]"+TAG+" : "+message);
		}
	}
	
	/**
	 * Unlike configureLevel, sets the level without checking the TRACE_ALLOWED resource.
	 */
	public static void setLevel(LEVEL level) {
		Logger.level = level;
	}

	public static void info(String TAG, String message) {
		if (level == LEVEL.all || level == LEVEL.info) {
			Log.i(TAG, message);
			record("[Info]"+TAG+" : "+message);
		}
	}

	public static void warn(String TAG, String message) {
		if (level == LEVEL.all || level == LEVEL.warn) {
			Log.w(TAG, message);
			record("[Warn]"+TAG+" : "+message);
		}
	}
	
	public static void error(String TAG, String message) {
		if (level == LEVEL.all || level == LEVEL.error) {
			Log.e(TAG, message);
			record("[Error]"+TAG+" : "+message);
		}
	}

}
