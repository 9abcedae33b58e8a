/*
 * Does the one-time start-up of every sport edition in onCreate and then holds state the screens
 * share: the image downloader, a lazily made device id, the article on show and the statistics
 * category. The remaining methods pass through to section storage, the stored login key and
 * property lookups, so callers need only the application object.
 */
package se.ixdazo.sportbladet.util;

import android.app.Application;
import android.content.Intent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.pelrabex.facebook.FBSettings;

import de.greenrobot.event.EventBus;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentInfo;
import se.ixdazo.sportbladet.service.BackendService;
import se.ixdazo.sportbladet.validation.UserServiceValidation;

/**
 * The application object of every sport edition: does the start-up that nothing else does and
 * holds what the screens share.
 */
public abstract class AbSportApplication extends Application {

    public enum SportType {
        HOCKEY
    }

    /**
     * Created in onCreate; null before it runs.
     */
    private ImageDownloader imageDownloader;
    /**
     * Null until a screen sets it; readers get whatever was set last.
     */
    private Article displayedArticle;
    private String currentCategoryForStatistics;
    private String deviceUuid;

    /**
     * PropertiesHelper gets its context before sync is called with null; the application is handed
     * to Tournament and TournamentInfo statics; Facebook and Twitter take keys from string
     * resources; BackendService is started last, after all of these are set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        PropertiesHelper.setContext(this);
        PropertiesHelper.sync(null);
        Tournament.setSportApplication(this);
        TournamentInfo.setSportApplication(this);
        imageDownloader = ImageDownloader.createImageDownloader(getCacheDir());
        // This first call of getDeviceUuid creates and caches the id, so statistics carry the same
        // id the rest of the app reads.
        Statistics.setDeviceId(getDeviceUuid());
        FBSettings.setup(getString(R.string.facebook_app_id), getString(R.string.facebook_app_secret));
        Twitter.init(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret),
                getString(R.string.twitter_callback_url));
        startService(new Intent(this, BackendService.class));
    }

    /**
     * The default bus: BackendService and NewsArticlePresenter post there.
     */
    public static EventBus getApplicationEventBus() {
        return EventBus.getDefault();
    }

    public EventBus getEventBus() {
        return getApplicationEventBus();
    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    /**
     * Made from Installation on first use and then reused for the life of the process.
     */
    public String getDeviceUuid() {
        if (deviceUuid == null) {
            deviceUuid = new Installation().getId(this);
        }
        return deviceUuid;
    }

    public Article getDisplayedArticle() {
        return displayedArticle;
    }

    public void setDisplayedArticle(Article displayedArticle) {
        this.displayedArticle = displayedArticle;
    }

    public String getCurrentCategoryForStatistics() {
        return currentCategoryForStatistics;
    }

    public void setCurrentCategoryForStatistics(String currentCategoryForStatistics) {
        this.currentCategoryForStatistics = currentCategoryForStatistics;
    }

    /**
     * A new, changeable list each call; empty when nothing has been chosen.
     */
    public List<Integer> getSelectedSectionsIdList() {
        // A new store is made for each read, and the ids it returns are copied into the list
        // handed back.
        return new ArrayList<Integer>(new SelectedSectionsStore(this).readSelectedSectionIds());
    }

    public void saveSelectedSectionIds(List<Integer> selectedSectionIds) {
        // Written through a new store; getSelectedSectionsIdList reads the ids back the same way.
        new SelectedSectionsStore(this).writeSelectedSectionInfo(selectedSectionIds);
    }

    public boolean isLoggedIn() {
        // Logged in means only that a session key is stored; no server call is made here.
        return UserServiceValidation.hasStoredSessionKey(this);
    }

    public SportProperties getSportsProperties() {
        return PropertiesHelper.getSportProperties();
    }

    public String getCountryFlagUrlFromImageName(String imageName) {
        return PropertiesHelper.getCountryFlagUrl(imageName);
    }

    public URI getCountryFlagUriFromImageName(String imageName) {
        // The URI is built from the same URL getCountryFlagUrlFromImageName returns.
        return ImageDownloader.createUri(getCountryFlagUrlFromImageName(imageName));
    }
}
