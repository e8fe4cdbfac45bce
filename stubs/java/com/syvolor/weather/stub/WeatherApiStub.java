/*
 * Stand-in for the AccuWeather API and the geoplugin IP lookup, which cannot be reached here;
 * started by the tests and the start on 127.0.0.1. Answers from the small data file stubs/cities.*.
 */
package com.syvolor.weather.stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.time.temporal.ChronoUnit.*;

@SuppressWarnings({"unchecked", "serial"})
public final class WeatherApiStub {
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r);
		t.setDaemon(true); // never keeps the JVM running
		return t;
	});
	private final AtomicInteger count = new AtomicInteger();
	private final List<Object> cities;
	private final Map<String, Object> ips;
	private final HttpServer server;

	private WeatherApiStub(Path dataFile) throws IOException {
		var data = m(new Json(Files.readString(dataFile)).value());
		cities = l(data.get("cities"));
		ips = m(data.get("ips"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		try { // started from a daemon thread, so that its dispatcher thread is a daemon too
			pool.submit(server::start).get();
		} catch (InterruptedException | ExecutionException e) { throw new IOException(e); }
	}

	public static WeatherApiStub start(Path dataFile) throws IOException { return new WeatherApiStub(dataFile); }
	public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }
	public int requests() { return count.get(); }
	public void stop() { server.stop(0); pool.shutdownNow(); }

	private static final class Fail extends RuntimeException {
		final int status;
		Fail(int status, String code) { super("{\"Code\":\"" + code + "\"}"); this.status = status; }
	}

	private void handle(HttpExchange x) throws IOException {
		int status = 200;
		String body;
		try { body = route(x); } catch (Fail e) { status = e.status; body = e.getMessage(); }
		byte[] b = body.getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		count.incrementAndGet(); // before the client can see the answer
		x.sendResponseHeaders(status, b.length);
		try (OutputStream o = x.getResponseBody()) { o.write(b); }
	}

	private String route(HttpExchange x) {
		String p = x.getRequestURI().getPath(), raw = x.getRequestURI().getRawQuery();
		if (p.equals("/json.gp")) {
			// an address missing from "ips" gets an answer without a position, as the lookup gives one
			Object cityKey = ips.get(x.getRemoteAddress().getAddress().getHostAddress());
			if (cityKey == null) return "{\"geoplugin_status\":404,\"geoplugin_latitude\":\"\",\"geoplugin_longitude\":\"\"}";
			var c = city((String) cityKey);
			return fmt("{\"geoplugin_city\":\"%s\",\"geoplugin_latitude\":\"%.4f\",\"geoplugin_longitude\":\"%.4f\"}",
					c.get("name"), c.get("lat"), c.get("lon"));
		}
		Map<String, String> q = new HashMap<>();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			String[] a = kv.split("=", 2);
			q.put(a[0], a.length > 1 ? URLDecoder.decode(a[1], UTF_8) : "");
		}
		String key = p.substring(p.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
		// Any non-blank apikey counts as authorized here, unlike the AccuWeather API, which checks
		// the key itself; a missing or blank one on a known endpoint gets 401.
		boolean metric = "true".equals(q.get("metric")), auth = !q.getOrDefault("apikey", "").isBlank();
		String text = q.getOrDefault("q", "").trim();
		switch (p.startsWith("/locations/") ? p : p.substring(0, p.lastIndexOf('/') + 1)) {
			case "/locations/v1/cities/autocomplete":
				if (!auth) break;
				StringJoiner j = new StringJoiner(",", "[", "]");
				// Only cities listed in the data file are searched, by a case-insensitive prefix
				// of their name, so an empty query returns [] rather than results from
				// AccuWeather's whole location list.
				for (Object c : cities)
					if (!text.isEmpty() && ((String) m(c).get("name")).regionMatches(true, 0, text, 0, text.length()))
						j.add(place(m(c), ""));
				return j.toString();
			case "/locations/v1/cities/geoposition/search.json":
				if (!auth) break;
				double lat, lon;
				try {
					String[] ll = text.split(",");
					lat = Double.parseDouble(ll[0]);
					lon = Double.parseDouble(ll[1]);
				} catch (RuntimeException e) { throw new Fail(400, "BadRequest"); }
				// Unlike the AccuWeather lookup, any position, however far away, resolves to the
				// nearest city in the data file, using plain squared degree differences.
				var c = m(Collections.min(cities, Comparator.comparingDouble(o ->
						Math.pow(n(m(o).get("lat")) - lat, 2) + Math.pow(n(m(o).get("lon")) - lon, 2))));
				return place(c, fmt(",\"GeoPosition\":{\"Latitude\":%.4f,\"Longitude\":%.4f}", c.get("lat"), c.get("lon")));
			case "/currentconditions/v1/": if (auth) return current(city(key)); break;
			case "/forecasts/v1/hourly/12hour/": if (auth) return hourly(city(key), metric); break;
			case "/forecasts/v1/daily/15day/": if (auth) return daily(city(key), metric); break;
			default: throw new Fail(404, "NotFound");
		}
		throw new Fail(401, "Unauthorized"); // a known endpoint without apikey
	}

	private Map<String, Object> city(String key) {
		for (Object c : cities) if (key.equals(m(c).get("key"))) return m(c);
		throw new Fail(404, "NotFound");
	}

	private static String place(Map<String, Object> c, String extra) {
		return fmt("{\"Key\":\"%s\",\"LocalizedName\":\"%s\",\"Country\":{\"LocalizedName\":\"%s\"}%s}",
				c.get("key"), c.get("name"), c.get("country"), extra);
	}

	private static String current(Map<String, Object> c) {
		List<Object> n = l(c.get("now")), d0 = day(c, 0);
		double t = n(n.get(2)), w = n(n.get(5)), p = n(n.get(7));
		return fmt("[{\"LocalObservationDateTime\":\"%s\",\"WeatherText\":\"%s\",\"WeatherIcon\":%.0f,\"Temperature\":%s,"
				+ "\"RelativeHumidity\":%.0f,\"DewPoint\":%s,\"Wind\":{\"Speed\":%s},\"CloudCover\":%.0f,\"Pressure\":%s,"
				+ "\"TemperatureSummary\":{\"Past6HourRange\":%s,\"Past24HourRange\":%s}}]",
				now().truncatedTo(MINUTES).format(ISO), n.get(0), n.get(1), temp(t), n.get(3), temp(n(n.get(4))),
				both(w, "km/h", w * 0.621371, "mi/h"), n.get(6), both(p, "mb", p * 0.02953, "inHg"),
				range(t - 2, t + 1), range(Math.min(n(d0.get(2)), t - 2), Math.max(n(d0.get(3)), t + 1)));
	}

	private static String hourly(Map<String, Object> c, boolean metric) {
		List<Object> now = l(c.get("now")), d0 = day(c, 0);
		OffsetDateTime hour = now().truncatedTo(HOURS);
		StringJoiner j = new StringJoiner(",", "[", "]");
		for (int h = 1; h <= 12; h++) {
			OffsetDateTime at = hour.plusHours(h);
			// today's min..max daily curve, starting from the current temperature and joining the curve by hour 12
			double v = curve(d0, at) + (n(now.get(2)) - curve(d0, hour)) * (12 - h) / 12;
			j.add(fmt("{\"DateTime\":\"%s\",\"WeatherIcon\":%.0f,\"Temperature\":%s}", at.format(ISO), now.get(1), deg(v, metric)));
		}
		return j.toString();
	}

	/** The day's minimum at 04:00 up to its maximum at 16:00. */
	private static double curve(List<Object> d, OffsetDateTime t) {
		return n(d.get(2)) + (n(d.get(3)) - n(d.get(2))) * (1 - Math.cos(Math.PI * (t.getHour() - 4) / 12)) / 2;
	}

	private static String daily(Map<String, Object> c, boolean metric) {
		StringJoiner j = new StringJoiner(",", "{\"DailyForecasts\":[", "]}");
		for (int i = 0; i < 15; i++) {
			var d = day(c, i);
			double w = n(d.get(6));
			j.add(fmt("{\"Date\":\"%s\",\"Temperature\":{\"Minimum\":%s,\"Maximum\":%s},\"HoursOfSun\":%.1f,\"Day\":{\"Icon\":%.0f,"
					+ "\"IconPhrase\":\"%s\",\"RainProbability\":%.0f,\"CloudCover\":%.0f,\"Wind\":{\"Speed\":%s}}}",
					now().truncatedTo(DAYS).plusDays(i).withHour(7).format(ISO), deg(n(d.get(2)), metric),
					deg(n(d.get(3)), metric), d.get(7), d.get(0), d.get(1), d.get(4), d.get(5),
					metric ? val(w, "km/h") : val(w * 0.621371, "mi/h")));
		}
		return j.toString();
	}

	private static List<Object> day(Map<String, Object> c, int i) {
		List<Object> days = l(c.get("days"));
		// Days from the file repeat in a cycle, so with 3 entries the fourth forecast day is the
		// same as today, unlike a real 15-day forecast.
		return l(days.get(i % days.size()));
	}

	private static OffsetDateTime now() { return OffsetDateTime.now(ZoneOffset.UTC); }
	private static double f(double c) { return c * 9 / 5 + 32; }
	private static String deg(double c, boolean metric) { return metric ? val(c, "C") : val(f(c), "F"); }
	private static String val(double v, String unit) { return fmt("{\"Value\":%.1f,\"Unit\":\"%s\"}", v, unit); }
	private static String both(double m, String mu, double i, String iu) {
		return "{\"Metric\":" + val(m, mu) + ",\"Imperial\":" + val(i, iu) + "}";
	}
	private static String temp(double c) { return both(c, "C", f(c), "F"); }
	private static String range(double lo, double hi) { return "{\"Minimum\":" + temp(lo) + ",\"Maximum\":" + temp(hi) + "}"; }
	private static String fmt(String f, Object... a) { return String.format(Locale.ROOT, f, a); }
	private static double n(Object o) { return (Double) o; }
	private static List<Object> l(Object o) { return (List<Object>) o; }
	private static Map<String, Object> m(Object o) { return (Map<String, Object>) o; }

	/** Minimal JSON reader, enough for the data file: objects, arrays, plain strings, numbers (as Double). */
	private static final class Json {
		private final String s;
		private int i;
		Json(String s) { this.s = s; }

		Object value() {
			char c = s.charAt(i++);
			if (" \t\r\n:,".indexOf(c) >= 0) return value();
			if (c == '"') return s.substring(i, (i = s.indexOf('"', i) + 1) - 1); // i moves past the closing quote
			if (c != '{' && c != '[') {
				int start = i - 1;
				while ("+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
				return Double.parseDouble(s.substring(start, i));
			}
			Map<String, Object> m = new LinkedHashMap<>();
			List<Object> l = new ArrayList<>();
			while (true) {
				while (" \t\r\n,".indexOf(s.charAt(i)) >= 0) i++;
				if (s.charAt(i) == '}' || s.charAt(i) == ']') { i++; return c == '{' ? m : l; }
				if (c == '[') l.add(value());
				else m.put((String) value(), value()); // the second value() skips the ':'
			}
		}
	}
}
