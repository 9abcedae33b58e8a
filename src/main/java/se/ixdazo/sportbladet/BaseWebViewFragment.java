/*
 * Base for fragments that show one web page in a WebView with a retry panel. Views are looked up
 * in onActivityCreated, so webView and failedView are null until then and most helpers must not
 * run earlier. Each onResume re-enables JavaScript, resumes timers and reloads getUrl(); onPause
 * stops loading, pauses timers and turns JavaScript off. Subclasses supply the URL and call
 * showFailureView or onPageLoaded from their WebViewClient. The try-again button hides the panel
 * and loads the page again.
 */
package se.ixdazo.sportbladet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.util.regex.Pattern;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.SportProperties;

abstract public class BaseWebViewFragment extends SportBaseFragment
{
  private static final Logger log = Logger.getLogger();
  private WebView webView;
  private View failedView;
  /**
   * API level compared with exact equality in shouldDisableAcceleration, so only level 19 is
   * affected.
   */
  private final static int KITKAT = 19;

  /**
   * matches() needs the whole URL to fit the configured pattern, so a partial match returns false.
   * The pattern is compiled again on each call.
   */
  public static boolean isRssFeedUrl(SportProperties sportProperties, String url)
  {
    Pattern regEx = Pattern.compile(sportProperties.getBloggRssUrlRegEx());
    return regEx.matcher(url).matches();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_webview, container, false);
    view.setBackgroundColor(getBackgroundColor());
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    findAndSetupViews();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    webView.stopLoading();
    // WebView's pauseTimers applies to the whole process, pausing timers for all WebViews, not
    // just this one; onResume undoes it.
    webView.pauseTimers();
    disableJavascript();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    enableJavascript();
    resumeTimers();
    loadPage();
  }

  protected void resumeTimers()
  {
    webView.resumeTimers();
  }

  protected WebView getWebview()
  {
    return webView;
  }

  protected int getBackgroundColor()
  {
    return getResources().getColor(R.color.sportbladet_primary_background);
  }

  protected void showWebView()
  {
    webView.setVisibility(View.VISIBLE);
  }

  protected void hideWebView()
  {
    webView.setVisibility(View.INVISIBLE);
  }

  protected void onPageLoaded()
  {
    hideTabBarProgress();
    showWebView();
  }

  protected void clearWebView()
  {
    webView.loadUrl("about:blank");
  }

  protected void showFailureView()
  {
    failedView.setVisibility(View.VISIBLE);
  }

  protected void loadPage()
  {
    loadWebView(getUrl());
  }

  abstract protected String getUrl();

  private void findAndSetupViews()
  {
    failedView = getView().findViewById(R.id.webViewLoadFailed);
    Button ring = (Button) getView().findViewById(R.id.tryAgainButton);
    ring.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        loadAgain();
      }
    });

    webView = (WebView) getView().findViewById(R.id.ResultsWebView);

    // Hardware acceleration is turned off for the webview on KitKat.
    if (shouldDisableAcceleration())
    {
      disableAcceleration();
    }
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings settings = webView.getSettings();
    settings.setDomStorageEnabled(true);
    setupZoom(webView.getSettings());
  }

  private boolean shouldDisableAcceleration()
  {
    log.debug("SDK version = %d", Build.VERSION.SDK_INT);
    return Build.VERSION.SDK_INT == KITKAT;
  }

  @TargetApi(11)
  private void disableAcceleration()
  {
    log.debug("Disabling acceleration for api version = %d", Build.VERSION.SDK_INT);
    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  private static void setupZoom(WebSettings settings)
  {
    // setDisplayZoomControls exists from API 11 on. With it set to false, pinch zoom stays on
    // while the on-screen zoom buttons are hidden.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
    {
      settings.setDisplayZoomControls(false);
    }
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);
    // Wide viewport together with overview mode starts pages zoomed out to fit the screen width.
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
  }

  protected void enableJavascript()
  {
    enableJavaScript(true);
  }

  private void disableJavascript()
  {
    enableJavaScript(false);
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void enableJavaScript(boolean enable)
  {
    webView.getSettings().setJavaScriptEnabled(enable);
  }

  /**
   * Returns true when the WebView had a page to go back to, so the caller can skip its own back
   * handling; otherwise returns false.
   */
  protected boolean goBack()
  {
    boolean processed = false;
    if (webView.canGoBack())
    {
      webView.goBack();
      processed = true;
    }

    return processed;
  }

  private void loadAgain()
  {
    hideFailureView();
    loadPage();
  }

  private void hideFailureView()
  {
    failedView.setVisibility(View.INVISIBLE);
  }

  protected void loadWebView(String url)
  {
    log.debug("Using url = %s", url);
    // History is cleared before each load so that goBack does not return to pages from an earlier
    // load.
    webView.clearHistory();
    webView.loadUrl(url);
  }
}
