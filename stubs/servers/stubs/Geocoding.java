// Stands in for the geocoding web service behind MAP_REQUEST_URL (http://127.0.0.1:8091/geocoding/).
// GET {base}{lng},{lat}.json answers the nearest place of data/gazetteer.txt, GET {base}{name}.json
// the place whose name the text holds (case-insensitive), both as a feature collection with
// place_name and center [lng, lat]. A place with a price answers the payment record
// {"userId":..,"extras":[{"ongoing":[price],"paid":[0.0]}]} for the requesting user instead.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

class Geocoding implements HttpHandler {
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		if (!path.startsWith("/geocoding/") || !path.endsWith(".json")) { Servers.reply(x, 404, "text/plain", "not found"); return; }
		String text = path.substring(11, path.length() - 5).trim().toLowerCase();
		String[] lngLat = text.split(",");
		String[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (String[] g : Servers.data("gazetteer.txt")) {
			try {
				double km = Servers.km(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]), Double.parseDouble(g[2]), Double.parseDouble(g[3]));
				if (km < bestKm) { bestKm = km; best = g; }
			} catch (RuntimeException notCoordinates) {
				if (!text.isEmpty() && text.contains(g[0].toLowerCase()) && (best == null || g[0].length() > best[0].length())) best = g;
			}
		}
		Map<String, String> q = Servers.query(x);
		String body;
		if (best != null && best.length > 4)
			body = "{\"userId\":" + Servers.str(q.getOrDefault("userId", "")) + ",\"extras\":[{\"ongoing\":[" + best[4] + "],\"paid\":[0.0]}]}";
		else
			body = "{\"type\":\"FeatureCollection\",\"query\":[" + Servers.str(text) + "],\"features\":[" + (best == null ? "" : "{\"type\":\"Feature\",\"text\":"
				+ Servers.str(best[0]) + ",\"place_name\":" + Servers.str(best[0] + ", " + best[1]) + ",\"center\":[" + best[3] + "," + best[2] + "]}") + "]}";
		Servers.reply(x, 200, "application/json", body);
	}
}
