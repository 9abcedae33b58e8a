/*
 * Base fragment that reaches its host through getSportBaseActivity, which returns null unless the
 * host is a SportBaseActivity. The delegating methods then do nothing, or return null or an empty
 * list. Image downloads, the displayed article and the statistics category go through the
 * AbSportApplication object. Several boolean flags are kept in their own private SharedPreferences
 * files. The hooks onFragmentResume, onFragmentPause, reload and homeButtonPressed are empty here.
 */
package se.ixdazo.sportbladet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.SportProperties;
import se.ixdazo.sportbladet.util.Statistics;

public abstract class SportBaseFragment extends SherlockFragment {

    private static final Logger log = Logger.getLogger();

    public static final String TEAM = "team";

    public static final String SILENT_LOADING = "silentLoading";

    public static final String IS_INVOKED_FROM_SHORTCUT = "shortcutInvoked";
    public static final String INVOKED_FROM_RESULT = "invokedFromResult";

    // Tournament parameter keys.
    public static final String TOURNAMENT_ID = "tournamentId";
    public static final String TOURNAMENT_NAME = "tournamentName";
    public static final String TOURNAMENT_IS_CUP = "tournamentIsCup";
    public static final String TOURNAMENT = "tournament";
    public static final String TOURNAMENT_COUNTRY_NAME = "tournamentCountryName";

    // Team parameter keys.
    public static final String TEAM_ID = "teamId";
    public static final String TEAM_NAME = "teamName";


    public void onFragmentResume() {
        // Override and implement in subclasses to get onResume calls.
    }

    public void onFragmentPause() {
        // Override and implement in subclasses to get onPause calls.
    }

    public boolean onBackPressed() {
        // Override and implement in subclasses to get onBackPressed calls passed on from
        // Activity. Fragments will not receive onBackPressed calls automatically.
        return false;
    }

    // Clears the support library's child fragment manager via reflection.
    protected void resetChildFragmentManager() {
        try {
            // Looks up the support Fragment's private field by name. If that field does not exist,
            // NoSuchFieldException is rethrown unchecked, so the call fails loudly rather than
            // being skipped.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Does nothing when the fragment is detached or its host is not a SportBaseActivity.
     */
    public void displayPlayerInfo(int playerId, int entityId, String playerName, String name, String string) {
        if (getSportBaseActivity() != null) {
            getSportBaseActivity().displayPlayerInfo(playerId, entityId, playerName, name, string);
        }
    }

    /**
     * getSherlockActivity is null while detached, and instanceof is false for null, so this
     * returns null in that case too.
     */
    public SportBaseActivity getSportBaseActivity() {
        return getSherlockActivity() instanceof SportBaseActivity ? (SportBaseActivity) getSherlockActivity() : null;
    }

    /**
     * May return null; callers must check before registering or posting.
     */
    public EventBus getEventBus() {
        return getSportBaseActivity() == null ? null : getSportBaseActivity().getEventBus();
    }

    /**
     * Forwards the URL to the activity, which may start a background load and return the current
     * list, possibly empty, right away.
     */
    public List<Tournament> getTournamentListWithoutTeamsForSport(String tournamentsWithoutTeamsUrl) {
        return getSportBaseActivity() == null ? Collections.<Tournament>emptyList() : getSportBaseActivity().getTournamentListForSport(tournamentsWithoutTeamsUrl);
    }

    /**
     * Delegates to getCurrentTournamentList, which takes the URL from PropertiesHelper and reloads
     * only when the cache is stale.
     */
    public List<Tournament> getTournamentWithTeamsListForSport(String tournamentsWithTeamsUrl) {
        return getSportBaseActivity() == null ? Collections.<Tournament>emptyList() : getSportBaseActivity().getCurrentTournamentList();
    }

    public SportProperties getSportProperties() {
        return getSportBaseActivity() == null ? null : getSportBaseActivity().getSportProperties();
    }

    public void reload() {
        // Override and implement refresh logic here.
    }

    public void homeButtonPressed() {
        // Override and implement logic for home button pressed here.
    }

    protected void showTabBarProgress() {
        if (getSportBaseActivity() != null) {
            getSportBaseActivity().showTabBarProgress();
        }
    }

    protected void hideTabBarProgress() {
        if (getSportBaseActivity() != null) {
            getSportBaseActivity().hideTabBarProgress();
        }
    }

    /**
     * The activity pops immediately rather than scheduling the pop.
     */
    protected void popBackStack()         {
        if (getSportBaseActivity() != null) {
            getSportBaseActivity().popBackStack();
        }
    }

    /**
     * Builds an explicit intent for the given class with the host activity as context; requires
     * the fragment to be attached.
     */
    protected void startActivityForClass(final Class<?> clazz) {
        startActivity(new Intent(getActivity(), clazz));
    }

    /**
     * Returns one of the Configuration.ORIENTATION_* constants of the current configuration.
     */
    protected int getOrientation() {
        Configuration configuration = getResources().getConfiguration();
        return configuration.orientation;
    }

    /**
     * Static so it can be called with any view; the system's haptic settings decide whether the
     * device actually vibrates.
     */
    protected static void hapticKeyFeedback(View keyView) {
        keyView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public String getDeviceUuid() {
        return getSportApplication().getDeviceUuid();
    }

    /**
     * A null root means the layout's own root layout params are not applied until the view is
     * added to a parent.
     */
    protected View inflate(int layoutId) {
        return getActivity().getLayoutInflater().inflate(layoutId, null);
    }

    /**
     * Same as the four-argument form with a null bitmap.
     */
    protected void downloadImage(String url, ImageView imageView, View progressBar) {
        downloadImage(url, imageView, progressBar, null);
    }

    protected void downloadImage(String url, ImageView imageView, View progressBar, Bitmap bitmap) {
        getImageDownLoader().download(ImageDownloader.createUri(url), imageView, progressBar, bitmap);
    }

    protected void setDisplayedArticle(Article article) {
        getSportApplication().setDisplayedArticle(article);
    }

    protected Article getDisplayedArticle() {
        return getSportApplication().getDisplayedArticle();
    }

    protected ImageDownloader getImageDownLoader() {
        return getSportApplication().getImageDownloader();
    }

    protected String getCurrentCategoryForStatistics() {
        return getSportApplication().getCurrentCategoryForStatistics();
    }

    public void setCurrentCategoryForStatistics(String category) {
        getSportApplication().setCurrentCategoryForStatistics(category);
    }

    /**
     * Requires an attached fragment, since getActivity() is null otherwise; the cast assumes the
     * application class is AbSportApplication.
     */
    protected AbSportApplication getSportApplication() {
        return (AbSportApplication) getActivity().getApplication();
    }

    /**
     * Creates a new Statistics object for each request.
     */
    protected void doStatisticsRequest(String category) {
        new Statistics().doStatisticsRequest(getActivity(), category);
    }

    protected void doStatisticsRequest(String category, int id) {
        new Statistics().doStatisticsRequest(getActivity(), category, id);
    }

    protected void displayToast(int resourceId) {
        Toast.makeText(getActivity(), resourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * Flags 0 ask for the basic package info only; the lookup is for the app's own package.
     */
    protected PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        PackageManager manager = getActivity().getPackageManager();
        return manager.getPackageInfo(getActivity().getPackageName(), 0);
    }

    /**
     * Returns the given default when the package lookup throws NameNotFoundException.
     */
    protected String getVersionNameOrDefault(String default_version) {
        String versionName = default_version;
        try {
            versionName = getPackageInfo().versionName;
        }
        catch (PackageManager.NameNotFoundException ignored) { }

        return versionName;
    }

    protected void showError() {
        showError(getSherlockActivity());
    }

    /**
     * Starts ErrorScreen with request code 10000; because it is started from the fragment, the
     * result comes back to this fragment's onActivityResult.
     */
    public void showError(SherlockFragmentActivity activity) {
        Intent intent = ErrorScreen.createIntent(getSherlockActivity());
        startActivityForResult(intent, 10000);
    }

    @Deprecated
    protected void showErrorWithOnlyTryAgainButton() {
        // Same request code as showError, but the ErrorScreen intent offers only a try again
        // button.
        startActivityForResult(ErrorScreen.createIntentOnlyTryAgainButton(getActivity()), 10000);
    }

    protected void setInitialNotificationDialogShown() {
        SharedPreferences preferences = getNotificationDialogPrefs();
        preferences.edit().putBoolean("InitialNotificationDialogShown", true).commit();
    }

    protected boolean hasInitialNotificationDialogShown() {
        SharedPreferences preferences = getNotificationDialogPrefs();
        return preferences.getBoolean("InitialNotificationDialogShown", false);
    }

    /**
     * One flag in its own "NotificationDialog" file; it reads false until
     * setInitialNotificationDialogShown stores true.
     */
    private SharedPreferences getNotificationDialogPrefs() {
        return getActivity().getSharedPreferences("NotificationDialog", Context.MODE_PRIVATE);
    }

    protected void setFreePeriodSplashShown() {
        log.debug("Setting free period splash shown");
        SharedPreferences preferences = getFreePeriodPrefs();
        preferences.edit().putBoolean("FreePeriodSplashShown", true).commit();
    }

    protected boolean hasFreePeriodSplashShown() {
        SharedPreferences preferences = getFreePeriodPrefs();
        boolean splashShown = preferences.getBoolean("FreePeriodSplashShown", false);
        log.debug("Free period splash shown = %s", splashShown);
        return splashShown;
    }

    /**
     * Stored in the "FreePeriod" file next to the splash flag; nothing stored reads as false, so
     * isNotInFreePeriod returns true until this is called with true.
     */
    protected void setInFreePeriod(boolean inFreePeriod) {
        log.debug("Setting in free period = %s", inFreePeriod);
        SharedPreferences preferences = getFreePeriodPrefs();
        preferences.edit().putBoolean("FreePeriodActive", inFreePeriod).commit();
    }

    protected boolean isNotInFreePeriod() {
        SharedPreferences preferences = getFreePeriodPrefs();
        boolean freePeriodActive = preferences.getBoolean("FreePeriodActive", false);
        log.debug("Free period active = %s", freePeriodActive);
        return !freePeriodActive;
    }

    private SharedPreferences getFreePeriodPrefs() {
        return getActivity().getSharedPreferences("FreePeriod", Context.MODE_PRIVATE);
    }

    /**
     * The "PlusStatus" flag is only ever set to true by these methods; none of them clears it.
     */
    protected void markUserAsHaveBeenLoggedOutFromPlus() {
        log.debug("Setting is logged out from plus");
        SharedPreferences preferences = getPlusPrefs();
        preferences.edit().putBoolean("IsLoggedOut", true).commit();
    }

    protected boolean hasBeenLoggedOutFromPlus() {
        SharedPreferences preferences = getPlusPrefs();
        boolean loggedOut = preferences.getBoolean("IsLoggedOut", false);
        log.debug("Is logged out = %s", loggedOut);
        return loggedOut;
    }

    private SharedPreferences getPlusPrefs() {
        return getActivity().getSharedPreferences("PlusStatus", Context.MODE_PRIVATE);
    }

}
