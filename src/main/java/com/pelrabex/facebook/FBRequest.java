package com.pelrabex.facebook;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A Graph API request run by FBClient: the resource, such as "/me/feed", is appended to the Graph
 * API address, followed by the params as a query. A GET carries the session's access_token in the
 * query, while a POST writes it into its body.
 */
public abstract class FBRequest {

	private static final String GRAPH_URL = "https://graph.facebook.com";

	public abstract void writeData(OutputStream out) throws IOException;

	public abstract String getMethod();

	public abstract Map<String, String> getParams();

	public abstract String getResource();

	public abstract FBSession getSession();

	public FBResponse createResponse() {
		return new FBResponse(this);
	}

	public URL getURL() throws UnsupportedEncodingException, MalformedURLException {
		StringBuilder sb = new StringBuilder(GRAPH_URL);
		sb.append(getResource());

		char separator = '?';
		Map<String, String> params = getParams();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() != null) {
					sb.append(separator).append(entry.getKey()).append('=');
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
					separator = '&';
				}
			}
		}

		if ("GET".equals(getMethod()) && getSession() != null && getSession().getAuthToken() != null) {
			sb.append(separator).append("access_token=");
			sb.append(URLEncoder.encode(getSession().getAuthToken(), "UTF-8"));
		}

		return new URL(sb.toString());
	}
}
