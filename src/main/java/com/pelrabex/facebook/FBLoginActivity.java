/*
 * Runs the OAuth user-agent login in a WebView and reports the outcome as the activity result.
 * onCreate builds the authorize URL from the API key in FBSettings and the PERMISSIONS extra. The
 * page stays hidden behind a progress dialog until the first page finishes loading, and every
 * later finished page is checked. When the redirect page arrives, the token is cut from its
 * fragment and stored in FBSession; otherwise the activity finishes with failure or cancel. All
 * cookies are removed when the activity is destroyed.
 */
package com.pelrabex.facebook;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;

public class FBLoginActivity extends FBActivity {

	private static final String AUTH_URL = "https://graph.facebook.com/oauth/authorize";
	private static final String REDIRECT_URL = "http://www.facebook.com/connect/login_success.html";

	/**
	 * RESULT_SUCCESS and RESULT_CANCELED equal Activity.RESULT_OK (-1) and RESULT_CANCELED (0);
	 * failure uses its own code, 101.
	 */
	public static final int RESULT_SUCCESS = -1;
	public static final int RESULT_FAILURE = 101;
	public static final int RESULT_CANCELED = 0;

	private WebView mWebView;
	private FBSettings mSettings;
	private String[] mPermissions;
	private CookieManager mCookieManager;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeaderEnabled(false);

		// Throws IllegalStateException unless FBSettings.setup ran earlier.
		mSettings = FBSettings.getSettings();
		mPermissions = getIntent().getStringArrayExtra(FBActivity.PERMISSIONS);

		CookieSyncManager.createInstance(this);
		mCookieManager = CookieManager.getInstance();

		mWebView = new WebView(this);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		setContentView(mWebView);

		// Stays hidden until onPageFinished first fires, so until then the user sees only the
		// loading dialog.
		hideContentView();
		initWebView();
		load();
	}

	@Override
	public void onDestroy() {
		mCookieManager.removeAllCookie();
		super.onDestroy();
	}

	private void initWebView() {
		mWebView.setWebChromeClient(new WebChromeClientImpl());
		mWebView.setWebViewClient(new WebViewClientImpl());

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
	}

	private void load() {
		final String url = getAuthUrl();
		mWebView.loadUrl(url);
	}

	private String getAuthUrl() {
		StringBuilder sb = new StringBuilder();

		sb.append(AUTH_URL);
		sb.append("?client_id=");
		sb.append(mSettings.getApiKey());

		sb.append("&redirect_uri=");
		sb.append(REDIRECT_URL);

		sb.append("&type=user_agent");
		sb.append("&display=touch");

		// Permissions are joined with commas, so {"publish_stream","sms"} gives
		// "&scope=publish_stream,sms". Without the extra, scope is left out, and values are not
		// URL-encoded.
		if (mPermissions != null) {
			sb.append("&scope=");
			for (int i = 0, l = mPermissions.length; i < l; i++) {
				if (i > 0) {
					sb.append(",");
				}

				sb.append(mPermissions[i]);
			}
		}

		return sb.toString();
	}

	private void actionSuccess(String authToken) {
		// A null token is treated as a cancel, not a failure.
		if (authToken != null) {
			FBSession session = FBSession.getInstance(this);
			session.setAuthToken(authToken);
			setResult(FBLoginActivity.RESULT_SUCCESS);
			finish();
		} else {
			actionCancel();
		}
	}

	private void actionCancel() {
		setResult(FBLoginActivity.RESULT_CANCELED);
		finish();
	}

	private void actionError() {
		setResult(FBLoginActivity.RESULT_FAILURE);
		finish();
	}

	/**
	 * WebChromeClientImpl
	 */
	private class WebChromeClientImpl extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			// The dialog is shown once while progress is below 100 and dismissed at 100.
			// Cancelling it finishes the activity with no result set, which the caller receives as
			// RESULT_CANCELED.
			if (progress == 100 && mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} else if (progress < 100 && mProgressDialog == null) {
				mProgressDialog = ProgressDialog.show(FBLoginActivity.this, null, "Loading...", true, true,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
			}
		}
	}

	/**
	 * WebViewClientImpl
	 */
	private class WebViewClientImpl extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Toast.makeText(FBLoginActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean override = false;

			// Only the exact fbconnect:cancel URL is intercepted; every other URL loads in the
			// WebView.
			if (url.equals("fbconnect:cancel")) {
				override = true;
				actionCancel();
			}

			return override;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			try {

				showContentView();
				mWebView.requestFocus();

				URI uri = new URI(url);

				if ("www.facebook.com".equals(uri.getHost())) {
					String path = uri.getPath();
					if (path.equals("/login.php")) {
						// login page...
					} else if (path.equals("/connect/login_success.html")) {

						String query = uri.getQuery();
						String fragment = uri.getFragment();

						// An error_reason in the query wins over any token. Otherwise the token
						// runs from after "access_token=" to the next ampersand, so
						// "access_token=abc&expires_in=0" gives "abc". A redirect with neither
						// counts as a failure.
						if (query != null && query.contains("error_reason=")) {
							actionError();
						} else if (fragment != null && fragment.contains("access_token=")) {
							int start = fragment.indexOf("access_token=") + "access_token=".length();
							int end = fragment.indexOf("&", start);

							String accessToken;
							if (end != -1) {
								accessToken = fragment.substring(start, end);
							} else {
								accessToken = fragment.substring(start);
							}

							actionSuccess(accessToken);
						} else {
							actionError();
						}
					}
				}

			} catch (URISyntaxException e) {
			}

		}
	}

}
