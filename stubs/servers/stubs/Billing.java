// Stands in for the billing (payment) web service behind torberio_domain and its point-of-sale page
// POINT_OF_SELL_URL (http://127.0.0.1:8092/pos). It never takes money: every payment request is
// answered unpaid (status ONGOING, nothing paid, the asked amount ongoing) with a checkout link on
// its own point-of-sale page. GET /seen lists the requests all stand-ins saw (Servers.requests).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

class Billing implements HttpHandler {
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = Servers.query(x);
		if (path.equals("/seen")) {
			Servers.reply(x, 200, "text/plain", String.join("\n", new ArrayList<>(Servers.seen)));
		} else if (path.equals("/pos")) {
			Servers.reply(x, 200, "text/html", "<html><body><h1>Point of sale (stand-in)</h1><p>User " + q.get("paymentrequest")
				+ ", amount " + q.get("payment_amount") + " EUR. No payment is taken here: billing stays unpaid.</p></body></html>");
		} else {
			String user = q.getOrDefault("userId", "");
			double amount = Double.parseDouble(q.getOrDefault("amount", "0"));
			String checkout = "http://" + x.getRequestHeaders().getFirst("Host") + "/pos?paymentrequest="
				+ URLEncoder.encode(user, StandardCharsets.UTF_8) + "&payment_amount=" + Math.round(amount);
			Servers.reply(x, 200, "application/json", "{\"userId\":" + Servers.str(user) + ",\"status\":\"ONGOING\",\"extras\":[{\"ongoing\":["
				+ amount + "],\"paid\":[0.0],\"checkout\":" + Servers.str(checkout) + "}]}");
		}
	}
}
