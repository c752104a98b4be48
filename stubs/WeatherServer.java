/*
 * Stand-in for the weather service that weather/YahooWeatherAPI calls, which is gone: a small HTTP
 * proxy (it takes the absolute-form requests a client sends to its proxy) that answers the three
 * URLs the app builds, from the places file beside it (stubs/places.txt):
 *   query.yahooapis.com/v1/public/yql?q=select * from geo.places where text="CITY COUNTRY"&format=xml
 *       the places whose name, alone or followed by their country or region, is that text;
 *   where.yahooapis.com/geocode?q=LAT,LON&gflags=R    the place nearest to that point;
 *   weather.yahooapis.com/forecastrss?w=WOEID&u=c|f   that place's weather, in Celsius or Fahrenheit.
 * With no match the answer holds no woeid (or no weather), so the app's lookup fails as it would.
 * Start: java stubs/WeatherServer.java PORT [PLACES_FILE]   (run in the project root), then point the
 * app at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT. Tests call WeatherServer.start.
 * Java only, no dependencies.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

	/** One line of the places file; temperatures in degrees Celsius. */
	record Place(String woeid, String name, String country, String region, double lat, double lon,
			String code, String text, int temp, int low, int high) {}

	private static final Pattern TEXT = Pattern.compile("text\\s*=\\s*\"([^\"]*)\"");

	private final List<Place> places = new ArrayList<Place>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/places.txt"));
		System.out.println("Weather stand-in: HTTP proxy on localhost:" + server.getAddress().getPort());
	}

	/** Starts the stand-in on the loopback address (port 0: a free one); stop it with stop(0). */
	public static HttpServer start(int port, Path placesFile) throws IOException {
		WeatherServer ws = new WeatherServer();
		for (String line : Files.readAllLines(placesFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			ws.places.add(new Place(f[0], f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5]),
					f[6], f[7], Integer.parseInt(f[8]), Integer.parseInt(f[9]), Integer.parseInt(f[10])));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ws::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		// A proxy gets the whole URL; a direct request names its host in the Host header
		String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":.*", "");
		Map<String, String> q = query(uri.getRawQuery());
		String path = uri.getPath();
		String body;
		int status = 200;
		if ("query.yahooapis.com".equals(host) && "/v1/public/yql".equals(path)) {
			body = geoPlaces(q.getOrDefault("q", ""));
		} else if ("where.yahooapis.com".equals(host) && "/geocode".equals(path)) {
			body = reverseGeocode(q.getOrDefault("q", ""));
		} else if ("weather.yahooapis.com".equals(host) && "/forecastrss".equals(path)) {
			body = forecast(q.get("w"), "c".equalsIgnoreCase(q.get("u")));
		} else {
			status = 404;
			body = "<error>no such service: " + esc(host + path) + "</error>";
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	/** geo.places: every place whose name, or name and country, or name and region, is the text. */
	private String geoPlaces(String yql) {
		Matcher m = TEXT.matcher(yql);
		String text = m.find() ? norm(m.group(1)) : "";
		StringBuilder results = new StringBuilder();
		int count = 0;
		for (Place p : places) {
			String name = norm(p.name());
			if (text.equals(name) || text.equals(name + " " + norm(p.country())) || text.equals(name + " " + norm(p.region()))) {
				count++;
				results.append("<place xmlns=\"http://where.yahooapis.com/v1/schema.rng\">")
						.append("<woeid>").append(p.woeid()).append("</woeid>")
						.append("<placeTypeName code=\"7\">Town</placeTypeName>")
						.append("<name>").append(esc(p.name())).append("</name>")
						.append("<country type=\"Country\">").append(esc(p.country())).append("</country>")
						.append("<admin1 type=\"State\">").append(esc(p.region())).append("</admin1>")
						.append("</place>\n");
			}
		}
		return "<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\"" + count + "\">\n<results>\n"
				+ results + "</results>\n</query>\n";
	}

	/** Reverse geocoding: the place nearest to "LAT,LON" on the globe. */
	private String reverseGeocode(String latLon) {
		Place nearest = null;
		try {
			String[] ll = latLon.split(",");
			double lat = Double.parseDouble(ll[0].trim());
			double lon = Double.parseDouble(ll[1].trim());
			double best = Double.MAX_VALUE;
			for (Place p : places) {
				double d = distance(lat, lon, p.lat(), p.lon());
				if (d < best) {
					best = d;
					nearest = p;
				}
			}
		} catch (RuntimeException e) {
			// not a point: nothing found
		}
		if (nearest == null)
			return "<ResultSet version=\"1.0\"><Error>0</Error><Found>0</Found></ResultSet>\n";
		return "<ResultSet version=\"1.0\"><Error>0</Error><Found>1</Found><Result>"
				+ "<latitude>" + nearest.lat() + "</latitude><longitude>" + nearest.lon() + "</longitude>"
				+ "<city>" + esc(nearest.name()) + "</city><state>" + esc(nearest.region()) + "</state>"
				+ "<country>" + esc(nearest.country()) + "</country><woeid>" + nearest.woeid() + "</woeid>"
				+ "</Result></ResultSet>\n";
	}

	/** The forecast feed of one woeid, temperatures in the unit asked for. */
	private String forecast(String woeid, boolean celsius) {
		// Each place has one fixed condition and one forecast line from the places file, the same
		// on every request, unlike a real weather feed, whose values follow the actual weather.
		Place p = null;
		for (Place each : places)
			if (each.woeid().equals(woeid))
				p = each;
		String head = "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n";
		if (p == null)
			return head + "<title>Yahoo! Weather - Error</title>\n<item><title>City not found</title></item>\n</channel>\n</rss>\n";
		return head + "<title>Yahoo! Weather - " + esc(p.name()) + "</title>\n"
				+ "<yweather:location city=\"" + esc(p.name()) + "\" region=\"" + esc(p.region()) + "\" country=\"" + esc(p.country()) + "\"/>\n"
				+ "<yweather:units temperature=\"" + (celsius ? "C" : "F") + "\"/>\n"
				+ "<item>\n<title>Conditions for " + esc(p.name()) + "</title>\n"
				+ "<yweather:condition text=\"" + esc(p.text()) + "\" code=\"" + p.code() + "\" temp=\"" + unit(p.temp(), celsius) + "\"/>\n"
				+ "<yweather:forecast low=\"" + unit(p.low(), celsius) + "\" high=\"" + unit(p.high(), celsius)
				+ "\" text=\"" + esc(p.text()) + "\" code=\"" + p.code() + "\"/>\n"
				+ "</item>\n</channel>\n</rss>\n";
	}

	private static long unit(int celsius, boolean inCelsius) {
		return inCelsius ? celsius : Math.round(celsius * 9 / 5.0 + 32);
	}

	/** Great-circle distance in km. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static String norm(String s) {
		return s.trim().replaceAll("\\s+", " ").toLowerCase();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
