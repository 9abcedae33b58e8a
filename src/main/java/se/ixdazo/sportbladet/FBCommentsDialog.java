/*
 * An activity that loads a comment page into an InformedWebView. The URLs arrive as intent extras.
 * The web view's first size report starts a background thread, which downloads the template at
 * commentUrl, inserts articleUrl into it with String.format, and hands the result to the UI thread
 * for loadDataWithBaseURL against baseUri. The progress view is hidden a second after the page
 * finishes. The menu item shows it again and repeats the download, and closing the activity uses a
 * slide transition.
 */
package se.ixdazo.sportbladet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.view.InformedViewInterface;
import se.ixdazo.sportbladet.view.InformedWebView;

/**
 * Shows the Facebook comments for an article in a web view
 */
public class FBCommentsDialog extends Activity {
	private final static Logger log = Logger.getLogger();

	private InformedWebView webView;
	private View progress;
	/**
	 * Acts as the gate for loading and as the value formatted into the comment template; when it
	 * is null, loadHtml does nothing.
	 */
	private String articleUrl;	
	/**
	 * Base URL given to loadDataWithBaseURL, so relative links and scripts in the template resolve
	 * against it.
	 */
	private String baseUri;
	/**
	 * Address of the HTML template, downloaded again on every load.
	 */
	private String commentUrl;
	/**
	 * Set after the first size change so later resizes do not reload; after that only the menu
	 * item repeats the download.
	 */
	private boolean sizeChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_facebook_dialog);
		// Makes the window fill the screen in both directions.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setTitle(getResources().getString(R.string.facebook_comments));

		// Widgets are wired before the extras are read; loading waits for the web view's first
		// size change, which comes from layout after onCreate returns.
		initWidgets();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			articleUrl = extras.getString("articleUrl");
			baseUri = extras.getString("baseUri");
			commentUrl = extras.getString("commentUrl");
		}

	}

	/**
	 * Runs loadHtml on a new thread so the network call stays off the UI thread; each call starts
	 * another thread.
	 */
	private void loadInBackground() {
		final Runnable runnable = new Runnable() {
			public void run() {
				loadHtml();
			}
		};

		new Thread(runnable).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_webview_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, but only the webview menu item reloads.
		if (item.getItemId() == R.id.activity_webview_menu) {
			reload();
		}
		return true;
	}

	/**
	 * The first three callbacks only log; onPageFinished schedules the spinner to hide.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			log.debug("onReceivedHttpAuthRequest(...)");
		};
		
		public void onFormResubmission(WebView view, Message dontResend, Message resend) {
			log.debug("onFormResubmission(...)");
		};
		
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			log.debug("onScaleChanged(...)");
		};
		
		public void onPageFinished(WebView view, String url) {
			log.debug("finished loading url = %s", url);
			finishedLoading();
		};
	};

	private void finishedLoading() {
		// Hide the spinner one second after the page has finished loading
		Handler h = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				stopSpinner();
			}
		};
		h.postDelayed(r, TimeUnit.SECONDS.toMillis(1L));
	}

	private void stopSpinner() {
		progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the spinner before the download starts; finishedLoading hides it again once the page
	 * is done.
	 */
	private void reload() {
		progress.setVisibility(View.VISIBLE);
		loadInBackground();
	}

	private void initWidgets() {
		progress = findViewById(R.id.progressBar);
		webView = (InformedWebView)findViewById(R.id.webview);
		webView.setVerticalScrollbarOverlay(true);
		webView.setOnInformationChangedListener(new OnWidthChangedListener());
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(webViewClient);

		{
			WebSettings settings = webView.getSettings();
			enableJavaScript(settings);
			settings.setBuiltInZoomControls(false);
			settings.setUseWideViewPort(false);
			settings.setSaveFormData(true);
			settings.setSupportMultipleWindows(false);
			settings.setJavaScriptCanOpenWindowsAutomatically(false);			
		}	
	}

	/**
	 * The lint suppression covers only this one call.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void enableJavaScript(WebSettings settings) {
		settings.setJavaScriptEnabled(true);
	}

	private class OnWidthChangedListener implements InformedViewInterface.OnInformationChangedListener {
		@Override
		public void onSizeChanged(int width, int height) {
			log.debug("onSizeChanged");
			// The flag is read and set on the UI thread, so only the first size report starts a
			// load.
			if (! sizeChanged) {
				loadInBackground();
				sizeChanged = true;
			}
		}		
	}

	private void loadHtml() {
		// Runs on the background thread; only the final loadDataWithBaseURL is posted to the UI
		// thread, because the web view must be touched there.
		if (articleUrl != null) {
			String html = downloadText(commentUrl);
			if (html == null) {
				log.error("Failed to load url = %s", commentUrl);
			}
			else {
				// The downloaded text is used as a format pattern and articleUrl fills its
				// specifier, so a template containing href="%s" gets the article address in that
				// attribute.
				final String webText = String.format(html, articleUrl);
				log.debug("Loading comment html = %s", webText);
				runOnUiThread(new Runnable() {
				    public void run() {
				    	String historyUrl = null;
						webView.loadDataWithBaseURL(baseUri, webText, "text/html", "utf-8", historyUrl);
					}
				});
			}
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the slide animation replaces the default closing transition.
		overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
	}
	
	/**
	 * Fetches url with a GET and returns the body as a string, or null on a non-200 status, a
	 * missing entity or any exception.
	 */
	private static String downloadText(String url) {
		String result = null;
		// The argument is the user agent; the finally block closes the client on every path.
		AndroidHttpClient client = AndroidHttpClient.newInstance("Android");

		HttpGet getRequest = new HttpGet(url);
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				return result;
			}

			HttpEntity getResponseEntity = getResponse.getEntity();
			if (getResponseEntity == null) {
				return result;
			}

			try {
				result = StringUtils.inputStreamToString(getResponseEntity.getContent());
			}
			finally {
				// Releases the entity's stream and connection even when reading it fails.
				getResponseEntity.consumeContent();
			}
		}
		catch (IOException e) {
			// Each handler aborts the request before logging, so result stays null.
			getRequest.abort();
			final String message = "Failed to download facebook html";
			log.error(e, message);
		}
		catch (IllegalStateException e) {
			getRequest.abort();
			final String message = "Failed to download facebook html";
			log.error(e, message);
		}
		catch (Exception e) {
			getRequest.abort();
			final String message = "Failed to download facebook html";
			log.error(e, message);
		}
		finally {
			if (client != null) {
				client.close();
			}
		}

		return result;
	}
}
