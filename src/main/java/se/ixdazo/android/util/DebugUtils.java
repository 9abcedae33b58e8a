/*
 * Debug helpers that copy streams into files, load property files, and read or write JSON as
 * indented text. The JSON can go to a path, a File, stderr or the app's private file storage. The
 * public methods catch their own failures, log them, and return normally, so callers get an empty
 * Properties or JSONObject instead of an exception.
 */
package se.ixdazo.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class DebugUtils {

	private static final Logger log = Logger.getLogger();

	public static void writeStreamToFile(InputStream inStream, String filePath) {
		File file = new File(filePath);
		writeStreamToFile(inStream, file);
	}

	/**
	 * The output file is created or truncated before copying, and any failure, such as a missing
	 * directory, is logged at debug level and swallowed.
	 */
	public static void writeStreamToFile(InputStream inputStream, File file) {
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			writeStreamToStream(inputStream, outStream);
		} catch (Exception e) {
			log.debug(e, "Write of stream to file = %s failed", file.getAbsoluteFile());
		}
	}

	/**
	 * When the file is missing or cannot be read, the Properties object is returned empty rather
	 * than an exception being thrown.
	 */
	public static Properties readPropertyFile(String filePath) {
		Properties properties = new Properties();
		try {
			properties.load(new FileInputStream(filePath));
		} catch (IOException e) {
			log.warn("No such property file: %s", filePath);
		}
		return properties;
	}

	public static void writeJsonFileToStderr(JSONObject object) {
		writeJsonFile(System.err, object);
	}

	public static void writeJsonFile(JSONObject object, String filePath) {
		File file = new File(filePath);
		writeJsonFile(file, object);
	}

	public static void writeJsonFile(File file, JSONObject object) {
		try {
			FileOutputStream outStream = new FileOutputStream(file);
			writeJsonFile(outStream, object);
		} catch (Exception e) {
			log.debug(e, "Write of JSON data to file = %s failed", file.getAbsoluteFile());
		}
	}

	/**
	 * Reads the whole file from the app's private storage as one string; a missing, unreadable or
	 * malformed file gives an empty JSONObject, never null.
	 */
	public static JSONObject readJsonFile(Context context, String fileName) {
		try {
			InputStream inStream = context.openFileInput(fileName);
			return new JSONObject(StringUtils.inputStreamToString(inStream));
		} catch (FileNotFoundException e) {
			log.debug(e, "Could not find the input file = %s", fileName);
		} catch (JSONException e) {
			log.debug(e, "Could not parse the input file = %s", fileName);
		} catch (IOException e) {
			log.debug(e, "Could not read the input file = %s", fileName);
		}
		return new JSONObject();
	}

	public static void writeJsonFile(Context context, String fileName, JSONObject object) {
		try {
			FileOutputStream outStream = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			writeJsonFile(outStream, object);
		} catch (Exception e) {
			log.debug(e, "Write of JSON data to file = %s failed", fileName);
		}
	}

	/**
	 * Formats the current moment as year-month-day hours:minutes:seconds in the device's default
	 * time zone and locale.
	 */
	public static String getTimeStamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		df.setCalendar(calendar);
		return df.format(calendar.getTime());
	}

	private static void writeStreamToStream(InputStream inStream, FileOutputStream outStream)
			throws IOException {
		// Copies the stream in 1024-byte chunks, then closes both streams once read reports no
		// more data.
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) > 0) {
			outStream.write(buffer, 0, len);
		}
		inStream.close();
		outStream.close();
	}

	private static void writeJsonFile(OutputStream outStream, JSONObject object) {
		try {
			// Nested values are indented by four spaces, and the bytes use the platform default
			// charset.
			String strAll = object.toString(4);
			outStream.write(strAll.getBytes());
			outStream.close();
		} catch (Exception e) {
			// On failure, the JSON text is built again only to put it in the log message; if that
			// also fails, an empty string is logged.
			String data = "";
			try {
				data = object.toString(4);
			} catch (JSONException e1) {
			}
			log.debug(e, "Write of JSON data failed. Data = %s", data);
		}
	}
}
