/*
 * Keeps one process-wide User-Agent string, replaceable via setUserAgent(), and sets it along with
 * JSON, US-English and gzip Accept headers on a connection.
 */
package se.ixdazo.sportbladet.util;

import java.net.URLConnection;

public class URLConnectionHelper {

    private static final String DEFAULT_USER_AGENT = "SportsApp/Fotboll/Android/1.0.0";
    private static String sUserAgent = DEFAULT_USER_AGENT;

    public static void setUserAgent(final String userAgent) {
        sUserAgent = userAgent;
    }

    /**
     * Must be called before the connection opens; since gzip is requested, callers should be ready
     * to receive a compressed body.
     */
    public static void setHeaders(final URLConnection urlConnection) {
        urlConnection.setRequestProperty("User-Agent", sUserAgent);
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Accept-Language", "en-us");
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
    }

}
