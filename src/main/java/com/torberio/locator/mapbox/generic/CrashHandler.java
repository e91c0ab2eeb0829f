package com.torberio.locator.mapbox.generic;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	final App app;
	CrashHandler(App owner) {
		app = owner;
	}
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		app.logCrash(t, e);
	}
}
