/*
 * Maps each app variant to its suffix; the lookup scans every value and returns null when no
 * suffix equals the key exactly.
 */
package se.ixdazo.android.util;

public enum AppType {
	DEV("_dev"), STAGE("_stage"), PROD("");

	private final String suffix;

	public static AppType getAppTypeFromSuffix(String key) {
		for (AppType type : AppType.values()) {
			if (type.getSuffix().equals(key)) {
				return type;
			}
		}
		return null;
	}

	public String getSuffix() {
		return suffix;
	}

	private AppType(String suffix) {
		this.suffix = suffix;
	}
}
