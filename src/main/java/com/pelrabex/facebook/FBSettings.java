/*
 * Holds the app's API key and secret in a static instance. setup must run before getSettings,
 * which FBLoginActivity calls to build its authorize URL, and each setup call replaces the
 * instance.
 */
package com.pelrabex.facebook;

public class FBSettings {
	private static FBSettings sInstance;

	private String mApiKey;
	private String mApiSecret;

	public static FBSettings getSettings() {
		if (sInstance == null) {
			throw new IllegalStateException(
					"FBSettings.setup() needs to be called before FBSettings.getInstance()");
		}

		return sInstance;
	}

	public static void setup(String apiKey, String apiSecret) {
		sInstance = new FBSettings();
		sInstance.mApiKey = apiKey;
		sInstance.mApiSecret = apiSecret;
	}

	private FBSettings() {
	}

	public String getApiKey() {
		return mApiKey;
	}

	public String getApiSecret() {
		return mApiSecret;
	}
}
