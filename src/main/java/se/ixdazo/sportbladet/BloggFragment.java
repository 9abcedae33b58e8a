/*
 * Shows a blog page whose URL arrives in the fragment arguments under BLOGG_URL. Its client sorts
 * each link: RSS feed URLs go to a feed reader app, and URLs outside the configured blog prefix
 * open in another app. All other links follow configured redirects inside the WebView. Every URL
 * loaded here gets the BLOGG_URL_ARGUMENT query parameter added once.
 */
package se.ixdazo.sportbladet;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.news.NoRssReaderActivity;

public class BloggFragment extends BaseWebViewFragment
{
  public static final String BLOGG_URL = "webviewBloggUrl";
  private static final String BLOGG_URL_ARGUMENT = "?eav=YOUR_EAV_KEY";
  private String url;
  private static final Logger log = Logger.getLogger();

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The arguments must contain BLOGG_URL. The page itself loads later, in onResume, through
    // getUrl.
    url = getArguments().getString(BLOGG_URL);
    log.debug("Blogg fragment using url = %s", url);
  }

  @Override
  public void homeButtonPressed()
  {
    super.homeButtonPressed();
    popBackStack();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    showLoader();
    getWebview().setWebViewClient(new CustomViewClient());
  }

  private class CustomViewClient extends WebViewClient
  {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      log.debug("shouldOverrideUrlLoading, url = %s", url);
      showLoader();
      // Returning false lets the WebView load url itself, while true means this code handled it.
      // The RSS check runs first, so a feed URL goes to a reader even if it also falls outside the
      // blog prefix.
      boolean processed = true;

      if(shouldStartRssReader(url))
      {
        startRssReader(url);
      }
      else if(shouldStartExternalBrowser(url))
      {
          startExternalBrowser(url);
          hideLoader();
      }
      else
      {
        Context context = view.getContext();
        String redirectUrl = getRedirectUrl(context, url);
        // No configured redirect, so the WebView follows the link itself. The progress shown above
        // is then hidden by onPageLoaded.
        if(url.equals(redirectUrl))
        {
          processed = false;
        }
        else
        {
          loadWebView(redirectUrl);
        }
      }

      return processed;
    }

    private boolean shouldStartRssReader(String url)
    {
      return isRssFeedUrl(getSportProperties(), url);
    }

    private boolean shouldStartExternalBrowser(String url)
    {
      return !url.startsWith(getSportProperties().getBloggUrlPrefix());
    }

    private void startExternalBrowser(String url)
    {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try
      {
        getActivity().startActivity(browserIntent);
      }
      catch (ActivityNotFoundException e)
      {
        log.error(e, "Failed to find app for url = %s", url);
      }
    }

    private void startRssReader(String url)
    {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.parse(url), "application/rss+xml");
      try
      {
        getActivity().startActivity(intent);
      }
      catch (Exception e)
      {
        log.error(e, "Failed to find rss reader for url = %s", url);
        // Any failure to start a reader, not only a missing app, falls back to
        // NoRssReaderActivity.
        getActivity().startActivity(new Intent(getActivity(), NoRssReaderActivity.class));
      }
      hideLoader();
    }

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
  protected String getUrl()
  {
    return url;
  }

  private void hideLoader()
  {
    hideTabBarProgress();
  }

  private void showLoader()
  {
    showTabBarProgress();
  }

  // Follows redirects until no further redirect is configured
  private String getRedirectUrl(Context context, String url)
  {
    String redirectUrl = getSportProperties().getRedirectUrl(url);
    // Recursion ends at the first URL with no configured redirect. For example, A→B with nothing
    // configured for B returns B, and an empty first lookup returns url unchanged.
    if(!StringUtils.isEmpty(redirectUrl))
    {
      redirectUrl = getRedirectUrl(context, redirectUrl);
    }
    else
    {
      redirectUrl = url;
    }
    return redirectUrl;
  }

  @Override
  protected void loadWebView(String url)
  {
    String loadUrl;

    // The suffix is appended only when the URL does not already carry it, so reloads do not
    // double it.
    int hash = url.indexOf('#');
    // Works on the part before '#' so the parameter goes into the query, not the fragment. For
    // example, x/a?b=1#top becomes x/a?b=1&param#top, and x/a#top becomes x/a, then
    // BLOGG_URL_ARGUMENT, then #top.
    String base = hash < 0 ? url : url.substring(0, hash);
    // The argument without its leading '?', used when the URL already has a query.
    String param = BLOGG_URL_ARGUMENT.substring(1);
    if(base.endsWith(BLOGG_URL_ARGUMENT) || base.endsWith("&" + param))
    {
      loadUrl = url;
    }
    else
    {
      loadUrl = base + (base.contains("?") ? "&" + param : BLOGG_URL_ARGUMENT) + url.substring(base.length());
    }

    log.debug("Using url = %s", loadUrl);
    super.loadWebView(loadUrl);
  }
}
