package se.ixdazo.sportbladet.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import se.ixdazo.sportbladet.R;

/**
 * Tells that no app on the phone can open a blog's RSS feed. The close button leaves.
 */
public class NoRssReaderActivity extends Activity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_rss_reader);

    findViewById(R.id.closeButton).setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        finish();
      }
    });
  }
}
