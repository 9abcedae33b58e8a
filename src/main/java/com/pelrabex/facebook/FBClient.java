package com.pelrabex.facebook;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runs requests over HttpURLConnection. The open connection is kept in a field so disconnect() can
 * abort it from another thread.
 */
public class FBClient {

	public static interface ResponseListener {
		public void onResponse(FBResponse response);
	}

	private HttpURLConnection mConnection;
	private Handler mHandler = new Handler();

	public FBClient() {
	}

	public void disconnect() {
		if (mConnection != null) {
			mConnection.disconnect();
		}
	}

	/**
	 * Blocks the calling thread. Failures are printed rather than thrown, so the response may have
	 * null data and code 0.
	 */
	public FBResponse execute(FBRequest request) {
		FBResponse response = request.createResponse();

		String method = request.getMethod();
		URL url = null;

		try {
			url = request.getURL();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (url != null) {
			try {
				mConnection = (HttpURLConnection) url.openConnection();
				mConnection.setRequestMethod(method);
				mConnection.setDoInput(true);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (mConnection != null) {

				// GET
				if (method.equals("GET")) {
					try {
						readInput(mConnection, response);
					} catch (IOException e) {
						e.printStackTrace();

						try {
							// On failure the server's error body is read instead, when one was
							// sent.
							readError(mConnection, response);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				// POST
				else if (method.equals("POST")) {
					// Must be set before writeOutput asks for the output stream.
					mConnection.setDoOutput(true);

					try {
						writeOutput(mConnection, request);
						readInput(mConnection, response);
					} catch (IOException e) {
						e.printStackTrace();

						try {
							readError(mConnection, response);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				try {
					// For methods other than GET and POST, nothing is read or written and only the
					// status is filled in.
					response.setResponseCode(mConnection.getResponseCode());
					response.setResponseMessage(mConnection.getResponseMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Cleared so a later disconnect() has no connection to close.
				mConnection.disconnect();
				mConnection = null;
			}
		}

		return response;
	}

	/**
	 * The listener runs through mHandler, bound to the thread that constructed this client. That
	 * thread needs a Looper, such as the main thread.
	 */
	public void execute(final FBRequest request, final ResponseListener responseListener) {

		new Thread() {
			@Override
			public void run() {
				final FBResponse response = execute(request);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						responseListener.onResponse(response);
					}
				});
			}
		}.start();
	}

	private void writeOutput(HttpURLConnection conn, FBRequest request) throws IOException {
		OutputStream out = conn.getOutputStream();
		request.writeData(out);
		out.close();
	}

	private void readInput(HttpURLConnection conn, FBResponse response) throws IOException {
		InputStream in = conn.getInputStream();
		response.readData(in);
		in.close();
	}

	private void readError(HttpURLConnection conn, FBResponse response) throws IOException {
		InputStream in = conn.getErrorStream();
		if (in != null) {
			response.readData(in);
			in.close();
		}
	}
}
