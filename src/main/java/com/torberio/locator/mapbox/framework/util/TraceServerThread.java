/*
 * Background thread that serves the buffered log as one HTML page over minimal HTTP/1.0 on the
 * loopback interface. It handles one client at a time: it reads the request line and answers with
 * the app name, a timestamp and the writer's text. It then asks the owning LogBuffer to reset,
 * closes the socket and sleeps a second before accepting again.
 */
package com.torberio.locator.mapbox.framework.util;

import Lanrodor.res.IntegerIds;
import Lanrodor.res.StringIds;

import com.torberio.locator.mapbox.generic.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class TraceServerThread extends Thread {
	final LogBuffer owner;
	private StringWriter writerV = null;
	public TraceServerThread(LogBuffer owner, StringWriter writerV) {
		super();
		this.owner = owner;
		this.writerV = writerV;
	}
	public void startIf(boolean startFlag) {
		if (startFlag)
			start();		
	}
	public void run() {
		Socket connectionSocket	= null;
		BufferedReader inFromClient = null;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The page title and the port come from app resources, so App's context must be set before
		// the thread starts.
		String serial = App.getContext().getString(StringIds.app_name);
	    int webservertraceport  = App.getContext().getResources().getInteger(IntegerIds.webservertraceport);
		ServerSocket welcomeSocket = null;

		try {

			// Binds only to the loopback address with a backlog of 50; if binding fails, e.g.
			// because the port is taken, the outer IOException handler ends the thread silently.
			welcomeSocket = new ServerSocket(webservertraceport, 50, InetAddress.getLoopbackAddress());

			while (true) {
				connectionSocket = welcomeSocket.accept();

				try {
				OutputStream clientOutput = connectionSocket.getOutputStream();
			    inFromClient = new BufferedReader(new InputStreamReader(connectionSocket
						.getInputStream()));
			    PrintWriter outToClient = new PrintWriter(clientOutput, true);
			    // A client that closes without sending a line gets no response; the rest of any
			    // request is never read.
			    if  (inFromClient.readLine() != null)
			    {

		    		String newLine = "\r\n";
		    		String content = "<html><head></head><body><h1>"+serial+" ["+df.format(new Date())+"]"+"</h1>" + writerV.toString() +	"</body></html>";

			    	outToClient.print("HTTP/1.0 200"+newLine);
				    outToClient.print("Content-Type: text/html"+newLine);
				    // Counts the body plus its trailing CRLF in bytes of the default charset,
				    // which is what the PrintWriter writes next.
				    outToClient.print("Content-Length: "+(content+newLine).getBytes().length+newLine);
				    outToClient.print(newLine);
				    outToClient.print(content+newLine);
				    outToClient.flush();
				    owner.reset();
			    }
				} catch (IOException e) {
					// the client went away: serve the next one
				}

				connectionSocket.close();
				// Throttles to at most one client per second.
				Thread.sleep(1000);
			}

		} catch (IOException e) {
			return;
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (welcomeSocket != null) {
				try {
					welcomeSocket.close();
				} catch (IOException e) {
				}
			}
			if (connectionSocket != null) {
				try {
					connectionSocket.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
