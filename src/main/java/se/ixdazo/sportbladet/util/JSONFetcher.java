/*
 * Downloads JSON text over HTTP with retries and an optional cache, and parses it into a
 * JSONObject or JSONArray. Every overload ends in the four-argument getJSONString. That method
 * reads the cache first when asked, then calls getTextStringFromUrl until it gets non-empty text
 * or has made three attempts, and writes the result back to the cache. The class holds only static
 * methods, and the private constructor prevents instances.
 */
package se.ixdazo.sportbladet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.IoUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class JSONFetcher {

	private static final Logger log = Logger.getLogger();

	private static final int MAX_READ_ATTEMPTS = 3;
	private static final int READ_TIMEOUT = 5000; // 5 seconds

	/**
	 * The method that does all the work
	 * 
	 * @param url
	 *            the url to the data
	 * @param cache
	 *            the cache to use
	 * @param readFromCache
	 *            if the method should try to read data from cache before
	 *            fetching from the web
	 * @param failurecallback
	 *            an optional callback that will be run if the method fails to
	 *            download the json data
	 * @return the downloaded json data if available
	 * @throws MalformedURLException
	 *             if the url is malformed
	 * @throws IOException
	 *             for various I/O errors
	 */
	public static String getJSONString(String url, Cache cache, boolean readFromCache, Runnable failurecallback) throws MalformedURLException, IOException {
		// A cache hit returns at once; a null from the cache falls through to the network.
		if (cache != null && readFromCache) {
			String data = cache.getJsonFromCache(url);
			if (data != null) {
				return data;
			}
		}

		log.debug("Fetching JSON data from url = %s", url);

		String jsonString = null;

		int attempts = 0;
		// The timeout grows with each attempt, 5000, then 10000, then 15000 ms, and the loop ends
		// at the first non-empty response.
		while (StringUtils.isEmpty(jsonString) && attempts < MAX_READ_ATTEMPTS) {
			jsonString = getTextStringFromUrl(url, ++attempts * READ_TIMEOUT);

			// The callback runs after every empty attempt, so it can run up to three times for one
			// call.
			if (failurecallback != null && StringUtils.isEmpty(jsonString)) {
				failurecallback.run();
			}

		}

		// The last attempt's result is stored even when it is null or empty.
		if (cache != null) {
			cache.addJsonToCache(url, jsonString);
		}

		// Empty text is reported as null, so callers only need a null check.
		return StringUtils.isEmpty(jsonString) ? null : jsonString;
	}

	/**
	 * The same value is used for the connect and read timeouts. I/O errors are logged and turned
	 * into null, and the stream and connection are released in finally on every path.
	 */
	public static String getTextStringFromUrl(String url, int readTimeOut) throws IOException {
		HttpURLConnection conn = null;
		InputStream in = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(readTimeOut);
			conn.setReadTimeout(readTimeOut);
			URLConnectionHelper.setHeaders(conn);
			in = conn.getInputStream();
			// The body is decompressed only when the server declares gzip encoding.
			if ("gzip".equals(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			return StringUtils.inputStreamToString(in);
		} catch (IOException e) {
			log.warn(e, "Failed to read url %s", url);
		} finally {
			IoUtils.closeAndIgnoreException(in);
			IoUtils.disconnect(conn);
		}

		return null;
	}

	public static JSONObject getObject(String url, Cache cache) throws JSONException, MalformedURLException, IOException {
		return getObject(url, cache, true);
	}

	public static JSONObject getObject(String url, Cache cache, boolean readFromCache) throws JSONException, MalformedURLException, IOException {
		String data = getJSONString(url, cache, readFromCache, null);
		return data != null ? new JSONObject(data) : null;
	}

	public static JSONArray getArray(String url, Cache cache) throws JSONException, MalformedURLException, IOException {
		String data = getJSONString(url, cache);

		// Missing data gives an empty array, whereas getObject returns null.
		if (data == null) {
			return new JSONArray();
		}

		return new JSONArray(data);
	}

	public static JSONObject getObject(String url) throws JSONException, MalformedURLException, IOException {
		// The cast selects the cache overload; with no cache, every call goes to the network.
		String data = getJSONString(url, (Cache) null);
		return data != null ? new JSONObject(data) : null;
	}

	public static String getJSONString(String url, Runnable failurecallback) throws MalformedURLException, IOException {
		return getJSONString(url, null, false, failurecallback);
	}

	public static String getJSONString(String url) throws MalformedURLException, IOException {
		// The cast selects the callback overload, with no cache and no callback.
		return getJSONString(url, (Runnable) null);
	}

	private JSONFetcher() {
	}

	public static String getJSONString(String url, Cache cache) throws MalformedURLException, IOException {
		return getJSONString(url, cache, true, null);
	}

	public static JSONArray getArray(String url) throws JSONException, MalformedURLException, IOException {
		return getArray(url, (Cache) null);
	}
}
