// Stands in for the link shortener (https://goo.gl/maps/<id>, https://maps.app.goo.gl/<id>) and the
// maps site (https://www.google.com/maps/...), TLS, see Servers: a short id of data/links.txt
// redirects (301) to its long maps URL, a maps URL redirects (302) to the site's final page
// https://www.google.com/maps?continue=<url>, which answers 200.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

class Links implements HttpHandler {
	public void handle(HttpExchange x) throws IOException {
		String host = x.getRequestHeaders().getFirst("Host").replaceFirst(":443$", ""), path = x.getRequestURI().getPath();
		if (host.equals("www.google.com") && path.equals("/maps")) {
			Servers.reply(x, 200, "text/html", "<html><body><h1>Maps (stand-in)</h1></body></html>");
		} else if (host.equals("www.google.com") && path.startsWith("/maps/")) {
			Servers.redirect(x, 302, "https://www.google.com/maps?continue=" + URLEncoder.encode("https://" + host + x.getRequestURI(), StandardCharsets.UTF_8));
		} else if (host.equals("goo.gl") && path.startsWith("/maps/") || host.equals("maps.app.goo.gl")) {
			String id = path.substring(path.lastIndexOf('/') + 1);
			for (String[] l : Servers.data("links.txt")) if (l[0].equals(id)) { Servers.redirect(x, 301, l[1]); return; }
			Servers.reply(x, 404, "text/html", "<html><body>No such short link (stand-in)</body></html>");
		} else {
			Servers.reply(x, 404, "text/plain", "not found");
		}
	}
}
