/*
 * Base fragment for a list screen with an ad above it. onCreateView inflates the layout and starts
 * loading the subclass's ad URL in a software-rendered WebView. It then attaches the subclass's
 * adapter to the list, along with a scroll listener from ImageDownloader and a configurable bottom
 * padding. The show and hide helpers switch the list and three placeholder texts between VISIBLE
 * and INVISIBLE, and they skip views not yet created, so they may run before onCreateView.
 */
package se.ixdazo.sportbladet;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.util.ImageDownloader;

public abstract class BaseListFragment extends SportBaseFragment
{
  private static final Logger log = Logger.getLogger();
  private ListView listView;
  private BaseAdapter listViewAdapter;
  private TextView noMatchesTextView;
  private TextView noOngoingMatchesTextView;
  private TextView noDataTextView;
  /**
   * Bottom padding for the list. It is read only in onCreateView, so setPaddingBottom must run
   * before the view is created to have any effect.
   */
  private int paddingBottom;
  private WebView adView;

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    log.debug("MatchDayFragment: onActivityCreated");
  }

  /**
   * Leaves only the no-data text showing. INVISIBLE keeps each hidden view's layout space, so the
   * screen does not reflow.
   */
  public void showNoDataView()
  {
    showNoData();
    hideListView();
    hideNoMatches();
    hideNoOngoingMatches();
  }

  protected void showListView()
  {
    setVisibility(listView, View.VISIBLE);
  }

  protected void hideListView()
  {
    setVisibility(listView, View.INVISIBLE);
  }

  protected void showNoMatches()
  {
    setVisibility(noMatchesTextView, View.VISIBLE);
  }

  protected void hideNoMatches()
  {
    setVisibility(noMatchesTextView, View.INVISIBLE);
  }

  protected void showNoOngoingMatches()
  {
    setVisibility(noOngoingMatchesTextView, View.VISIBLE);
  }

  protected void hideNoOngoingMatches()
  {
    setVisibility(noOngoingMatchesTextView, View.INVISIBLE);
  }

  private void showNoData()
  {
    setVisibility(noDataTextView, View.VISIBLE);
  }

  protected void hideNoData()
  {
    setVisibility(noDataTextView, View.INVISIBLE);
  }

  /**
   * The null check covers calls made before onCreateView has looked up the views; such calls do
   * nothing.
   */
  private void setVisibility(View view, int visibility)
  {
    if(view != null)
    {
      view.setVisibility(visibility);
    }
  }

  public void setPaddingBottom(int paddingBottom)
  {
    this.paddingBottom = paddingBottom;
  }

  protected abstract BaseAdapter createListAdapter();

  protected abstract String getAdUrl();
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_match_day, container, false);
    
    adView = (WebView) view.findViewById(R.id.matchesAdView);
    flickerBugFix(adView);
    adView.loadUrl(getAdUrl());
    setupAdView();
    
    listView = (ListView) view.findViewById(R.id.tournamentListView);
    listViewAdapter = createListAdapter();
    listView.setAdapter(listViewAdapter);
    OnScrollListener onScrollListener = new ImageDownloader.OnListScrollAdapter();
    listView.setOnScrollListener(onScrollListener);
    // With clipping off, rows draw into the bottom padding while scrolling instead of being cut at
    // its edge. The padding then only adds room after the last row.
    listView.setClipToPadding(false);
    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), paddingBottom);
    
    noMatchesTextView = (TextView) view.findViewById(R.id.noMatchesTextView);
    noOngoingMatchesTextView = (TextView) view.findViewById(R.id.noOngoingMatchesTextView);
    noDataTextView = (TextView) view.findViewById(R.id.noDataTextView);

    return view;
  }

  public ListView getListView()
  {
    return listView;
  }

  protected BaseAdapter getListViewAdapter()
  {
    return listViewAdapter;
  }

  /**
   * No null check here, so this is valid only after onCreateView has run.
   */
  protected void setMatchesText(String noMatchesText)
  {
    noMatchesTextView.setText(noMatchesText);
  }
  
  @SuppressLint("SetJavaScriptEnabled")
  private void setupAdView()
  {
    adView.getSettings().setBuiltInZoomControls(false);
    // Enable script execution in javascript
    adView.getSettings().setJavaScriptEnabled(true);
    
    // Links in the ad are opened in an external browser
    adView.setWebViewClient(new WebViewClient(){
      
      // Every navigation inside the ad is handed to an ACTION_VIEW intent. Returning true stops
      // the WebView from loading the link itself, even when no app can handle it.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try
        {
          startActivity(browserIntent);
        }
        catch(ActivityNotFoundException e)
        {
          log.debug("No activity found for ad link");
        }
        return true;
      }
    });
  }
  
  
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void flickerBugFix(WebView wv)
  {
      // Software rendering avoids flickering caused by gpu rendering of WebViews.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
      {
          wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }
  }
  
  /**
   * Only logs when called before onCreateView has created the ad view.
   */
  public void reloadAdWebView()
  {
    if(adView == null)
    {
      log.debug("Reloading ad webview: view is null ignore");
    }
    else
    {
      log.debug("Reloading ad webview");
      adView.reload();    
    }
  }
}
