/*
 * Collects log text in a StringWriter through an auto-flushing PrintWriter and, when constructed,
 * starts a TraceServerThread that serves that writer's contents.
 */
package com.torberio.locator.mapbox.framework.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogBuffer {
	private StringWriter writerV = new StringWriter();
	private PrintWriter printWriterV = null;
	private TraceServerThread			server;
	private boolean resetPending = false;
	public LogBuffer()
	{
		super();
		printWriterV = new PrintWriter(writerV, true);
		startServer();
	}
	private synchronized void startServer() {
		server = new TraceServerThread(this, writerV);
		server.startIf(true);		
	}
	/**
	 * Swaps in a fresh writer only while a reset is pending; otherwise the text keeps growing.
	 */
	final void reset() {
		if (isResetPending()) {
			writerV=new StringWriter();
			printWriterV = new PrintWriter(writerV, true);
		}
	}
	private boolean isResetPending() {
		return resetPending;
	}
	public void append(String msg) {
		printWriterV.append(msg);
	}

}
