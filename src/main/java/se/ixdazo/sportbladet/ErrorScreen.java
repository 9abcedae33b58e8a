/*
 * Full-screen error activity that is started for a result. It shows a try-again button and, unless
 * the intent carries the only-try-again extra, a go-back button. A click ends the activity with
 * that button's number as the result code. Callers test that code together with their request code
 * through tryAgainPressed and goBackPressed.
 */
package se.ixdazo.sportbladet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class ErrorScreen extends Activity
{
  /**
   * Request code that callers pass to startActivityForResult; both helpers require it.
   */
  public final static int ERROR_CALLBACK = 10000;
  private final static String ONLY_TRY_BUTTON_KEY = "onlyTryButton";
  
  /**
   * Used as result codes. A system back press returns RESULT_CANCELED (0), which neither helper
   * matches.
   */
  private final static int ERROR_BUTTON_GO_BACK = 1;
  private final static int ERROR_BUTTON_TRY_AGAIN = 2;

  public static boolean tryAgainPressed(int requestCode, int buttonClicked)
  {
    return requestCode == ERROR_CALLBACK && buttonClicked == ERROR_BUTTON_TRY_AGAIN;
  }
  
  public static boolean goBackPressed(int requestCode, int buttonClicked)
  {
    return requestCode == ERROR_CALLBACK && buttonClicked == ERROR_BUTTON_GO_BACK;
  }

  public static Intent createIntent(Context context)
  {
    return new Intent(context, ErrorScreen.class);
  }
  
  public static Intent createIntentOnlyTryAgainButton(Context context)
  {
    Intent intent = createIntent(context);
    intent.putExtra(ONLY_TRY_BUTTON_KEY, true);
    return intent;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_error);

    boolean onlyTryAgainButton = false;
    
    Bundle extras = getIntent().getExtras();
    // Without extras, both buttons stay active.
    if (extras != null)
    {
      onlyTryAgainButton = extras.getBoolean(ONLY_TRY_BUTTON_KEY);
    }
    
    Button tryAgainButton = (Button) findViewById(R.id.tryAgain);
    tryAgainButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        handleClick(ERROR_BUTTON_TRY_AGAIN);
      }
    });
    
    Button goBackButton = (Button) findViewById(R.id.goBack);
    if(onlyTryAgainButton)
    {
      goBackButton.setVisibility(View.GONE);
    }
    else
    {
      goBackButton.setOnClickListener(new OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
          handleClick(ERROR_BUTTON_GO_BACK);
        }
      });
    }
  }

  private void handleClick(int buttonClicked)
  {
    // The result intent also carries the same code as the extra buttonClicked.
    Intent intent = new Intent(this, getClass());
    intent.putExtra("buttonClicked", buttonClicked);
    setResult(buttonClicked, intent);
    finish();
  }
}
