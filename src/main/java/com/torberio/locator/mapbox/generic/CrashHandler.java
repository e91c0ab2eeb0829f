/*
 * Uncaught-exception handler that lets App log the crash, then forwards it to the default handler
 * that was in place when this one was created.
 */
package com.torberio.locator.mapbox.generic;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	final App app;
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	CrashHandler(App owner) {
		app = owner;
	}
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		app.logCrash(t, e);
		if (previous != null)
			previous.uncaughtException(t, e);
	}
}
