/*
 * Resolves a shortened URL by making one HTTP request on a background AsyncTask without following
 * redirects, then passes the Location header of a 3xx reply to the callback. The callback receives
 * null when the request fails or the reply is not a redirect.
 */
package se.ixdazo.android.util;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class ShortenedUrlToUrl {

	public static interface ShortenedUrlToUrlCallback {
		void onUrl(String url);
	}

	private static final Logger log = Logger.getLogger(ShortenedUrlToUrl.class);

	private static final int DEFAULT_TIMEOUT = 5; // SECONDS

	public static void toUrlFromShortenedUrl(final String shortenedUrl,
			ShortenedUrlToUrlCallback callback) {
		toUrlFromShortenedUrl(shortenedUrl, DEFAULT_TIMEOUT, callback);
	}

	public static void toUrlFromShortenedUrl(final String shortenedUrl,
			final int timeoutInSeconds, final ShortenedUrlToUrlCallback callback) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				String url = null;

				HttpURLConnection connection = null;

				try {
					URL realUrl = new URL(params[0]);
					connection = (HttpURLConnection) realUrl.openConnection();
					// Seconds to milliseconds: the default 5 becomes 5000.
					connection.setConnectTimeout(timeoutInSeconds * 1000);
					// If redirects were followed, the reply would be the target page and its
					// Location header would be lost.
					connection.setInstanceFollowRedirects(false);

					int responseCode = connection.getResponseCode();

					// For example, 301 / 100 is 3 and is accepted, while 200 gives 2 and leaves
					// url null.
					if (isAcceptedResponseCode(responseCode)) {
						url = connection.getHeaderField("location");
					}
				} catch (Exception e) {
					log.error(e, "Couldnt get url from shortened url");
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}

				return url;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs after doInBackground, so result may be null.
				callback.onUrl(result);
			}
		}.execute(shortenedUrl);
	}

	// Only redirect responses (3xx) carry the target url
	private static boolean isAcceptedResponseCode(int responseCode) {
		return responseCode / 100 == 3;
	}
}
