/*
 * Close and disconnect helpers that accept null, plus a stream copy; closeAndIgnoreException logs
 * a failed close at warn level instead of throwing.
 */
package se.ixdazo.android.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class IoUtils {

	private static final Logger log = Logger.getLogger();

	public static void closeAndIgnoreException(InputStream inStream) {
		try {
			close(inStream);
		} catch (IOException e) {
			log.warn(e, "Failed to close stream %s", inStream);
		}
	}

	public static void close(InputStream inStream) throws IOException {
		if (inStream != null) {
			inStream.close();
		}
	}

	public static void disconnect(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public static void copyStreamAndClose(InputStream inStream, OutputStream outStream)
			throws IOException {
		copyStream(inStream, outStream);
		inStream.close();
		outStream.close();
	}

	/**
	 * Copies in 8192-byte chunks until read returns -1 and closes neither stream, so callers own
	 * both; copyStreamAndClose closes them only after the copy succeeds.
	 */
	public static void copyStream(InputStream inStream, OutputStream outStream) throws IOException {
		byte[] buffer = new byte[8192];
		while (true) {
			int len = inStream.read(buffer);
			if (len == -1) {
				break;
			}
			outStream.write(buffer, 0, len);
		}
	}
}
