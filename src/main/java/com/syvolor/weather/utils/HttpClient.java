package com.syvolor.weather.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*A plain HTTP GET client for the background tasks. It holds one connection at a time*/
public class HttpClient {

	private static HttpURLConnection connection;

	/**
	 * Base address of the weather API. The system property weather.api.base points it elsewhere.
	 */
	public static String apiBase() {
		return System.getProperty("weather.api.base", "https://api.accuweather.com");
	}

	/**
	 * Base address of the IP-location lookup. The system property weather.iplookup.base points it
	 * elsewhere.
	 */
	public static String ipLookupBase() {
		return System.getProperty("weather.iplookup.base", "http://www.geoplugin.net");
	}

	public static void connect(String url) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.connect();
	}

	/**
	 * The body's lines. An error status throws IOException, as does a read before connect.
	 */
	public static String[] readLines() throws IOException {
		if (connection == null) {
			throw new IOException("not connected");
		}
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			reader.close();
		}
		return lines.toArray(new String[0]);
	}

	public static void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}
}
