/*
 * Describes a GET of a resource under a session, with no parameters and no body; FBClient only
 * reads the reply for it.
 */
package com.pelrabex.facebook;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class FBBasicGet extends FBRequest {

	private FBSession mSession;
	private String mResource;

	public FBBasicGet(FBSession session, String resource) {
		mSession = session;
		mResource = resource;
	}
	
	/**
	 * Throws because FBClient writes a request body only for POST, so a GET never reaches this
	 * method.
	 */
	@Override
	public void writeData(OutputStream out) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getMethod() {
		return "GET";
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
