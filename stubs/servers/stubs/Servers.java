// Starts the stand-ins for the outside servers the app talks to, for tests and the start host:
// geocoding (Geocoding, http on 8091), billing (Billing, http on 8092) and, with TLS on 443, the
// places service (Places), the link shortener and the maps site (Links). The test JVM maps their
// host names to 127.0.0.1 (-Djdk.net.hosts.file=stubs/servers/hosts) and trusts the self-signed
// certificate the build makes with keytool (-Djavax.net.ssl.trustStore=target/stubs.p12).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servers {
	/** Every request the stand-ins saw, "host/path?query", oldest first. */
	static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
	private static boolean started;

	/** Starts all stand-ins once per JVM; a port already bound (by another class loader) counts as up. */
	public static synchronized void startAll() throws Exception {
		if (started) return;
		started = true;
		start(HttpServer.create(), 8091, new Geocoding());
		start(HttpServer.create(), 8092, new Billing());
		String store = System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12");
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) { keys.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer tls = HttpsServer.create();
		tls.setHttpsConfigurator(new HttpsConfigurator(ssl));
		HttpHandler places = new Places(), links = new Links();
		start(tls, 443, x -> (x.getRequestHeaders().getFirst("Host").startsWith("maps.googleapis.com") ? places : links).handle(x));
	}

	private static void start(HttpServer server, int port, HttpHandler handler) throws IOException {
		try {
			server.bind(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			System.err.println("stand-in port " + port + " already bound: " + e.getMessage());
			return;
		}
		server.createContext("/", x -> {
			try {
				if (!x.getRequestURI().getPath().equals("/seen")) seen.add(x.getRequestHeaders().getFirst("Host") + x.getRequestURI());
				handler.handle(x);
			} catch (RuntimeException e) {
				reply(x, 500, "text/plain", String.valueOf(e));
			}
		});
		server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in " + port); t.setDaemon(true); return t; }));
		server.start();
	}

	/** The requests the stand-ins saw, read over http so that any class loader of this JVM gets them. */
	public static List<String> requests() throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:8092/seen").openStream()) {
			return Arrays.asList(new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n"));
		}
	}

	static void reply(HttpExchange x, int code, String type, Object body) throws IOException {
		byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = x.getResponseBody()) { out.write(b); }
	}

	static void redirect(HttpExchange x, int code, String location) throws IOException {
		x.getResponseHeaders().set("Location", location);
		reply(x, code, "text/html", "<a href=\"" + location + "\">moved</a>");
	}

	static Map<String, String> query(HttpExchange x) {
		Map<String, String> q = new HashMap<>();
		String raw = x.getRequestURI().getRawQuery();
		if (raw != null) for (String p : raw.split("&")) {
			String[] kv = p.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	/** Rows of a data file in stubs/servers/data, fields split at ';', '#' lines skipped. */
	static List<String[]> data(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String l : Files.readAllLines(Paths.get("stubs/servers/data", file)))
			if (!l.isBlank() && !l.startsWith("#")) rows.add(l.split(";", -1));
		return rows;
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
