// Stands in for the places web service at https://maps.googleapis.com/maps/api/place/ (TLS, see
// Servers): text search answers the places of data/places.txt within 20 km of "location", nearest
// first; details answers a place's phone number; photo answers a PNG drawn for the reference.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Answers from the rows of data/places.txt. Unlike the real Places service, text search ignores
 * the query text and returns every row within 20 km of "location", nearest first. Photo requests
 * get a drawn PNG whose colour comes from the reference's hash, not a photograph.
 */
class Places implements HttpHandler {
	public void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> q = Servers.query(x);
		List<String[]> places = Servers.data("places.txt");
		if (path.endsWith("/place/photo")) {
			String ref = q.getOrDefault("photoreference", "");
			// as large as asked, at most 400x300
			int w = Math.min(400, Integer.parseInt(q.getOrDefault("maxwidth", "400")));
			int h = Math.min(300, Integer.parseInt(q.getOrDefault("maxheight", "300")));
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(ref.hashCode() | 0x404040));
			g.fillRect(0, 0, w, h);
			g.setColor(Color.WHITE);
			g.fillOval(w / 4, h / 4, w / 2, h / 2);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			Servers.reply(x, 200, "image/png", png.toByteArray());
		} else if (path.endsWith("/place/details/json")) {
			String[] p = places.stream().filter(r -> r[0].equals(q.get("placeid"))).findFirst().orElse(null);
			Servers.reply(x, 200, "application/json", p == null ? "{\"status\":\"NOT_FOUND\"}" : "{\"status\":\"OK\",\"result\":{\"place_id\":"
				+ Servers.str(p[0]) + ",\"name\":" + Servers.str(p[1]) + (p[5].isEmpty() ? "" : ",\"international_phone_number\":" + Servers.str(p[5])) + "}}");
		} else if (path.endsWith("/place/textsearch/json") || path.endsWith("/place/search/json")) {
			String[] at = q.getOrDefault("location", "0,0").split(",");
			double lat = Double.parseDouble(at[0]), lng = Double.parseDouble(at[1]);
			ToDoubleFunction<String[]> km = r -> Servers.km(lat, lng, Double.parseDouble(r[2]), Double.parseDouble(r[3]));
			String results = places.stream().filter(r -> km.applyAsDouble(r) <= 20).sorted(Comparator.comparingDouble(km))
				.map(r -> "{\"place_id\":" + Servers.str(r[0]) + ",\"name\":" + Servers.str(r[1]) + ",\"geometry\":{\"location\":{\"lat\":" + r[2] + ",\"lng\":" + r[3]
					+ "}},\"formatted_address\":" + Servers.str(r[4]) + ",\"vicinity\":" + Servers.str(r[4]) + ",\"icon\":\"https://maps.googleapis.com/icon.png\""
					+ ",\"photos\":[{\"photo_reference\":" + Servers.str("photo-" + r[0]) + ",\"width\":400,\"height\":300}]}")
				.collect(Collectors.joining(","));
			Servers.reply(x, 200, "application/json", "{\"status\":\"" + (results.isEmpty() ? "ZERO_RESULTS" : "OK") + "\",\"results\":[" + results + "]}");
		} else {
			Servers.reply(x, 404, "text/plain", "not found");
		}
	}
}
