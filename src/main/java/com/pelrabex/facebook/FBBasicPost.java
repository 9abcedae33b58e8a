/*
 * Describes a POST whose body is the given map, form-encoded in UTF-8, with the session's access
 * token appended. FBClient calls writeData on the connection's output stream and then reads the
 * reply.
 */
package com.pelrabex.facebook;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class FBBasicPost extends FBRequest {

	private Map<String, String> mData;
	private FBSession mSession;
	private String mResource;

	public FBBasicPost(FBSession session, String resource, Map<String, String> data) {
		mSession = session;
		mResource = resource;
		mData = data;
	}

	@Override
	public void writeData(OutputStream out) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"), 4096);
		// Tracks whether a pair has already been written, so each later pair, including the token,
		// gets a leading ampersand.
		boolean addAmp = false;

		if (mData != null) {
			for (Iterator<Map.Entry<String, String>> it = mData.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, String> entry = it.next();
				// Entries with null values are skipped, so a feed map holding only a message gives
				// "message=..." alone. Keys are written without encoding.
				if (entry.getValue() != null) {
					if (addAmp) {
						writer.write("&");
					}

					writer.write(entry.getKey());
					writer.write("=");
					writer.write(URLEncoder.encode(entry.getValue(), "UTF-8"));

					addAmp = true;
				}
			}
		}

		if (getSession() != null) {
			String token = getSession().getAuthToken();
			if (token != null) {
				if (addAmp) {
					writer.write("&");
				}

				writer.write("access_token");
				writer.write("=");
				writer.write(URLEncoder.encode(token, "UTF-8"));
			}
		}

		// Flushes but does not close; FBClient closes the underlying stream after this returns.
		writer.flush();
	}

	@Override
	public String getMethod() {
		return "POST";
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

	@Override
	public String getResource() {
		return mResource;
	}

	@Override
	public FBSession getSession() {
		return mSession;
	}
}
