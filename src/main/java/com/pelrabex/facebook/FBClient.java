/*
 * Runs requests over HttpURLConnection and fills the FBResponse that each request creates with the
 * body or error body, the status code and the status message. The blocking execute does the work.
 * The listener overload runs it on a new thread and posts the result through a Handler. The
 * connection in progress is kept in a volatile field, so disconnect can abort it from another
 * thread.
 */
package com.pelrabex.facebook;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FBClient {

	public static interface ResponseListener {
		public void onResponse(FBResponse response);
	}

	private volatile HttpURLConnection mConnection;
	/**
	 * Binds to the thread that constructs the client, which needs a Looper; listener callbacks are
	 * delivered on that thread.
	 */
	private Handler mHandler = new Handler();

	public FBClient() {
	}

	public void disconnect() {
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	public FBResponse execute(FBRequest request) {
		FBResponse response = request.createResponse();

		String method = request.getMethod();
		URL url = null;

		// If the URL cannot be built, the response is returned with no data and a response code of
		// zero.
		try {
			url = request.getURL();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		if (url != null) {
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				synchronized (this) {
					mConnection = connection;
				}
				connection.setRequestMethod(method);
				connection.setDoInput(true);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (connection != null) {

				// GET
				if (method.equals("GET")) {
					try {
						// When reading fails, as on an HTTP error status, the error stream is read
						// instead, so a JSON error body still reaches the response.
						readInput(connection, response);
					} catch (IOException e) {
						e.printStackTrace();

						try {
							readError(connection, response);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				// POST
				else if (method.equals("POST")) {
					connection.setDoOutput(true);

					try {
						writeOutput(connection, request);
						readInput(connection, response);
					} catch (IOException e) {
						e.printStackTrace();

						try {
							readError(connection, response);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				try {
					response.setResponseCode(connection.getResponseCode());
					response.setResponseMessage(connection.getResponseMessage());
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The shared field is cleared only if it still holds this connection, so a request
				// started in the meantime stays abortable.
				connection.disconnect();
				synchronized (this) {
					if (mConnection == connection) {
						mConnection = null;
					}
				}
			}
		}

		return response;
	}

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
