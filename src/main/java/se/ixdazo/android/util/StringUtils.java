package se.ixdazo.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {

	/**
	 * The tag is resolved from the call stack once, when the class is initialised.
	 */
	private static final Logger log = Logger.getLogger();
	
	public static String indentParagraph(final String content) {
		// Runs of CR and LF collapse into one break, so blank lines disappear. "a\r\n\r\nb"
		// becomes "\ta\n\tb".
		return '\t' + content.replaceAll("[\r\n]+", "\n\t");
	}

	/**
	 * Checks if a <code>String</code> is empty, which may be
	 * <code>null</code>, empty or contains only whitespace (according to the implementation of
	 * {@link String#trim()}).
	 * 
	 * @param input
	 *            to check
	 * @return true if empty value
	 */
	public static boolean isEmpty(final String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * Checks if the supplied <code>String</code> is not empty.
	 * 
	 * @param input
	 *            to check
	 * @return true if <code>String</code> is not empty.
	 */
	public static boolean isNotEmpty(final String input) {
		return !isEmpty(input);
	}

	/**
	 * Will read the supplied input-stream and close the supplied input-stream.
	 * 
	 * @param inputStream
	 *            to read from.
	 * @return the content as a {@link String}.
	 * @throws IOException
	 *             if there is an error reading the content.
	 */
	public static String inputStreamToString(final InputStream inputStream) throws IOException {
		// Lines are rejoined with '\n' only, so CRLF endings are normalised and a final line break
		// is dropped. "a\r\nb\n" becomes "a\nb".
		final List<String> strings = inputStreamToStrings(inputStream);

		if (strings.size() == 0) {
			return "";
		}

		final StringBuilder sb = new StringBuilder();

		sb.append(strings.get(0));
		for (int count = strings.size(), index = 1; index < count; index++) {
			sb.append('\n').append(strings.get(index));
		}

		return sb.toString();
	}

	/**
	 * Will read the supplied input-stream and close the supplied input-stream.
	 * 
	 * @param inputStream
	 *            to read from.
	 * @return the lines of the content.
	 * @throws IOException
	 *             if there is an error reading the content.
	 */
	public static List<String> inputStreamToStrings(final InputStream inputStream) throws IOException {
		// The reader has no charset argument, so the platform default charset is used.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		final List<String> lines = new LinkedList<String>();

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			// Closing the reader also closes the caller's stream, even when reading fails.
			reader.close();
		}

		return lines;
	}

	/**
	 * Converts the supplied {@link String} to it's uppercase representation.
	 * 
	 * @param input
	 *            to convert
	 * @return the uppercase representation
	 */
	public static String toUpperCase(final String input) {
		// Null and whitespace-only input is returned as is, never converted.
		return isEmpty(input) ? input : input.toUpperCase(new Locale("SE"));
	}

	/**
	 * Converts the supplied {@link String} to it's lowercase representation.
	 * 
	 * @param input
	 *            to convert
	 * @return the lowercase representation
	 */
	public static String toLowerCase(final String input) {
		return isEmpty(input) ? input : input.toLowerCase(new Locale("SE"));
	}

	/**
	 * Converts the provided {@link String} to capital case, ie. first character
	 * is converted to upper case, the rest is converted to lower case.
	 * 
	 * @param input
	 *            to convert
	 * @return the converted {@link String}
	 */
	public static String toCapitalize(final String input) {
		String value = input;

		if (isNotEmpty(value)) {
			final StringBuilder sb = new StringBuilder();

			// Only the first character is uppercased and the rest lowercased. "hELLO" becomes
			// "Hello".
			sb.append(toUpperCase(value.substring(0, 1)));

			if (value.length() > 1) {
				sb.append(toLowerCase(value.substring(1)));
			}

			value = sb.toString();
		}

		return value;
	}

	/**
	 * Converts the provided {@link String} to an integer.
	 * 
	 * <p>
	 * If parsing fails -1 will be returned.
	 * </p>
	 * 
	 * @param integer
	 *            to parse
	 * @return the parsed value
	 */
	public static int toInteger(final String integer) {
		return toInteger(integer, -1);
	}

	/**
	 * Converts the provided {@link String} to an integer.
	 * 
	 * <p>
	 * If parsing fails the provided default value will be returned.
	 * </p>
	 * 
	 * @param integer
	 *            to parse
	 * @param defaultValue
	 *            to return on error
	 * @return the parsed value
	 */
	public static int toInteger(final String integer, int defaultValue) {
		try {
			// Null, surrounding spaces and values outside the int range all raise
			// NumberFormatException, so the default is returned. " 12" and "3000000000" both give
			// defaultValue.
			defaultValue = Integer.parseInt(integer);
		} catch (final NumberFormatException e) {
			// Value is already default value
		}

		return defaultValue;
	}

	public static String base64decode(final String input) throws Base64.Base64DecoderException {
		return new String(Base64.decode(input));
	}

	public static String stringify(final List<? extends Object> list, final String separator) {
		String result = "";

		if (list.isEmpty()) {
			result = "";
		} else {
			final StringBuilder sb = new StringBuilder();

			// Elements are appended by their string value, so a null element shows as "null". The
			// list [1, 2, 3] with ", " becomes "1, 2, 3".
			sb.append(list.get(0));

			if (list.size() == 1) {
				result = sb.toString();
			} else {
				int count = list.size();
				for (int index = 1; index < count; index++) {
					sb.append(separator).append(list.get(index));
				}

				result = sb.toString();
			}
		}

		return result;
	}

	public static boolean find(final String pattern, final String input) {
		// Matches anywhere in the input, not the whole string. The pattern is compiled again on
		// every call.
		return Pattern.compile(pattern).matcher(input).find();
	}
	
	public static List<Integer> stringToIntegerList(String idString) {
		List<Integer> result;
		
		if (isEmpty(idString)) {
			// Empty input gives an immutable list, while other input gives a mutable ArrayList, so
			// callers must not add to the result.
			result = Collections.emptyList();
		} else {
			result = new ArrayList<Integer>();
			
			// split drops trailing empty parts and nothing is trimmed. "1, 2,x,3," yields [1, 3]:
			// " 2" and "x" are logged and skipped.
			String[] parts = idString.split(",");

			for (int i = 0; i < parts.length; i++) {
				try {
					int id = Integer.parseInt(parts[i]);

					result.add(id);
				} catch (NumberFormatException e) {
					log.warn(e, "Failed to parse value = %s", parts[i]);
				}
			}
		}
		
		return result;
	}

	public static List<String> stringToStringList(String stringsString) {
		List<String> result;
		
		if (isEmpty(stringsString)) {
			result = Collections.emptyList();
		} else {
			result = new ArrayList<String>();
			
			// Parts are kept untrimmed and inner empty parts stay. "a,,b " yields ["a", "", "b "].
			String[] parts = stringsString.split(",");

			for (int i = 0; i < parts.length; i++) {
				String name = parts[i];

				result.add(name);
			}
		}
		
		return result;
	}
	
	public static String deamp(final String input) {
		// This is a single pass, so "&amp;amp;" becomes "&amp;".
		return input.replaceAll("&amp;", "&");
	}

	private StringUtils() {}

}
