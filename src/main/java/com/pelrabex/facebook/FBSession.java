/*
 * Keeps one process-wide session whose access token is held in memory and in private shared
 * preferences, so a token saved by the login survives restarts.
 */
package com.pelrabex.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class FBSession {

	private static FBSession sInstance;

	private static final String PREFS_NAME = FBSession.class.getName();
	private static final String PREFS_AUTH_TOKEN = "auth_token";

	private SharedPreferences mPreferances;
	private Context mContext;
	private String mAuthToken;

	/**
	 * Stores the application context, so the singleton never holds the context that was passed in.
	 */
	public static FBSession getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FBSession(context.getApplicationContext());
		}

		return sInstance;
	}

	private FBSession(Context context) {
		mContext = context;
		mPreferances = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mAuthToken = mPreferances.getString(PREFS_AUTH_TOKEN, null);
	}

	public boolean hasAuthToken() {
		return mAuthToken != null;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public synchronized void setAuthToken(String authToken) {
		mAuthToken = authToken;

		SharedPreferences.Editor editor = mPreferances.edit();
		editor.putString(PREFS_AUTH_TOKEN, authToken);
		editor.commit();
	}

	/**
	 * Removes every WebView cookie as well as the stored token, clearing both the saved token and
	 * the web login state.
	 */
	public void clear() {
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		setAuthToken(null);
	}
}
