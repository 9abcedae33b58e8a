/*
 * Keeps the hockey app's remote configuration as strings in a private SharedPreferences file and
 * turns them into URLs, id lists and lookup maps on demand. sync first copies the bundled XML
 * settings into the preferences on the caller's thread. A background thread then optionally
 * overlays the remote XML, caches the news-section JSON and the ad HTML, runs the callback,
 * notifies listeners and sets the loaded flag. Every accessor reads back through getValue, so
 * setContext must run before any of them. HockeyProperties exposes a subset of these static
 * accessors through the SportProperties interface.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentInfo;

//TODO This is long. Do something about it when you need to add something
public class PropertiesHelper {

    /**
     * Sentinel a live-table or live-statistics template may hold, compared ignoring case, to
     * switch that URL off so the getter returns null.
     */
    private static final String NONE_VALUE = "none";

    private static final String PREFS_KEY_COUNTRY_FLAG_URL = "countryFlagUrl";
    private static final String PREFS_KEY_TEAM_LOGO_BIG_URL = "teamLogoBigUrl";
    private static final String PREFS_KEY_TEAM_LOGO_MEDIUM_URL = "teamLogoMediumUrl";
    private static final String PREFS_KEY_TEAM_LOGO_SMALL_URL = "teamLogoSmallUrl";
    private static final String PREFS_KEY_TEAM_LOGO_OWN_URL = "teamLogoOwnUrl";
    private static final String PREFS_KEY_TOURNAMENTS_URL = "allTournamentsUrl";
    private static final String PREFS_KEY_TEAM_RANKING_STAT_URL = "teamRankingStatUrl";
    private static final String PREFS_KEY_ISA_TEAM_RANKING_STAT_URL = "isaTeamRankingStatUrl";
    private static final String PREFS_KEY_TOURNAMENT_RANKING_STAT_URL = "tournamentRankingStatUrl";
    private static final String PREFS_KEY_ISA_TOURNAMENT_RANKING_STAT_URL = "isaTournamentRankingStatUrl";
    private static final String PREFS_KEY_MATCH_TV_INFO_URL = "matchTvInfoUrl";
    private static final String PREFS_KEY_TV_NU_URL = "tvNuUrl";
    private static final String PREFS_KEY_TOURNAMENT_TABLE_URL = "tournamentTableUrl";
    private static final String PREFS_KEY_TOURNAMENT_SCHEDULE_URL = "tournamentScheduleUrl";
    private static final String PREFS_KEY_TOURNAMENT_TEAM_SCHEDULE_URL = "tournamentTeamScheduleUrl";
    private static final String PREFS_KEY_ROSTER_TEAM_URL = "rosterTeamUrl";
    private static final String PREFS_KEY_BASE_SECTION_URL = "baseUrlSection";
    private static final String PREFS_KEY_ISA_PLAYER_URL = "w";
    private static final String PREFS_KEY_MATCHES_FOR_DATE_URL = "matchesForDateUrl";
    private static final String PREFS_KEY_MATCH_DETAILS_URL = "matchDetailsUrl";
    private static final String PREFS_KEY_PLAYER_INFO_URL = "playerInfoUrl";
    private static final String PREFS_KEY_ISA_PLAYER_DETAILS_URL = "baseUrlIsaPlayerDetails";
    /**
     * Read by getMatchStatisticsMap and split by splitKeysLineIntoMap, so the stored value is
     * space-separated code:label pairs whose order is kept.
     */
    private static final String PREFS_KEY_MATCH_STATISTICS_KEYS = "matchStatisticsKeysAndOrder";
    private static final String PREFS_KEY_PLAYER_STATISTICS_KEYS = "playerStatisticsKeysAndOrder";
    private static final String PREFS_KEY_GOAL_KEEPER_STATISTICS_KEYS = "goalKeeperStatisticsKeysAndOrder";
    private static final String PREFS_KEY_PLAYER_STATISTICS_THAT_CANT_BE_ZERO_KEYS = "playerStatisticsValuesAlwaysPresentKeys";
    private static final String PREFS_KEY_MATCH_COVER_IT_LIVE_KEYS = "matchCovertItLiveKeys";
    private static final String PREFS_KEY_PLAYER_PHOTO_URL = "baseUrlPlayerPhotoUrl";
    private static final String PREFS_KEY_BLOGS_PATH = "blogsPath";
    private static final String PREFS_KEY_LATEST_TV_PATH = "latestTvPath";
    private static final String PREFS_KEY_LIVEPUFF_PATH = "livepuffPath";
    private static final String PREFS_KEY_NEWS_SECTIONS_JSON = "allNewsSectionsJson";
    private static final String PREFS_KEY_URL_MINIFIER_PREFIX = "urlMinifierPrefix";
    private static final String PREFS_KEY_URL_BLOGG_PREFIX = "urlBloggPrefix";
    private static final String PREFS_KEY_URL_BLOGG_RSS_REGEX = "urlBloggRssRegEx";
    private static final String PREFS_KEY_ALL_NEWS_SECTIONS_PATH = "allNewsSectionsPath";
    private static final String PREFS_KEY_ABOUT = "aboutApp";
    private static final String PREFS_KEY_TOURNAMENT_PUSH_CONFIG_SORTORDER_IDS = "pushConfigTournamentSortOrderIds";
    private static final String PREFS_KEY_DEFAULT_FOLLOWED_TOURNAMENT_IDS = "followedTournamentIds";
    private static final String PREFS_KEY_PRE_SELECTED_SECTIONS = "initialSectionSelectionIds";
    private static final String PREFS_KEY_AD_HTML = "adHtml";
    /**
     * Stored in the same preferences file as the synced settings, so a settings XML that carried
     * this key could overwrite it.
     */
    private static final String PREFS_LAST_LOADED_DATE = "lastLoadedDate";
    private static final String PREFS_KEY_BASE_ARTICLE_URL = "baseUrlArticle";
    private static final String PREFS_KEY_COVER_IT_LIVE_URL = "covertItLiveUrl";
    private static final String PREFS_KEY_FACEBOOK_COMMENT_URL = "facebookCommentUrl";
    private static final String PREFS_KEY_BASE_AB_SITE_URL = "baseAbSiteUrl";
    private static final String PREFS_KEY_TOURNAMENT_LIVE_TABLE_TEMPLATE_URL = "tournamentLiveTableTemplateUrl";
    private static final String PREFS_KEY_TOURNAMENT_LIVE_TABLE_MAP = "tournamentLiveTableMap";
    private static final String PREFS_KEY_ODDS_PROVIDER = "oddsProviderNew";
    private static final String PREFS_KEY_ODDS_PROVIDER_NAME_TITLE = "oddsProviderNameTitle";
    private static final String PREFS_KEY_ODDS_URL = "oddsUrl";
    private static final String PREFS_KEY_TOURNAMENT_LIVE_STATISTICS_TEMPLATE_URL = "tournamentLiveStatisticsTemplateUrl";
    private static final String PREFS_KEY_TOURNAMENT_LIVE_STATISTICS_MAP = "tournamentLiveStatisticsMap";
    private static final String PREFS_KEY_BASE_URL_MESSAGE_SERVER_LIST = "baseUrlMessageServerList";
    private static final String PREFS_KEY_BASE_URL_MESSAGE_SERVER_REGISTER = "baseUrlMessageServerRegister";
    /**
     * Values are space-separated items of three colon-separated fields, where the first field is
     * ignored and the second and third are the old and new id.
     */
    private static final String PREFS_KEY_TEAM_OLD_ID_TO_NEW_ID = "teamOldIdToNewId";
    private static final String PREFS_KEY_TOURNAMENT_OLD_ID_TO_NEW_ID = "tournamentOldIdToNewId";
    private static final String PREFS_KEY_FOLLOWED_NEWS_SECTIONS_KEYS = "followedTeamsNewsSections";
    private static final String PREFS_KEY_MATCH_EVENT_FILTER_REGEX_KEYS = "matchEventFilterRegEx";
    private static final String PREFS_KEY_LOCKED_VERSIONS = "lockedVersionsAndroid";
    private static final String PREFS_KEY_TOPIC_EXT_ID_TO_TEAM_ID_MAP_KEYS = "topicExternalIdToTeamIdMap";

    /**
     * Name of the preferences file that both sync writers and every getter use, so all settings
     * share one key space.
     */
    private static final String SYNCED_PREFS_FILE_NAME = "settings";

    private static final Logger log = Logger.getLogger();

    private static final String SETTINGS_BASE_URL = "https://www.settings-host.example/svn/mobile/hockey/";
    /**
     * The XML file name is picked by comparing two string literals; with "release" against "stage"
     * the comparison is false and app-android.xml is appended to the base.
     */
    private static final String SETTINGS_URL = SETTINGS_BASE_URL
            + ("release".equalsIgnoreCase("stage") ? "app-android-stage.xml" : "app-android.xml");
    /**
     * Fetched by readAds on each sync, with its HTML stored under PREFS_KEY_AD_HTML.
     */
    private static final String AD_URL = "https://gfx.ads-cdn.example/assets/html/shared/ads/simpleAd.html?alias=aba_mobil_hockey&app=true&site=mobile&article=false";

    /**
     * Bundled fallback settings picked by the same literal comparison as SETTINGS_URL, so the raw
     * file and remote file stay in step.
     */
    private static final int INCLUDED_SETTINGS = "release".equalsIgnoreCase("stage") ? R.raw.hockey_settings_stage
            : R.raw.hockey_settings;
    /**
     * Shared by all static methods; getPrefs, syncDataFromRawFile and the statistics getters
     * dereference it, so it must be set before they run.
     */
    private static Context context;
    /**
     * Stays null until the first sync creates it.
     */
    private static SportProperties sportProperties;
    /**
     * A copy-on-write list, so listeners can be added or removed from any thread, even while a
     * notification loop is running.
     */
    private static List<OnApplicationPropertiesListener> listeners = new CopyOnWriteArrayList<OnApplicationPropertiesListener>();
    /**
     * Set to true only at the very end of the background part of sync, after the callback and
     * listener notifications.
     */
    private static AtomicBoolean propertiesLoaded = new AtomicBoolean(false);

    /**
     * Must be called before sync or any getter, because every preferences read goes through this
     * context.
     */
    public static void setContext(Context context) {
        PropertiesHelper.context = context;
    }

    /**
     * Still false while the sync callback and onPropertiesSetupDone run, since the flag is set
     * after both.
     */
    public static boolean isPropertiesInitialized() {
        return propertiesLoaded.get();
    }

    /**
     * The callback runs on the background thread, not the caller's, and before listeners are told
     * and before the loaded flag is set. Calling it again starts another thread that writes the
     * same preferences.
     */
    public static void sync(final Runnable callback) {
        // Writing today's date before anything else means reloadOnceADay will not trigger a second
        // sync the same day, even while this one is still running.
        saveLastLoadedDate();
        // Runs on the caller's thread so bundled defaults are in the preferences before any getter
        // is used, even when the backend fetch later fails.
        syncDataFromRawFile();
        // A fresh instance on every sync; it holds no state, so replacing it only changes the
        // reference getSportProperties returns.
        setupSportPropertiesInstance();

        new Thread(new Runnable() {
            @Override
            public void run() {
                log.debug("Starting property initialization");
                // Read from the same preferences, so the bundled or previously synced settings can
                // turn the remote fetch off; Boolean.valueOf gives true only for "true" ignoring
                // case, and a missing key defaults to "true".
                boolean doBackendSync = Boolean.valueOf(getPrefs().getString("doBackendSync", "true"));
                if (doBackendSync) {
                    // Values from the remote XML overwrite the bundled ones key by key; keys
                    // absent remotely keep their bundled values.
                    syncDataFromBackend();
                    // Sent even when the remote fetch or parse failed, because syncDataFromBackend
                    // only logs failures.
                    notifyPropertiesSyncedWithBackend();
                    log.debug("App xml data synced");
                }

                // Uses the base-section URL and path just synced, so this step must follow the
                // settings sync.
                cacheNewsSectionList();
                log.debug("News section list cached");

                readAds();
                log.debug("Finished initializing properties");

                // Null is allowed, as reloadOnceADay passes null.
                if (callback != null) {
                    callback.run();
                }
                // Listeners are called on this background thread, so any UI work must be posted by
                // the listener.
                notifyPropertiesSetupDone();
                propertiesLoaded.set(true);
                log.debug("Finished initializing properties");
            }
        }).start();
    }

    private static void setupSportPropertiesInstance() {
        sportProperties = new HockeyProperties();
    }

    /**
     * Returns null if sync has never been called.
     */
    public static final SportProperties getSportProperties() {
        return sportProperties;
    }

    /**
     * Stateless adapter that forwards each SportProperties call to the matching static method, so
     * it always reflects the current preferences. It declares no instance fields, so a serialized
     * copy carries no settings and reads the receiving side's preferences when used.
     */
    private static class HockeyProperties implements SportProperties, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public String getTeamLogoOwnHostUrlForExternalId(String externalId) {
            return PropertiesHelper.getTeamLogoOwnHostUrlForExternalId(externalId);
        }

        @Override
        public String getTeamLogoMediumUrlForExternalId(String externalId) {
            return PropertiesHelper.getTeamLogoMediumUrlForExternalId(externalId);
        }

        @Override
        public String getCountryFlagUrl(String countryName) {
            return PropertiesHelper.getCountryFlagUrl(countryName);
        }

        @Override
        public List<String> getMatchHighlightEvents() {
            return PropertiesHelper.getMatchHighlightEvents();
        }

        @Override
        public String getMatchEventFilterRegex() {
            return PropertiesHelper.getMatchEventFilterRegex();
        }

        @Override
        public List<Integer> getDefaultFollowedTournamentIds() {
            return PropertiesHelper.getDefaultFollowedTournamentIds();
        }

        @Override
        public String getOddsProviderName() {
            return PropertiesHelper.getOddsProviderName();
        }

        @Override
        public int getSportDefaultIconResource() {
            return PropertiesHelper.getSportDefaultIconResource();
        }

        @Override
        public String getBloggRssUrlRegEx() {
            return PropertiesHelper.getBloggRssUrlRegEx();
        }

        @Override
        public String getBloggUrlPrefix() {
            return PropertiesHelper.getBloggUrlPrefix();
        }

        @Override
        public String getRedirectUrl(String url) {
            return PropertiesHelper.getRedirectUrl(url);
        }

        @Override
        public se.ixdazo.sportbladet.data.ArticleSectionList getNewsSectionList() {
            return PropertiesHelper.getNewsSectionList();
        }

        @Override
        public String getBaseAbSiteUrl() {
            return PropertiesHelper.getBaseAbSiteUrl();
        }

        @Override
        public String getFacebookCommentUrl() {
            return PropertiesHelper.getFacebookCommentUrl();
        }

        @Override
        public String getMessageServerListUrl() {
            return PropertiesHelper.getMessageServerListUrl();
        }

        @Override
        public String getMessageServerRegisterUrl() {
            return PropertiesHelper.getMessageServerRegisterUrl();
        }

        @Override
        public Map<String, String> getTeamIdMap() {
            return PropertiesHelper.getTeamIdMap();
        }

        @Override
        public Map<Integer, Integer> getTournamentIdMap() {
            return PropertiesHelper.getTournamentIdMap();
        }

        @Override
        public AbSportApplication.SportType getSportType() {
            return PropertiesHelper.getSportType();
        }

        @Override
        public String getTournamentsUrl() {
            return PropertiesHelper.getTournamentsUrl();
        }

        /**
         * These two lists are not backed by settings here; callers get an empty immutable list.
         */
        @Override
        public List<TournamentInfo> getTournamentInfoList() {
            return Collections.emptyList();
        }

        @Override
        public List<Tournament> getTournamentList() {
            return Collections.emptyList();
        }

        @Override
        public Map<String, Integer> getTopicExternalIdToTeamIdMap() {
            return PropertiesHelper.getTopicExternalIdToTeamIdMap();
        }

    }

    /**
     * Of these callbacks, this class calls onPropertiesSyncedWithBackend and
     * onPropertiesSetupDone, both from the sync background thread.
     */
    public static interface OnApplicationPropertiesListener {
        void onPropertiesSetupDone();

        void onPropertiesSyncedWithBackend();

        void onTournamentsReadFromBacked();

        void onNewsSectionsRead();

        void onAdsRead();

        void onSillyBlogSectionsRead();
    }

    /**
     * Empty implementations so a listener can extend this and override only the callbacks it
     * needs.
     */
    public static class OnApplicationPropertiesAdapter implements OnApplicationPropertiesListener {

        @Override
        public void onPropertiesSyncedWithBackend() {
        }

        @Override
        public void onTournamentsReadFromBacked() {
        }

        @Override
        public void onNewsSectionsRead() {
        }

        @Override
        public void onAdsRead() {
        }

        @Override
        public void onSillyBlogSectionsRead() {
        }

        @Override
        public void onPropertiesSetupDone() {
        }

    }

    /**
     * Compares today's day/month/year string with the stored one, so the decision is per calendar
     * day. Returns true as soon as sync has been started, not when it finishes.
     */
    public static boolean reloadOnceADay() {
        boolean reloaded = false;
        // DateUtils formats the day; the same formatter is used when saving, so the two strings
        // compare equal on the same day.
        String todayString = DateUtils.getDayMonYear(new Date());
        if (todayString.equals(getLastLoadedDate())) {
            log.debug("Not reloading properties");
        } else {
            sync(null);
            saveLastLoadedDate();
            reloaded = true;
        }
        return reloaded;
    }

    public static AbSportApplication.SportType getSportType() {
        return AbSportApplication.SportType.HOCKEY;
    }

    public static int getSportDefaultIconResource() {
        return R.drawable.puck;
    }

    /**
     * Empty when no sync has saved a date yet, so the first call to reloadOnceADay always syncs.
     */
    private static String getLastLoadedDate() {
        return getValue(PREFS_LAST_LOADED_DATE);
    }

    private static void saveLastLoadedDate() {
        String todayString = DateUtils.getDayMonYear(new Date());
        saveValue(PREFS_LAST_LOADED_DATE, todayString, getPrefs());
    }

    public static void addListener(OnApplicationPropertiesListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(OnApplicationPropertiesListener listener) {
        listeners.remove(listener);
    }

    private static void notifyPropertiesSetupDone() {
        log.debug("notifying listeners");
        for (OnApplicationPropertiesListener listener : getCopyOfListeners()) {
            listener.onPropertiesSetupDone();
        }
        log.debug("notifying listeners...done");
    }

    private static void notifyPropertiesSyncedWithBackend() {
        for (OnApplicationPropertiesListener listener : getCopyOfListeners()) {
            listener.onPropertiesSyncedWithBackend();
        }
    }

    /**
     * Snapshot used by the notify methods so a listener that adds or removes listeners during its
     * callback does not change the loop in progress.
     */
    private static List<OnApplicationPropertiesListener> getCopyOfListeners() {
        synchronized (listeners) {
            return Collections.unmodifiableList(new ArrayList<OnApplicationPropertiesListener>(listeners));
        }
    }

    public static String getMessageServerListUrl() {
        return getValue(PREFS_KEY_BASE_URL_MESSAGE_SERVER_LIST);
    }

    public static String getMessageServerRegisterUrl() {
        return getValue(PREFS_KEY_BASE_URL_MESSAGE_SERVER_REGISTER);
    }

    /**
     * Returns null unless a template is set and not "none", the map is non-empty, and the
     * tournament id is a key in it. For example template ".../%s" with map "12:abc 14:def" and id
     * 12 gives ".../abc".
     */
    public static String getLiveTableUrl(int tournamentId) {
        String url = null;

        String template = getValue(PREFS_KEY_TOURNAMENT_LIVE_TABLE_TEMPLATE_URL);
        if (!StringUtils.isEmpty(template) && !NONE_VALUE.equalsIgnoreCase(template)) {
            String mapString = getValue(PREFS_KEY_TOURNAMENT_LIVE_TABLE_MAP);
            if (!StringUtils.isEmpty(mapString)) {
                // splitKeysLineIntoMap turns underscores in values into spaces, so a key like a_b
                // is put into the URL as "a b".
                Map<String, String> idToKeyMap = splitKeysLineIntoMap(mapString);
                String stringId = Integer.toString(tournamentId);
                if (idToKeyMap.containsKey(stringId)) {
                    // The template gets one argument, the mapped key, so it needs exactly one
                    // format placeholder.
                    url = String.format(template, idToKeyMap.get(stringId));
                    log.debug("live table url = %s", url);
                }
            }
        }
        return url;
    }

    /**
     * Returns an immutable empty map when nothing is stored, otherwise a new HashMap from
     * splitStringIntegerMap.
     */
    public static Map<String, Integer> getTopicExternalIdToTeamIdMap() {
        String mapString = getValue(PREFS_KEY_TOPIC_EXT_ID_TO_TEAM_ID_MAP_KEYS);
        return StringUtils.isEmpty(mapString) ? Collections.<String, Integer> emptyMap()
                : splitStringIntegerMap(mapString);
    }

    /**
     * Same lookup as getLiveTableUrl, but the template gets three arguments: the mapped key, then
     * the home and away teams' external ids. The teams are dereferenced only when the id is in the
     * map, so null teams pass unnoticed otherwise.
     */
    public static String getLivePlayerStatisticsUrl(int tournamentId, Team homeTeam, Team awayTeam) {
        String s = null;

        String template = getValue(PREFS_KEY_TOURNAMENT_LIVE_STATISTICS_TEMPLATE_URL);
        if (!StringUtils.isEmpty(template) && !NONE_VALUE.equalsIgnoreCase(template)) {
            String mapString = getValue(PREFS_KEY_TOURNAMENT_LIVE_STATISTICS_MAP);
            if (!StringUtils.isEmpty(mapString)) {
                Map<String, String> idToKeyMap = splitKeysLineIntoMap(mapString);
                String stringId = Integer.toString(tournamentId);
                if (idToKeyMap.containsKey(stringId)) {
                    s = String.format(template, idToKeyMap.get(stringId), homeTeam.getExternalId(),
                            awayTeam.getExternalId());
                }
            }
        }

        return s;
    }

    /**
     * An article's URL by its id, the base article template formatted with it (the form of a news
     * list entry's ArticleUrl).
     */
    public static String getArticleUrl(int articleId) {
        return String.format(getValue(PREFS_KEY_BASE_ARTICLE_URL), articleId);
    }

    /**
     * The stored live URL is returned as is; the article URL is used only when the key is absent,
     * not when it holds an empty string.
     */
    public static String getCoverItLiveUrl(int articleId) {
        String defaultUrl = getArticleUrl(articleId);
        return getValue(PREFS_KEY_COVER_IT_LIVE_URL, defaultUrl);
    }

    /**
     * Values come from splitTeamIdStringMapLines, so ids stay strings and are not decoded.
     */
    public static Map<String, String> getTeamIdMap() {
        return getConversionIdStringMap(PREFS_KEY_TEAM_OLD_ID_TO_NEW_ID);
    }

    /**
     * Values come from splitTeamIdMapLines, so ids go through Integer.decode.
     */
    public static Map<Integer, Integer> getTournamentIdMap() {
        return getConversionIdMap(PREFS_KEY_TOURNAMENT_OLD_ID_TO_NEW_ID);
    }

    /**
     * Empty stored text gives an immutable empty map; any other text gives a new mutable map.
     */
    private static Map<Integer, Integer> getConversionIdMap(String mapName) {
        String mapString = getValue(mapName);
        return StringUtils.isEmpty(mapString) ? Collections.<Integer, Integer> emptyMap() : splitTeamIdMapLines(mapString);
    }

    private static Map<String, String> getConversionIdStringMap(String mapName) {
        String mapString = getValue(mapName);
        return StringUtils.isEmpty(mapString) ? Collections.<String, String> emptyMap()
                : splitTeamIdStringMapLines(mapString);
    }

    public static String getBaseAbSiteUrl() {
        return getValue(PREFS_KEY_BASE_AB_SITE_URL);
    }

    public static String getFacebookCommentUrl() {
        return getValue(PREFS_KEY_FACEBOOK_COMMENT_URL);
    }

    /**
     * Builds base + "/" + id + ".png"; when the base key is missing the result starts with "/".
     */
    public static String getTeamLogoBigUrl(String externalId) {
        return getValue(PREFS_KEY_TEAM_LOGO_BIG_URL) + "/" + externalId + ".png";
    }

    public static String getTeamLogoMediumUrl(String externalId) {
        return getValue(PREFS_KEY_TEAM_LOGO_MEDIUM_URL) + "/" + externalId + ".png";
    }

    public static String getTeamLogoSmallUrl(String externalId) {
        return getValue(PREFS_KEY_TEAM_LOGO_SMALL_URL) + "/" + externalId + ".png";
    }

    public static String getTeamLogoOwnHostUrl(String externalId) {
        return getValue(PREFS_KEY_TEAM_LOGO_OWN_URL) + "/" + externalId + ".png";
    }

    /**
     * Only the text before the first dash is used, so "123-4" gives base "/123.png"; an id without
     * a dash is used whole.
     */
    public static String getTeamLogoBigUrlForExternalId(String externalId) {
        String[] parts = externalId.split("-");
        String logoUrl = getTeamLogoBigUrl(parts[0]);
        log.debug("team logo url = %s", logoUrl);
        return logoUrl;
    }

    public static String getTeamLogoMediumUrlForExternalId(String externalId) {
        String[] parts = externalId.split("-");
        String logoUrl = getTeamLogoMediumUrl(parts[0]);
        log.debug("team logo url = %s", logoUrl);
        return logoUrl;
    }

    public static String getTeamLogoSmallUrlForExternalId(String externalId) {
        String[] parts = externalId.split("-");
        String logoUrl = getTeamLogoSmallUrl(parts[0]);
        log.debug("team logo url = %s", logoUrl);
        return logoUrl;
    }

    public static String getTeamLogoOwnHostUrlForExternalId(String externalId) {
        String[] parts = externalId.split("-");
        String logoUrl = getTeamLogoOwnHostUrl(parts[0]);
        log.debug("team logo url = %s", logoUrl);
        return logoUrl;
    }

    public static String getTournamentsUrl() {
        return getValue(PREFS_KEY_TOURNAMENTS_URL);
    }

    public static String getMatchTvInfoUrl() {
        return getValue(PREFS_KEY_MATCH_TV_INFO_URL);
    }

    public static String getTvNuUrl() {
        return getValue(PREFS_KEY_TV_NU_URL);
    }

    /**
     * The stored template must hold one placeholder that accepts an int, such as %d or %s, or
     * String.format throws.
     */
    public static String getTournamentRankingStatUrl(int tournamentId) {
        return String.format(getValue(PREFS_KEY_TOURNAMENT_RANKING_STAT_URL), tournamentId);
    }

    public static String getTournamentOldRankingStatUrl() {
        return getValue(PREFS_KEY_ISA_TOURNAMENT_RANKING_STAT_URL);
    }

    public static String getIsaTeamRankingStatUrl() {
        return getValue(PREFS_KEY_ISA_TEAM_RANKING_STAT_URL);
    }

    public static String getTeamRankingStatUrl(int teamId) {
        return String.format(getValue(PREFS_KEY_TEAM_RANKING_STAT_URL), teamId);
    }

    public static String getIsaPlayerInfoUrl(int id) {
        return String.format(getValue(PREFS_KEY_ISA_PLAYER_URL), id);
    }

    public static String getTournamentTableUrl(int tournamentId) {
        return String.format(getValue(PREFS_KEY_TOURNAMENT_TABLE_URL), tournamentId);
    }

    /**
     * Arguments are passed tournament first, team second, so the template's placeholders must
     * appear in that order unless indexed.
     */
    public static String getTournamentTeamScheduleUrl(int tournamentId, int teamId) {
        return String.format(getValue(PREFS_KEY_TOURNAMENT_TEAM_SCHEDULE_URL), tournamentId, teamId);
    }

    public static String getTournamentScheduleUrl() {
        return getValue(PREFS_KEY_TOURNAMENT_SCHEDULE_URL);
    }

    public static String getRosterTeamUrl() {
        return getValue(PREFS_KEY_ROSTER_TEAM_URL);
    }

    public static String getOddsProviderName() {
        return getValue(PREFS_KEY_ODDS_PROVIDER);
    }

    /**
     * Reads the preference up to three times; getValue never returns null, so the equals calls
     * cannot fail on a missing key.
     */
    public static boolean hasOddsProvider() {
        return "UNIBET".equals(getOddsProviderName()) || "SVENSKA_SPEL".equals(getOddsProviderName())
                || "COMEON".equals(getOddsProviderName());
    }

    public static String getOddsProviderNameTitle() {
        return getValue(PREFS_KEY_ODDS_PROVIDER_NAME_TITLE);
    }

    public static String getOddsUrl() {
        return getValue(PREFS_KEY_ODDS_URL);
    }

    /**
     * Returns 0 when the stored provider matches neither checked code, so callers must treat 0 as
     * no image.
     */
    public static int getOddsSmallLogoId() {
        return getOddsProviderName().equals("UNIBET") ? R.drawable.unibet_logo_small : getOddsProviderName().equals(
                "SVENSKA_SPEL") ? R.drawable.logo_oddset_small : 0;
    }

    /**
     * Three provider codes map to banner drawables; anything else, including no stored provider,
     * gives 0.
     */
    public static int getOddsBannerId() {
        return getOddsProviderName().equals("UNIBET") ? R.drawable.banner_unibet
                : getOddsProviderName().equals("SVENSKA_SPEL") ? R.drawable.banner_oddset
                        : getOddsProviderName().equals("COMEON") ? R.drawable.banner_comeon : 0;
    }

    public static int getOddsPrematchBannerId() {
        return getOddsProviderName().equals("UNIBET") ? R.drawable.banner_unibet_prematch
                : getOddsProviderName().equals("SVENSKA_SPEL") ? R.drawable.banner_oddset_prematch
                        : getOddsProviderName().equals("COMEON") ? R.drawable.banner_comeon_prematch : 0;
    }

    /**
     * Starts at 0 and is only replaced in the branches that assign a drawable.
     */
    public static int getOddsBottomImageId() {
        int i = 0;

        if (getOddsProviderName().equals("UNIBET")) {
            i = R.drawable.button_unibet_ad_bottomswipe;
        } else if (getOddsProviderName().equals("SVENSKA_SPEL")) {

        } else if (getOddsProviderName().equals("COMEON")) {
            i = R.drawable.button_comeon_ad_bottomswipe;

        }

        return i;
    }

    public static String getUrlMinifierPrefix() {
        return getValue(PREFS_KEY_URL_MINIFIER_PREFIX);
    }

    public static String getBloggUrlPrefix() {
        return getValue(PREFS_KEY_URL_BLOGG_PREFIX);
    }

    public static String getBloggRssUrlRegEx() {
        return getValue(PREFS_KEY_URL_BLOGG_RSS_REGEX);
    }

    /**
     * The stored path is put into the base-section template, so "%s"-style base plus path gives
     * the full section URL.
     */
    public static String getBlogsUrl() {
        return getSectionUrl(getValue(PREFS_KEY_BLOGS_PATH));
    }

    public static String getLatestTvUrl() {
        return getSectionUrl(getValue(PREFS_KEY_LATEST_TV_PATH));
    }

    public static String getLivePuffUrl() {
        return getSectionUrl(getValue(PREFS_KEY_LIVEPUFF_PATH));
    }

    public static String getMatchesForDateUrl() {
        return getValue(PREFS_KEY_MATCHES_FOR_DATE_URL);
    }

    public static String getMatchDetailsUrl() {
        return getValue(PREFS_KEY_MATCH_DETAILS_URL);
    }

    public static String getPlayerDetailsUrl() {
        return getValue(PREFS_KEY_PLAYER_INFO_URL);
    }

    public static String getIsaPlayerDetailsUrl() {
        return getValue(PREFS_KEY_ISA_PLAYER_DETAILS_URL);
    }

    /**
     * The player id is passed as a string, so the template's placeholder must accept one, such as
     * %s.
     */
    public static String getPlayerPhotoUrl(String playerId) {
        String format = getValue(PREFS_KEY_PLAYER_PHOTO_URL);
        return String.format(format, playerId);
    }

    /**
     * Spaces in the country name become underscores, so "New Zealand" gives base
     * "/New_Zealand.png".
     */
    public static String getCountryFlagUrl(String countryName) {
        String url = getValue(PREFS_KEY_COUNTRY_FLAG_URL);
        String countryFlagUrl = url + "/" + countryName.replace(' ', '_') + ".png";
        log.debug("flag url = %s", countryFlagUrl);
        return countryFlagUrl;
    }

    public static String getAboutText() {
        return getValue(PREFS_KEY_ABOUT);
    }

    /**
     * Parsing of the stored comma-separated text is done by StringUtils.stringToIntegerList.
     */
    public static List<Integer> getPushConfigTournamentSortOrder() {
        return readCommaSeparatedIntegers(PREFS_KEY_TOURNAMENT_PUSH_CONFIG_SORTORDER_IDS);
    }

    public static List<Integer> getDefaultFollowedTournamentIds() {
        return readCommaSeparatedIntegers(PREFS_KEY_DEFAULT_FOLLOWED_TOURNAMENT_IDS);
    }

    public static List<Integer> getPreSelectedArticleSections() {
        return readCommaSeparatedIntegers(PREFS_KEY_PRE_SELECTED_SECTIONS);
    }

    public static String getAdHtmlString() {
        return getValue(PREFS_KEY_AD_HTML);
    }

    /**
     * Any failure, including a network error, is logged and the previously cached JSON stays in
     * place.
     */
    private static void cacheNewsSectionList() {
        String urlTemplate = getValue(PREFS_KEY_BASE_SECTION_URL);
        String loadUrl = String.format(urlTemplate, getValue(PREFS_KEY_ALL_NEWS_SECTIONS_PATH));

        try {
            log.debug("Loading news sections from url = %s", loadUrl);
            String jsonString = JSONFetcher.getJSONString(loadUrl);

            // An empty response is not stored, so it cannot wipe out a good cached copy.
            if (StringUtils.isNotEmpty(jsonString)) {
                storeNewsSectionJsonString(jsonString);
            }
        } catch (Exception e) {
            log.error(e, "Failed to download json data from url = %s", loadUrl);
        }
    }

    private static void storeNewsSectionJsonString(String jsonString) {
        saveValue(PREFS_KEY_NEWS_SECTIONS_JSON, jsonString, getPrefs());
    }

    /**
     * Parses the cached JSON on every call. When nothing is cached or the text is not a JSON
     * object, JSONObject throws, the error is logged and null is returned.
     */
    public static se.ixdazo.sportbladet.data.ArticleSectionList getNewsSectionList() {
        String jsonString = getValue(PREFS_KEY_NEWS_SECTIONS_JSON);
        se.ixdazo.sportbladet.data.ArticleSectionList list = null;
        try {
            list = se.ixdazo.sportbladet.data.ArticleSectionList
                    .createArticleListFromJson(new JSONObject(jsonString));
        } catch (JSONException e) {
            log.error(e, "Failed to parsed stored tournament json = \"%s\"", jsonString);
        }

        return list;
    }

    public static String getAdUrl() {
        return AD_URL;
    }

    /**
     * Formats the base-section template with the given section as its single argument.
     */
    public static String getSectionUrl(String section) {
        return String.format(getValue(PREFS_KEY_BASE_SECTION_URL), section);
    }

    /**
     * On a bad URL or a read failure the error is logged and the previously stored ad HTML is
     * kept.
     */
    private static void readAds() {
        try {
            String html = StringUtils.inputStreamToString(new URL(AD_URL).openStream());
            log.debug("ad=%s", html);
            saveValue(PREFS_KEY_AD_HTML, html, getPrefs());
        } catch (MalformedURLException e) {
            log.error(e, "Bad URL %s", AD_URL);
        } catch (IOException e) {
            log.error(e, "Failed to read ad html");
        }
    }

    /**
     * Runs synchronously on the caller's thread; a parse failure only logs, leaving whatever
     * values the preferences already held.
     */
    private static void syncDataFromRawFile() {
        if (!syncData(context.getResources().openRawResource(INCLUDED_SETTINGS), getPrefs())) {
            log.error("Failed to parse settings data from internal raw settings file");
        }
    }

    /**
     * Returns early only when the XML was fetched and its setting list processed; every other
     * path, including thrown exceptions, reaches the final error log.
     */
    private static void syncDataFromBackend() {
        try {
            if (syncData(new URL(SETTINGS_URL).openStream(), getPrefs())) {
                return;
            }
        } catch (MalformedURLException e) {
            log.error(e, "Bad URL %s", SETTINGS_URL);
        } catch (IOException e) {
            log.error(e, "Failed to access app xml");
        }

        log.error("Failed to parse settings data from url = %s", SETTINGS_URL);
    }

    /**
     * Parses the stream as XML and writes each setting into prefs. Returns true only when a
     * document was built and its setting list processed; parse and IO errors are logged and give
     * false. The stream is closed in every case by the finally block, so callers must not reuse
     * it.
     */
    private static boolean syncData(InputStream stream, SharedPreferences prefs) {
        boolean success = false;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // keep the parser from resolving external entities where the platform supports it
        try {
            // setFeature throws ParserConfigurationException when the parser does not know a
            // feature; that is caught so parsing still goes ahead.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            log.warn("XML parser does not support disabling external entities");
        }
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(stream));
            if (doc == null) {
                log.warn("Failed to parse config properites stream");
            } else {
                if (doc.getDocumentElement() == null) {
                    log.warn("doc.geDocumentElement == null");
                } else {
                    // Normalizing merges adjacent text nodes; it is skipped when there is no root
                    // element, but the tag search below still runs.
                    doc.getDocumentElement().normalize();
                }

                // Finds setting elements at any depth, not only direct children of the root.
                NodeList nodeList = doc.getElementsByTagName("setting");
                if (nodeList == null) {
                    log.warn("No settings tag in shared preference file %s", SYNCED_PREFS_FILE_NAME);
                } else {
                    processNodeList(prefs, nodeList);
                    success = true;
                }
            }
        } catch (ParserConfigurationException e) {
            log.error(e, "Failed to setup XML parser");
        } catch (MalformedURLException e) {
            log.error(e, "Bad URL %s", SETTINGS_URL);
        } catch (SAXException e) {
            log.error(e, "Failed to parse app xml");
        } catch (IOException e) {
            log.error(e, "Failed to access app xml");
        } finally {
            // Closing here means both the raw resource stream and the network stream are released
            // even when parsing throws.
            try {
                stream.close();
            } catch (IOException e) {
                log.warn("Failed to close settings stream");
            }
        }
        return success;
    }

    /**
     * A setting with key and value attributes is stored directly. A setting with a key but no
     * value is treated as a group: each descendant map element is processed the same way, so map
     * elements need their own key and value. Elements without a key are skipped.
     */
    private static void processNodeList(SharedPreferences prefs, NodeList list) {
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            if (e.hasAttribute("key")) {
                if (e.hasAttribute("value")) {
                    String value = e.getAttribute("value");
                    saveValue(e.getAttribute("key"), fixNewLines(value), prefs);
                } else {
                    // The outer setting's own key is not stored; only keys found on its map
                    // elements are.
                    processNodeList(prefs, e.getElementsByTagName("map"));
                }
            }
        }
    }

    /**
     * Turns each two-character backslash-n sequence from the XML attribute into a real newline, so
     * "a\nb" in the file becomes two lines.
     */
    private static String fixNewLines(String text) {
        return text.replace("\\n", "\n");
    }

    /**
     * The preference is only written when the new value differs from the stored one, with a
     * missing key compared as empty; the value must not be null.
     */
    private static void saveValue(String key, String value, SharedPreferences prefs) {
        if (log.isVerboseLoggable()) {
            log.verbose("saving value: key = %s, value = %s", key, value);
        } else {
            // Debug logs show at most the first 200 characters so long values such as ad HTML do
            // not flood the log.
            String trimmedValue = value.substring(0, Math.min(200, value.length()));
            log.debug("saving value: key = %s, value = %s", key, trimmedValue);
        }

        if (!value.equals(prefs.getString(key, ""))) {
            log.debug("Pref differ. Saving new value: %s", value);
            // commit writes synchronously, so callers on the main thread block for the disk write.
            prefs.edit().putString(key, value).commit();
        }
    }

    private static List<Integer> readCommaSeparatedIntegers(String key) {
        return StringUtils.stringToIntegerList(getValue(key));
    }

    /**
     * No default is given, so with no stored value the line is empty and the map is empty.
     */
    public static Map<String, String> getMatchStatisticsMap() {
        String keysLine = getValue(PREFS_KEY_MATCH_STATISTICS_KEYS);
        return splitKeysLineIntoMap(keysLine);
    }

    public static Map<String, String> getPlayerStatisticsMap() {
        // The string resource is used only when the key is absent from the preferences.
        String defaultValues = context.getString(R.string.player_statistics_keys);
        String keysLine = getValue(PREFS_KEY_PLAYER_STATISTICS_KEYS, defaultValues);
        return splitKeysLineIntoMap(keysLine);
    }

    public static Map<String, String> getGoalKeeperStatisticsMap() {
        String defaultValues = context.getString(R.string.goal_keeper_statistics_keys);
        String keysLine = getValue(PREFS_KEY_GOAL_KEEPER_STATISTICS_KEYS, defaultValues);
        return splitKeysLineIntoMap(keysLine);
    }

    /**
     * Splits on single spaces; unlike the map splitters, empty items from doubled spaces are kept
     * as empty strings.
     */
    public static List<String> getPlayerStatisticsValuesThatCantBeZero() {
        String defaultValues = context.getString(R.string.playerStatisticsValuesThatCantBeZero);
        String keysLine = getValue(PREFS_KEY_PLAYER_STATISTICS_THAT_CANT_BE_ZERO_KEYS, defaultValues);

        List<String> list = new ArrayList<String>();
        for (String item : keysLine.trim().split(" ")) {
            list.add(item.trim());
        }

        return list;
    }

    /**
     * Parsed by splitCoverItLiveLine into tournament id to article id list.
     */
    public static Map<Integer, List<Integer>> getCoverItLiveKeys() {
        String keysLine = getValue(PREFS_KEY_MATCH_COVER_IT_LIVE_KEYS);
        return splitCoverItLiveLine(keysLine);
    }

    /**
     * Each item must have at least three colon fields; items with fewer are logged and skipped.
     * For "t:12:345" the map gets "12" to "345", and the first field is dropped.
     */
    private static Map<String, String> splitTeamIdStringMapLines(String mapping) {
        Map<String, String> map = new HashMap<String, String>();
        for (String item : mapping.split(" ")) {
            String trimmedItem = item.trim();
            if (StringUtils.isNotEmpty(trimmedItem)) {
                String[] idSection = trimmedItem.split(":");
                if (idSection.length < 3) {
                    log.warn("Failed to split id conversion string: %s", trimmedItem);
                } else {
                    String keyString = idSection[1];
                    String valueString = idSection[2];
                    map.put(keyString, valueString);
                }
            }
        }

        return map;
    }

    /**
     * Same item shape as splitTeamIdStringMapLines, but without the field-count check, so an item
     * with fewer than three fields throws. Unparseable keys or values are logged and that item is
     * skipped.
     */
    private static Map<Integer, Integer> splitTeamIdMapLines(String mapping) {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        for (String item : mapping.split(" ")) {
            String trimmedItem = item.trim();
            if (StringUtils.isNotEmpty(trimmedItem)) {
                String[] idSection = trimmedItem.split(":");
                String keyString = idSection[1];
                String valueString = idSection[2];
                try {
                    // Integer.decode also reads hex and octal, so "0x10" gives 16 and "012" gives
                    // 10.
                    Integer key = Integer.decode(keyString);
                    try {
                        map.put(key, Integer.decode(valueString));
                    } catch (NumberFormatException e) {
                        log.warn(e, "Failed to parse value as integer: %s", valueString);
                    }
                } catch (NumberFormatException e) {
                    log.warn(e, "Failed to parse key as integer: %s", keyString);
                }
            }
        }

        return map;
    }

    public static Map<String, String> getNewsSectionMap() {
        String keysLine = getValue(PREFS_KEY_FOLLOWED_NEWS_SECTIONS_KEYS);
        return splitNewsSections(keysLine);
    }

    /**
     * Each non-blank item is split on colons; field 0 becomes the key and field 1 the value, and
     * any further fields are ignored. An item without a colon throws.
     */
    private static Map<String, String> splitNewsSections(String keysLine) {
        Map<String, String> map = new HashMap<String, String>();

        String[] items = keysLine.split(" ");
        for (String item : items) {
            String trimmedItem = item.trim();
            if (StringUtils.isNotEmpty(trimmedItem)) {
                String[] idSection = trimmedItem.split(":");
                map.put(idSection[0], idSection[1]);
            }
        }

        return map;
    }

    /**
     * Items are key:value; values are decoded as integers and bad ones skipped, for example
     * "abc:17 x:zz" gives abc to 17 only.
     */
    private static Map<String, Integer> splitStringIntegerMap(String mapping) {
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (String item : mapping.split(" ")) {
            String trimmedItem = item.trim();
            if (StringUtils.isNotEmpty(trimmedItem)) {
                String[] idSection = trimmedItem.split(":");
                String key = idSection[0];
                String value = idSection[1];
                try {
                    map.put(key, Integer.decode(value));
                } catch (NumberFormatException e) {
                    log.warn(e, "Failed to parse value as integer: %s", value);
                }
            }
        }

        return map;
    }

    /**
     * Space-separated code:label items, with underscores in labels made spaces; "G:Goals_scored
     * A:Assists" gives G to "Goals scored", then A. The LinkedHashMap keeps the input order, which
     * callers use as display order. Each non-blank item needs a colon, or index 1 is out of range.
     */
    static Map<String, String> splitKeysLineIntoMap(String line) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String[] keys = line.split(" ");
        for (String key : keys) {
            String trimmedKey = key.trim();
            if (StringUtils.isNotEmpty(trimmedKey)) {
                String[] keyValue = trimmedKey.split(":");
                map.put(keyValue[0], keyValue[1].replace('_', ' '));
            }
        }

        return map;
    }

    /**
     * Items are key or key:ids. For "5_x:101,102 7" the map is 5 to [101, 102] and 7 to an empty
     * list. Keys whose tournament part does not parse are skipped, and insertion order is kept.
     */
    static Map<Integer, List<Integer>> splitCoverItLiveLine(String line) {
        Map<Integer, List<Integer>> map = new LinkedHashMap<Integer, List<Integer>>();
        String[] items = line.split(" ");
        for (String item : items) {
            String trimmedItem = item.trim();
            if (!StringUtils.isEmpty(trimmedItem)) {
                String[] keyValue = trimmedItem.split(":");
                Integer tournamentId = getTournamentIdFromKey(keyValue[0]);
                if (tournamentId != null) {
                    List<Integer> list;
                    // An item with no colon maps its tournament to an immutable empty list.
                    if (keyValue.length == 1) {
                        list = Collections.emptyList();
                    } else {
                        list = getArticleIdList(keyValue[1]);
                    }
                    map.put(tournamentId, list);
                }
            }
        }

        return map;
    }

    /**
     * Only the part before the first underscore is decoded, so "12_live" gives 12; a bad number
     * gives null, which the caller skips.
     */
    private static Integer getTournamentIdFromKey(String key) {
        Integer integer;
        try {
            integer = Integer.decode(key.split("_")[0]);
        } catch (NumberFormatException e) {
            log.error("Failed to parse tournament id from key string = %s", key);
            log.verbose(e, "Failed to parse");
            integer = null;
        }
        return integer;
    }

    /**
     * Each comma-separated id is decoded on its own, so "101,abc,0x10" gives [101, 16] with "abc"
     * logged and dropped.
     */
    private static List<Integer> getArticleIdList(String articleIdArray) {
        List<Integer> list = new ArrayList<Integer>();
        for (String id : articleIdArray.split(",")) {
            try {
                list.add(Integer.decode(id));
            } catch (NumberFormatException e) {
                log.error("Failed to parse article id from array string = %s", articleIdArray);
                log.verbose(e, "Failed to parse");
            }
        }

        return list;
    }

    /**
     * The given URL itself is used as the preferences key, so redirects are whatever settings
     * entries carry that URL as their key.
     */
    public static String getRedirectUrl(String keyUrl) {
        return getValue(keyUrl);
    }

    /**
     * Fixed list, not read from the settings; Arrays.asList gives a list that cannot grow or
     * shrink.
     */
    public static List<String> getMatchHighlightEvents() {
        return Arrays.asList("DEFAULT", "SUBSTITUTION", "GOAL", "YELLOW_CARD", "RED_CARD");
    }

    /**
     * The default pattern is used only when the key is absent; a stored empty string is returned
     * as is.
     */
    public static String getMatchEventFilterRegex() {
        // filter out all events that end with _AD
        return getValue(PREFS_KEY_MATCH_EVENT_FILTER_REGEX_KEYS, "_AD$");
    }

    /**
     * The stored text is split on commas; with nothing stored the array holds one empty string.
     */
    public static String[] getLockedVersions() {
        return getValue(PREFS_KEY_LOCKED_VERSIONS).split(",");
    }

    /**
     * Missing keys read as an empty string, so no getter built on this returns null.
     */
    private static String getValue(String key) {
        return getValue(key, "");
    }

    /**
     * Every read is logged at debug level with its key, default and result.
     */
    private static String getValue(String key, String defaultValue) {
        String value = getPrefs().getString(key, defaultValue);
        log.debug("getValue: key = %s, defaultValue = %s, value = %s", key, defaultValue, value);
        return value;
    }

    /**
     * Opens the preferences file on every call; fails with a NullPointerException if setContext
     * has not been called.
     */
    private static SharedPreferences getPrefs() {
        return context.getSharedPreferences(SYNCED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Hard-wired off rather than read from the settings.
     */
    public static boolean useTvFeature() {
        return false;
    }
}
