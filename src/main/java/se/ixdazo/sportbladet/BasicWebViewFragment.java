/*
 * Web-view fragment that installs a client on start. A load error blanks the page, shows the retry
 * panel and stops the tab-bar progress. A finished page triggers onPageLoaded, which hides the
 * progress and shows the WebView.
 */
package se.ixdazo.sportbladet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.ixdazo.android.util.Logger;

public abstract class BasicWebViewFragment extends BaseWebViewFragment
{
  private static final Logger log = Logger.getLogger();

  @Override
  public void onStart()
  {
    super.onStart();
    getWebview().setWebViewClient(new CustomViewClient());
    showTabBarProgress();
  }

  private class CustomViewClient extends WebViewClient
  {
    @Override
    public void onReceivedError(WebView view, int errorCode, String error, String url)
    {
      log.error("Failed to load url. code = %d, error = %s, url = %s", errorCode, error, url);
      clearWebView();
      showFailureView();
      hideTabBarProgress();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      log.debug("onPageFinished(url = %s", url);
      // Posted so that onPageLoaded runs on the UI thread after this callback has returned.
      view.post(new Runnable()
      {
        @Override
        public void run()
        {
          onPageLoaded();
        }
      });
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    enableJavascript();
    resumeTimers();
  }

  @Override
  public void homeButtonPressed()
  {
    super.homeButtonPressed();
    popBackStack();
  }

  /**
   * A reload fetches getUrl() again through loadPage.
   */
  @Override
  public void reload()
  {
    super.reload();
    loadPage();
  }
}
