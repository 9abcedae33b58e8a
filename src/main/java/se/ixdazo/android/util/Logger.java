package se.ixdazo.android.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. The tag is truncated once at construction, and every level
 * check and print uses that same truncated tag.
 */
public final class Logger {

	private static final String DEFAULT_TAG = "AB";
	
	/**
	 * Log.isLoggable throws IllegalArgumentException for tags longer than 23 characters on older
	 * Android releases, so every tag is capped at this length.
	 */
	private static final int MAX_TAG_LENGTH = 23;
	
	private final LogWrapper logWrapper;
	
	private String tag;
	
	/**
	 * Logs with a tag that matches the surrounding class.
	 * 
	 * @return a {@link Logger}
	 */
	public static Logger getLogger() {
		// The tag is resolved in this order: the call stack, then a Throwable stack trace, then
		// DEFAULT_TAG. Each step runs only if the one before yielded null.
		String classname = getClassnameFromCallstack();
		
		if (classname == null) {
			classname = getClassnameFromThrowableStackframe();
		}

		if (classname == null) {
			classname = DEFAULT_TAG;
		}

		return getLogger(extractClassName(classname));
	}

	/**
	 * Logs with the short classname of the provided class.
	 * 
	 * <p>Eg. {@link String} will result in "String".
	 * 
	 * @param clazz
	 *            used to extract the tag
	 * @return a {@link Logger}
	 */
	public static Logger getLogger(Class<?> clazz) {
		// A nested class keeps its outer part. Logger.LogWrapper gives "Logger$LogWrapper",
		// because only the text after the last '.' is removed.
		return getLogger(extractClassName(clazz.getName()));
	}
	
	/**
	 * Logs with a the custom tag.
	 * 
	 * <p>Use this for custom tags, eg. from a string resource.
	 * 
	 * @param tag
	 *            used as tag
	 * @return a {@link Logger}
	 */
	public static Logger getLogger(String tag) {
		return new Logger(tag);
	}
	
	/**
	 * Logs with a custom tag and a custom log wrapper.
	 * 
	 * <p>Used for unit testing etc.
	 * 
	 * @param tag
	 *            used as tag
	 * @param logWrapper
	 *            to use
	 * @return a {@link Logger}
	 */
	static Logger getLogger(String tag, LogWrapper logWrapper) {
		return new Logger(tag, logWrapper);
	}

	/**
	 * Logs with the short classname of the provided class.
	 * 
	 * <p>Eg. {@link String} will result in "String".
	 * 
	 * <p>Used for unit testing etc.
	 * 
	 * @param clazz
	 *            used to extract the tag
	 * @return a {@link Logger}
	 */
	static Logger getLogger(Class<?> clazz, LogWrapper logWrapper) {
		return new Logger(extractClassName(clazz.getName()), logWrapper);
	}
	
	private Logger(String tag) {
		this(tag, new LogWrapper());
	}
	
	private Logger(String tag, LogWrapper logWrapper) {
		// Any later isLoggable property lookup uses this truncated tag, not the full class name.
		this.tag = getAtMostMaxLengthString(tag);
		this.logWrapper = logWrapper;
	}
	
	/**
	 * Log at level {@link Log#ERROR}.
	 * 
	 * @param throwable
	 *            A {@link Throwable} in case this was triggered due to an
	 *            exception
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void error(final Throwable throwable, final String format, final Object... args) {
		// The level check comes before String.format, so arguments are not formatted when the
		// level is off. By Android's default, only INFO and above pass unless a log.tag property
		// lowers the level.
		if (isErrorLoggable()) {
			println(Log.ERROR, String.format(format, args), throwable);
		}
	}

	/**
	 * Log at level {@link Log#ERROR}.
	 * 
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void error(String format, Object... args) {
		if (isErrorLoggable()) {
			println(Log.ERROR, String.format(format, args));
		}
	}

	/**
	 * Log at level {@link Log#WARN}.
	 * 
	 * @param throwable
	 *            A {@link Throwable} in case this was triggered due to an
	 *            exception
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void warn(final Throwable throwable, final String format, final Object... args) {
		if (isWarnLoggable()) {
			println(Log.WARN, String.format(format, args), throwable);
		}
	}

	/**
	 * Log at level {@link Log#WARN}.
	 * 
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void warn(String format, Object... args) {
		if (isWarnLoggable()) {
			println(Log.WARN, String.format(format, args));
		}
	}

	/**
	 * Log at level {@link Log#INFO}.
	 * 
	 * @param throwable
	 *            A {@link Throwable} in case this was triggered due to an
	 *            exception
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void info(final Throwable throwable, final String format, final Object... args) {
		if (isInfoLoggable()) {
			println(Log.INFO, String.format(format, args), throwable);
		}
	}

	/**
	 * Log at level {@link Log#INFO}.
	 * 
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void info(String format, Object... args) {
		if (isInfoLoggable()) {
			println(Log.INFO, String.format(format, args));
		}
	}

	/**
	 * Log at level {@link Log#DEBUG}.
	 * 
	 * @param throwable
	 *            A {@link Throwable} in case this was triggered due to an
	 *            exception
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void debug(final Throwable throwable, final String format, final Object... args) {
		if (isDebugLoggable()) {
			println(Log.DEBUG, String.format(format, args), throwable);
		}
	}
	
	/**
	 * Log at level {@link Log#DEBUG}.
	 *
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void debug(String format, Object... args) {
		if (isDebugLoggable()) {
			println(Log.DEBUG, String.format(format, args));
		}
	}
	
	/**
	 * Log at level {@link Log#VERBOSE}.
	 * 
	 * @param throwable
	 *            A {@link Throwable} in case this was triggered due to an
	 *            exception
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void verbose(final Throwable throwable, final String format, final Object... args) {
		if (isVerboseLoggable()) {
			println(Log.VERBOSE, String.format(format, args), throwable);
		}
	}

	/**
	 * Log at level {@link Log#VERBOSE}.
	 * 
	 * @param format
	 *            used in {@link String#format(String, Object[])}
	 * @param args
	 *            used in {@link String#format(String, Object[])}
	 */
	public void verbose(String format, Object... args) {
		if (isVerboseLoggable()) {
			println(Log.VERBOSE, String.format(format, args));
		}
	}
	
	private void println(int priority, String msg) {
		// Every message goes through the wrapper, so tests can replace all output by passing their
		// own LogWrapper.
		logWrapper.println(priority, tag, msg);
	}
	private void println(int priority, String msg, Throwable throwable) {
		logWrapper.println(priority, tag, msg, throwable);
	}
	
	/**
	 * Determines if this {@link Logger} will log {@link Log#ERROR} messages.
	 * 
	 * @return true if {@link Log#ERROR} messages will be logged.
	 */
	public final boolean isErrorLoggable() {
		return isLoggable(Log.ERROR);
	}
	
	/**
	 * Determines if this {@link Logger} will log {@link Log#WARN} messages.
	 * 
	 * @return true if {@link Log#WARN} messages will be logged.
	 */
	public final boolean isWarnLoggable() {
		return isLoggable(Log.WARN);
	}
	
	/**
	 * Determines if this {@link Logger} will log {@link Log#INFO} messages.
	 * 
	 * @return true if {@link Log#INFO} messages will be logged.
	 */
	public final boolean isInfoLoggable() {
		return isLoggable(Log.INFO);
	}
	
	/**
	 * Determines if this {@link Logger} will log {@link Log#DEBUG} messages.
	 * 
	 * @return true if {@link Log#DEBUG} messages will be logged.
	 */
	public final boolean isDebugLoggable() {
		return isLoggable(Log.DEBUG);
	}
	
	/**
	 * Determines if this {@link Logger} will log {@link Log#VERBOSE} messages.
	 * 
	 * @return true if {@link Log#VERBOSE} messages will be logged.
	 */
	public final boolean isVerboseLoggable() {
		return isLoggable(Log.VERBOSE);
	}
	
	private final boolean isLoggable(int level) {
		// The answer comes from Log.isLoggable for the current tag. It can change at runtime if
		// the system property for that tag changes, so it is not cached.
		return logWrapper.isLoggable(tag, level);
	}
	
	/**
	 * Extracts the classname from the callstack from the top.
	 * 
	 * @return
	 * 		the name of the class
	 */
	static String getClassnameFromCallstack() {
		Class<?> clazz = new CallStackGetter().getCallStackClass(3);
		
		if (clazz != null) {
			return clazz.getName();
		}
		
		return null;
	}
	
	static String getClassnameFromThrowableStackframe() {
		StackTraceElement[] stackInfo = new Throwable().getStackTrace();

		for (StackTraceElement item : stackInfo) {
			Log.d("Logger", "item = " + item.getClassName());
		}

		return new ThrowableStackGetter().getCallingClassname(2);
	}
	
	private static class CallStackGetter extends SecurityManager {
		public Class<?> getCallStackClass(int pos) {
			Class<?>[] classes = getClassContext();

			if (classes == null) {
				return null;
			}

			return classes[pos];
		}
	}
	
	private static class ThrowableStackGetter extends Throwable {
		public String getCallingClassname(int pos) {
			StackTraceElement[] stackInfo = getStackTrace();
			
			for (StackTraceElement item : stackInfo) {
				if (!Logger.class.getName().equals(item.getClassName())) {
					return item.getClassName();
				}
			}

			return stackInfo[pos].getClassName();
		}
	}
	
	/**
	 * This will return the simple class name for a fully qualified class name.
	 * 
	 * <p>
	 * If input is "android.app.Activity", this method will return "Activity". Note that it will always
	 * return the part after the last "." character.
	 * </p>
	 * 
	 * <p>If provided value does not contain a "." nothing will be changed.
	 * 
	 * @param classname
	 *            where package name (including last ".") is removed
	 * @return the input without the package name
	 */
	private static String extractClassName(final String classname) {
		return hasPackagePrefix(classname) ? extractClassNamePart(classname) : classname;
	}

	/**
	 * Returns true if the input contains a package/base directory.
	 * 
	 * @param classname
	 *            which to check
	 * @return true if it has prefix. false otherwise
	 */
	private static boolean hasPackagePrefix(final String classname) {
		return classname.indexOf('.') != -1;
	}

	/**
	 * Always returns the part after the last '.' character.
	 * 
	 * @param classname
	 *            to get name for
	 * @return the part after the last '.' character
	 */
	private static String extractClassNamePart(final String classname) {
		final int index = classname.lastIndexOf('.');
		
		return index != -1 ? classname.substring(index + 1) : classname;
	}
	
	/**
	 * Returns the first 23 characters at most. A 30-character tag keeps characters 0 to 22, and
	 * shorter tags come back unchanged.
	 */
	private static String getAtMostMaxLengthString(String input) {
		int prefixLength = input.length();
		
		if (prefixLength > MAX_TAG_LENGTH) {
			prefixLength = MAX_TAG_LENGTH;
		}
		
		return input.substring(0, prefixLength);
	}
	
	/**
	 * Package-visible and non-final, so tests can override printing or the loggable check.
	 */
	static class LogWrapper {
		public boolean isLoggable(String tag, int level) {
			return Log.isLoggable(tag, level);
		}

		public int println(int priority, String tag, String msg, Throwable throwable) {
			// The stack trace text is appended after a newline and sent as one message, which may
			// be split further below.
			String msgToUse = msg + "\n" + Log.getStackTraceString(throwable);
			return println(priority, tag, msgToUse);
		}

		/**
		 * Log.println can write less than the whole message. The rest is printed recursively while
		 * each call reports a positive count smaller than the remaining length. The return value
		 * is the sum of all counts.
		 */
		public int println(int priority, String tag, String msg) {
			int messageLength = msg.length();
			int messageLengthPrinted = printWholeOrPartOfLogMessage(priority, tag, msg);
			// A count of zero or less stops the recursion, so a failing write cannot loop forever.
			if (messageLengthPrinted > 0 && messageLengthPrinted < messageLength) {
				messageLengthPrinted += println(priority, tag, msg.substring(messageLengthPrinted));
			}
			return messageLengthPrinted;
		}
		
		/**
		 * This is the single point that calls the platform log, and it is kept overridable so
		 * tests can simulate partial writes.
		 */
		protected int printWholeOrPartOfLogMessage(int priority, String tag, String msg) {
			return android.util.Log.println(priority, tag, msg);
		}
	}

}
