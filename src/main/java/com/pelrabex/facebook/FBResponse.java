/*
 * Holds a reply's JSON body, status code and status message. FBClient fills them through readData
 * and the protected setters, and callers read them through the getters.
 */
package com.pelrabex.facebook;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FBResponse {

	private JSONObject mData;
	private int mResponseCode;
	private String mResponseMessage;
	private FBRequest mRequest;

	public FBResponse(FBRequest request) {
		mRequest = request;
	}

	public FBRequest getRequest() {
		return mRequest;
	}

	protected void readData(InputStream in) throws IOException {
		String data = readInputStream(in);
		try {
			// A body that is not a JSON object leaves mData unchanged, so getData returns null
			// unless an earlier read parsed.
			mData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getData() {
		return mData;
	}

	private String readInputStream(InputStream in) throws IOException {

		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 4096);
		StringBuilder buffer = new StringBuilder();

		int l;
		char[] buf = new char[1024];
		// Reads in 1024-character chunks until end of stream; the caller closes the stream.
		while ((l = reader.read(buf)) > -1) {
			buffer.append(buf, 0, l);
		}

		return buffer.toString();
	}

	protected void setResponseCode(int code) {
		mResponseCode = code;
	}

	public int getResponseCode() {
		return mResponseCode;
	}
	
	protected void setResponseMessage(String message) {
		mResponseMessage = message;
	}
	
	public String getResponseMessage() {
		return mResponseMessage;
	}
}
