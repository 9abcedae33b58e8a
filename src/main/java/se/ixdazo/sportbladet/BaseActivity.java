/*
 * Base activity that gives the app's screens shared helpers. It stores one-time UI flags in three
 * private SharedPreferences files and launches ErrorScreen for a result. It forwards
 * displayed-article, statistics-category, event bus, image downloader and device id calls to the
 * AbSportApplication instance. It also wraps toasts, haptics, inflation and the package version
 * lookup. Each flag setter writes true with a synchronous commit and nothing here resets it, so
 * its getter returns false until that setter has run once.
 */
package se.ixdazo.sportbladet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.greenrobot.event.EventBus;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.Statistics;

public abstract class BaseActivity extends SherlockFragmentActivity
{
  private static final Logger log = Logger.getLogger();
  public final static String SERVICE = "spidsportbladetfotboll";
  protected static final int TOAST_DURATION_MILLIS = 2000;
  
  public void popBackStack()
  {
    getSupportFragmentManager().popBackStackImmediate();
  }

  /**
   * Builds a new Statistics object on every call, so no tracker state is kept between requests.
   */
  protected void doStatisticsRequest(String service)
  {
    Statistics statistics = new Statistics();
    statistics.doStatisticsRequest(this, service);
  }

  protected void doStatisticsRequest(String service, int articleId)
  {
    Statistics statistics = new Statistics();
    statistics.doStatisticsRequest(this, service, articleId);
  }

  /**
   * Keys in the FirstTimeDialogs file each hold a flag that is only ever set. Getters default to
   * false when the key was never written, as on a fresh install.
   */
  protected void setHasStarted()
  {
    getFirstTimePrefs().edit().putBoolean("hasStarted", true).commit();
  }

  protected boolean hasStarted()
  {
    return getFirstTimePrefs().getBoolean("hasStarted", false);
  }

  protected void setNewIndicatorForTeamMenuItemHasBeenShown()
  {
    getFirstTimePrefs().edit().putBoolean("teamMenuItem", true).commit();
  }

  protected boolean hasNewIndicatorForTeamMenuItemBeenShown()
  {
    return getFirstTimePrefs().getBoolean("teamMenuItem", false);
  }

  protected void setInstructionsHasBeenShown()
  {
    getFirstTimePrefs().edit().putBoolean("instructionsShown", true).commit();
  }

  protected boolean hasInstructionsBeenShown()
  {
    return getFirstTimePrefs().getBoolean("instructionsShown", false);
  }

  protected void setTeamMenuItemHasBeenShown()
  {
    getFirstTimePrefs().edit().putBoolean("teamMenuShown", true).commit();
  }

  protected boolean hasTeamMenuItemBeenShown()
  {
    return getFirstTimePrefs().getBoolean("teamMenuShown", false);
  }

  protected SharedPreferences getFirstTimePrefs()
  {
    return getSharedPreferences("FirstTimeDialogs", MODE_PRIVATE);
  }

  protected void showError()
  {
    showError(this);
  }

  /**
   * Static so that any Activity can show the error screen. The user's choice comes back to that
   * activity's onActivityResult under request code ErrorScreen.ERROR_CALLBACK, where
   * ErrorScreen.tryAgainPressed and goBackPressed decode it.
   */
  public static void showError(final Activity activity)
  {
    Intent intent = ErrorScreen.createIntent(activity);
    activity.startActivityForResult(intent, ErrorScreen.ERROR_CALLBACK);
  }
  
  /**
   * Same flow, but the error screen hides its go-back button, so the only in-screen choice is to
   * retry.
   */
  protected void showErrorWithOnlyTryAgainButton()
  {
    Intent intent = ErrorScreen.createIntentOnlyTryAgainButton(this);
    startActivityForResult(intent, ErrorScreen.ERROR_CALLBACK);
  }

  protected int getOrientation()
  {
    return getResources().getConfiguration().orientation;
  }

  protected static void hapticKeyFeedback(View view)
  {
    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
  }

  public void setDisplayedArticle(Article article)
  {
    getAbApplication().setDisplayedArticle(article);
  }

  protected Article getDisplayedArticle()
  {
    return getAbApplication().getDisplayedArticle();
  }

  protected String getCurrentCategoryForStatistics()
  {
    return getAbApplication().getCurrentCategoryForStatistics();
  }

  public void setCurrentCategoryForStatistics(String category)
  {
    getAbApplication().setCurrentCategoryForStatistics(category);
  }

  /**
   * Returns null instead of throwing when no application object is available, so callers must
   * check the result before using the bus.
   */
  public EventBus getEventBus()
  {
    return getAbApplication() == null ? null : getAbApplication().getEventBus();
  }

  protected AbSportApplication getAbApplication()
  {
    return (AbSportApplication) getApplication();
  }

  protected ImageDownloader getImageDownLoader()
  {
    return getAbApplication().getImageDownloader();
  }
  
  public String getDeviceUuid()
  {
    return getAbApplication().getDeviceUuid();
  }
  
  protected View inflate(int viewToInflate)
  {
    // With a null parent, layout_* attributes on the inflated root are not applied, and the caller
    // must attach the view itself.
    return getLayoutInflater().inflate(viewToInflate, null);
  }

  protected void setInitialNotificationDialogShown()
  {
    getNotificationDialogPrefs().edit().putBoolean("InitialNotificationDialogShown", true).commit();
  }

  protected boolean hasInitialNotificationDialogShown()
  {
    return getNotificationDialogPrefs().getBoolean("InitialNotificationDialogShown", false);
  }

  /**
   * Kept in a file of its own, separate from the FirstTimeDialogs flags.
   */
  private SharedPreferences getNotificationDialogPrefs()
  {
    return getSharedPreferences("NotificationDialog", MODE_PRIVATE);
  }

  protected void markUserAsHaveBeenLoggedOutFromPlus()
  {
    log.debug("Setting is logged out from plus");
    getPlusPrefs().edit().putBoolean("IsLoggedOut", true).commit();
  }

  protected boolean hasBeenLoggedOutFromPlus()
  {
    boolean isLoggedOut = getPlusPrefs().getBoolean("IsLoggedOut", false);
    log.debug("Is logged out = %s",isLoggedOut);
    return isLoggedOut;
  }

  private SharedPreferences getPlusPrefs()
  {
    return getSharedPreferences("PlusStatus", MODE_PRIVATE);
  }
  
  protected void displayShortToast(int textResource)
  {
    displayToast(textResource, Toast.LENGTH_SHORT);
  }
  
  protected void displayLongToast(int textResource)
  {
    displayToast(textResource, Toast.LENGTH_LONG);
  }
  
  /**
   * Uses the application context, so the toast holds no reference to this activity.
   */
  protected void displayToast(int textResource, int durationInMillis)
  {
    Toast.makeText(getAbApplication(), textResource, durationInMillis).show();
  }
  
  protected PackageInfo getPackageInfo() throws NameNotFoundException
  {
    PackageManager packageManager = getPackageManager();
    return  packageManager.getPackageInfo(getPackageName(), 0);
  }
  
  /**
   * Returns the versionName of this app's own package, or defaultValue if the package manager
   * cannot find the package.
   */
  protected String getVersionNameOrDefault(String defaultValue)
  {
    String versionName;
    try
    {
      PackageInfo packageInfo = getPackageInfo();
      versionName = packageInfo.versionName;
    }
    catch(NameNotFoundException notFoundException)
    {
      versionName = defaultValue;
    }
    return versionName;
  }
}
