/*
 * Shows one player's details in a card that closes when tapped. The player id, shirt number, name,
 * team name and team external id are read from the arguments when the fragment starts. A
 * background thread then fetches the player JSON through a cache and parses it into a PlayerInfo.
 * The result is posted to a DownloadHandler: message 1 fills both pager pages, message 0 shows the
 * no-details view. The biography and statistics child fragments may not have views yet when data
 * arrives, so each stores it and applies it in its own onStart.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.hockey.data.PlayerInfo;
import se.ixdazo.sportbladet.hockey.data.PlayerStatistics;
import se.ixdazo.sportbladet.hockey.footballfield.data.CountryNameConverter;
import se.ixdazo.sportbladet.util.Cache;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.JSONFetcher;
import se.ixdazo.sportbladet.util.PlayerStatisticsListAdapter;
import se.ixdazo.sportbladet.util.PlayerStatisticsListSectionedAdapter;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.view.ScaleImageView;

public class PlayerInfoDialogFragment extends SportBaseFragment {

    public static final String PLAYER_ID = "player.id";
    public static final String PLAYER_SHIRT_NUMBER = "player.shirt.number";
    public static final String PLAYER_FULLNAME = "player.fullname";
    public static final String TEAM_NAME = "team.name";
    public static final String TEAM_EXTERNAL_ID = "team.external.id";
    private static final Logger log = Logger.getLogger();
    private View noDetailsView;
    private TextView nameTextView;
    private View spinnerView;
    private ViewPager viewPager;
    /**
     * One instance of each page per parent; the pager adapter always returns these same objects,
     * so data pushed into them reaches whatever the pager shows.
     */
    private BiographyFragment biographyFragment = new BiographyFragment();
    private StatisticsFragment statisticalFragment = new StatisticsFragment();
    private PlayerInfoPagerAdapter pagerAdapter;
    private int playerId;
    private String teamName;
    private String teamExternalId;
    private ImageView teamLogoImageView;
    private String playerFullname;
    /**
     * Static so the static adapter class can read them in getPageTitle; setupComponents assigns
     * them, and the last parent to do so sets them for every instance.
     */
    private static String biographyTitle;
    private static String statisticsTitle;

    private View tabhost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_player_info_dialog, container, false);
        setupComponents(rootView);
        setupCallbacks(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        getAndStoreArgumentData();
        prefillView();
        loadPlayerInfo();
    }


    /**
     * The shirt number and team name are copied into the biography page's own arguments here,
     * before the download starts, because BiographyFragment.updateInfo reads them from there
     * rather than from PlayerInfo.
     */
    private void getAndStoreArgumentData() {
        playerId = getPlayerIdFromArgument();
        int playerShirtNumber = getPlayerShirtNumberFromArgument();
        playerFullname = getPlayerFullNameFromArgument();
        teamName = getTeamNameFromArgument();
        teamExternalId = getTeamExternalIdFromArgument();
        addPlayerShirtNumberToFragment(biographyFragment, playerShirtNumber);
        addTeamNameToFragment(biographyFragment, teamName);
    }

    /**
     * Creates and attaches an empty Bundle when the child has none, so the put calls below always
     * have a target.
     */
    private Bundle getArgumentsFromFragment(Fragment fragment) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        return args;
    }

    private void addPlayerShirtNumberToFragment(Fragment fragment, int shirtNumber) {
        getArgumentsFromFragment(fragment).putInt(PLAYER_SHIRT_NUMBER, shirtNumber);
    }

    private void addTeamNameToFragment(Fragment fragment, String teamName) {
        getArgumentsFromFragment(fragment).putString(TEAM_NAME, teamName);
    }


    private String getPlayerFullNameFromArgument() {
        return getArguments().getString(PLAYER_FULLNAME);
    }

    private int getPlayerIdFromArgument() {
        // Defaults to -1 when no id was passed; the value is appended unchanged to the details
        // URL.
        return getArguments().getInt(PLAYER_ID, -1);
    }

    private int getPlayerShirtNumberFromArgument() {
        // Defaults to 0, which BiographyFragment treats as no number and replaces with the
        // downloaded one.
        return getArguments().getInt(PLAYER_SHIRT_NUMBER, 0);
    }


    private String getTeamNameFromArgument() {
        return getArguments().getString(TEAM_NAME);
    }

    private String getTeamExternalIdFromArgument() {
        return getArguments().getString(TEAM_EXTERNAL_ID);
    }


    private void setupComponents(View view) {
        spinnerView = view.findViewById(R.id.spinnerView);
        noDetailsView = view.findViewById(R.id.noDetailsView);
        // Container for the pager; it is shown or hidden as the opposite of noDetailsView.
        tabhost = view.findViewById(android.R.id.tabhost);
        teamLogoImageView = (ImageView) view.findViewById(R.id.teamLogoView);
        nameTextView = (TextView) view.findViewById(R.id.playerName);
        viewPager = (ViewPager) view.findViewById(R.id.playerInfoPager);
        PagerTabStrip tabStrip = (PagerTabStrip) view.findViewById(R.id.pagerTitleStrip);

        // The child fragment manager nests the two pages inside this fragment.
        pagerAdapter = new PlayerInfoPagerAdapter(getChildFragmentManager(), biographyFragment, statisticalFragment);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setTabIndicatorColorResource(R.color.actionbar_background);
        biographyTitle = getString(R.string.player_biography_title);
        statisticsTitle = getString(R.string.player_statistics_title);
    }

    private void setupCallbacks(View view) {
        // Any tap on the root view closes the card by popping the activity's back stack.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });
    }

    private void closeFragment() {
        getSportBaseActivity().popBackStack();
    }

    private void prefillView() {
        nameTextView.setText(playerFullname);
        // With no external id the logo view is removed; otherwise the logo is downloaded into it.
        if (StringUtils.isEmpty(teamExternalId)) {
            teamLogoImageView.setVisibility(View.GONE);
        } else {
            loadTeamLogo(teamLogoImageView, teamExternalId);
        }
    }

    private void loadTeamLogo(ImageView view, String teamExternalId) {
        String url = PropertiesHelper.getTeamLogoOwnHostUrlForExternalId(teamExternalId);
        // The view's measured size is passed to the downloader as the target size.
        getImageDownLoader().downloadImage(ImageDownloader.createUri(url), view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private void showPlayerInfoView() {
        noDetailsView.setVisibility(View.GONE);
        tabhost.setVisibility(View.VISIBLE);
    }

    /**
     * Net effect: the no-details message is visible and the tab host is gone, because the two
     * calls after showPlayerInfoView override its settings.
     */
    private void showNoPlayerInfoView() {
        showPlayerInfoView();
        noDetailsView.setVisibility(View.VISIBLE);
        tabhost.setVisibility(View.GONE);
    }


    private void hideSpinner() {
        spinnerView.setVisibility(View.GONE);
    }

    private void setupPlayer(PlayerInfo playerInfo) {
        hideSpinner();
        showPlayerInfoView();
        pagerAdapter.setPlayerInfo(playerInfo, getImageDownLoader());
    }

    private void downloadFailed() {
        showNoPlayerInfoView();
        hideSpinner();
    }

    private void loadPlayerInfo() {
        // Everything the thread needs is captured in final locals first, so the thread reads no
        // fragment fields and reports back only through the handler. The handler is created on the
        // calling main thread, so handleMessage runs there.
        final Context context = getActivity().getApplicationContext();
        final Handler handler = new DownloadHandler(this);
        // The player id is appended directly to the base URL; for id 1234 the URL ends in "1234".
        final String playerInfoUrl = PropertiesHelper.getPlayerDetailsUrl() + playerId;
        final Cache cache = Cache.getCacheForDir(context.getCacheDir());
        // Only the key set of the regular player statistics map is given to the parser, for
        // goalkeepers as well.
        final Map<String, String> statisticsMap = PropertiesHelper.getPlayerStatisticsMap();

        log.debug("player details url = %s", playerInfoUrl);
        new Thread() {
            @Override
            public void run() {
                // message 1 carries the parsed player info, 0 signals failure
                try {
                    String jsonString = JSONFetcher.getJSONString(playerInfoUrl, cache);
                    // A null body from the fetcher is reported the same way as an exception:
                    // message 0 with no object.
                    if (jsonString == null) {
                        Message msg = handler.obtainMessage(0, null);
                        handler.sendMessage(msg);
                    } else {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        PlayerInfo playerInfo = PlayerInfo.createPlayerInfoFromJson(jsonObject, statisticsMap.keySet());
                        handler.sendMessage(handler.obtainMessage(1, playerInfo));
                    }
                } catch (Exception e) {
                    log.error(e, "Failed get player info");
                    handler.sendMessage(handler.obtainMessage(0, null));
                }
            }
        }.start();
    }

    /**
     * Fixed two-page adapter: position 0 is the biography, any other position is the statistics
     * page.
     */
    private static class PlayerInfoPagerAdapter extends FragmentStatePagerAdapter {

        private final BiographyFragment biographyFragment;
        private final StatisticsFragment statisticalFragment;

        public PlayerInfoPagerAdapter(FragmentManager fragmentManager, BiographyFragment biographyFragment,
                                      StatisticsFragment statisticalFragment) {
            super(fragmentManager);
            this.biographyFragment = biographyFragment;
            this.statisticalFragment = statisticalFragment;
        }

        /**
         * Forwards the same PlayerInfo to both pages; each one either shows it at once or defers
         * it.
         */
        public void setPlayerInfo(PlayerInfo playerInfo, ImageDownloader imageDownLoader) {
            biographyFragment.setPlayerInfo(playerInfo, imageDownLoader);
            statisticalFragment.setPlayerInfo(playerInfo);
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return biographyFragment;
            }
            return statisticalFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? biographyTitle : statisticsTitle;
        }
    }

    /**
     * Builds a sectioned list with one section per tournament entry in the player's statistics.
     */
    public static class StatisticsFragment extends BaseFragment {

        private ListView listView;
        private PlayerInfo playerInfo;
        private PlayerStatisticsListSectionedAdapter adapter;
        private View noStatisticsTextView;
        private boolean pendingUpdate;

        public void updateList() {
            // Does nothing while detached; the stored PlayerInfo remains for a later call.
            if (isAdded()) {
                adapter.clear();

                Map<String, String> statisticsMap;
                // Goalkeepers get the goalkeeper column map, and their rows get the goalkeeper
                // values laid over the regular ones, so on a shared key the goalkeeper value wins.
                if (playerInfo.isGoalKeeper()) {
                    statisticsMap = PropertiesHelper.getGoalKeeperStatisticsMap();
                } else {
                    statisticsMap = PropertiesHelper.getPlayerStatisticsMap();
                }

                for (PlayerStatistics statistic : playerInfo.getStatistics()) {
                    // Copied so that putAll below does not change the map owned by the
                    // PlayerStatistics object.
                    Map<String, String> map = new HashMap<String, String>(statistic.getStatisticsMap());
                    if (playerInfo.isGoalKeeper()) {
                        map.putAll(statistic.getGoalKeeperStatisticsMap());
                    }
                    PlayerStatisticsListAdapter listAdapter = new PlayerStatisticsListAdapter(statisticsMap,
                            filterOutEmptyValuesPresentInMap(map, PropertiesHelper.getPlayerStatisticsValuesThatCantBeZero()));
                    adapter.addSection(statistic.getTournamentName(), listAdapter);
                }
                // When there are no sections the list is made INVISIBLE, which keeps its space,
                // and the empty-state text is shown instead.
                if (adapter.isEmpty()) {
                    listView.setVisibility(View.INVISIBLE);
                    noStatisticsTextView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noStatisticsTextView.setVisibility(View.INVISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Drops an entry only when its value is exactly the string "0" and its key is listed; for
         * example {"a":"0","b":"0","c":"3"} with the list ["a"] gives {"b":"0","c":"3"}. Values
         * such as "0.0" or null are kept.
         */
        private Map<String, String> filterOutEmptyValuesPresentInMap(Map<String, String> statisticsMap, List<String> playerStatisticsValuesThatCantBeZero) {

            Map<String, String> map = new HashMap<String, String>();
            for (Map.Entry<String, String> entry : statisticsMap.entrySet()) {
                if ("0".equals(entry.getValue()) && playerStatisticsValuesThatCantBeZero.contains(entry.getKey())) {
                    // zero is not a meaningful value for this key, so it is left out
                } else {
                    map.put(entry.getKey(), entry.getValue());
                }
            }
            return map;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.player_info_statistics, container, false);
            noStatisticsTextView = rootView.findViewById(R.id.noStatisticsTextView);
            adapter = new PlayerStatisticsListSectionedAdapter();
            listView = (ListView) rootView.findViewById(R.id.statisticsListView);
            listView.setAdapter(adapter);
            listView.setDividerHeight(0);
            return rootView;
        }

        /**
         * Applies the data at once if the view exists and the fragment is attached; otherwise it
         * sets a flag that onStart consumes.
         */
        public void setPlayerInfo(PlayerInfo playerInfo) {
            this.playerInfo = playerInfo;

            if (isInitialized()) {
                updateList();
            } else {
                pendingUpdate = true;
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            // Applies a deferred update once, then clears the flag so later starts do not rebuild
            // the list.
            if (pendingUpdate) {
                updateList();
                pendingUpdate = false;
            }
        }

        /**
         * A non-null list view shows that onCreateView has run.
         */
        private boolean isInitialized() {
            return listView != null && getActivity() != null;
        }
    }

    /**
     * Fills fixed label rows from PlayerInfo, plus the team name and shirt number from its
     * arguments, and downloads the photo.
     */
    public static class BiographyFragment extends Fragment {

        private PlayerInfo playerInfo;
        private TextView shirtNumberTextView;
        private ScaleImageView photoImageView;
        private TextView ageTextView;

        private TextView teamTextView;
        private TextView countryTextView;
        private TextView heightTextView;
        private TextView weightTextView;
        private TextView positionTextView;
        private View teamRow;
        private View countryRow;
        private View ageRow;
        private ImageDownloader imageDownloader;
        private CountryNameConverter countryNameConverter;
        private boolean pendingUpdate;
        private View heightRow;
        private View weightRow;
        private View positionRow;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.player_info_biography, container, false);

            shirtNumberTextView = (TextView) rootView.findViewById(R.id.shirtNumber);
            photoImageView = (ScaleImageView) rootView.findViewById(R.id.playerPhoto);
            ageTextView = (TextView) rootView.findViewById(R.id.age);
            ageRow = rootView.findViewById(R.id.age_row);
            heightTextView = (TextView) rootView.findViewById(R.id.height);
            heightRow = rootView.findViewById(R.id.height_row);
            weightTextView = (TextView) rootView.findViewById(R.id.weight);
            weightRow = rootView.findViewById(R.id.weight_row);
            countryTextView = (TextView) rootView.findViewById(R.id.country);
            countryRow = rootView.findViewById(R.id.country_row);
            teamTextView = (TextView) rootView.findViewById(R.id.team);
            teamRow = rootView.findViewById(R.id.team_row);
            positionTextView = (TextView) rootView.findViewById(R.id.position);
            positionRow = rootView.findViewById(R.id.position_row);

            countryNameConverter = CountryNameConverter.getInstance(getResources());
            return rootView;
        }

        /**
         * Same deferral as the statistics page: update now if ready, otherwise flag the update for
         * onStart.
         */
        public void setPlayerInfo(PlayerInfo playerInfo, ImageDownloader imageDownLoader) {
            this.playerInfo = playerInfo;
            this.imageDownloader = imageDownLoader;

            if (isInitialized()) {
                updateInfo();
            } else {
                pendingUpdate = true;
            }

        }

        @Override
        public void onStart() {
            super.onStart();
            if (pendingUpdate) {
                updateInfo();
                pendingUpdate = false;
            }
        }

        private boolean isInitialized() {
            // countryTextView is used as the marker that onCreateView has run.
            return countryTextView != null && getActivity() != null;
        }

        private void updateInfo() {

            // Each row is set to GONE when PlayerInfo lacks its value; the rows are never made
            // visible again here.
            if (playerInfo.hasWeight()) {
                weightTextView.setText(playerInfo.getWeight() + " kg");
            } else {
                hideView(weightRow);
            }

            if (playerInfo.hasHeight()) {
                heightTextView.setText(playerInfo.getHeight() + " cm");
            } else {
                hideView(heightRow);
            }

            if (playerInfo.hasPlayerPosition()) {
                positionTextView.setText(playerInfo.getPlayerPosition().getPositionName());
            } else {
                hideView(positionRow);
            }

            if (playerInfo.hasDateOfBirth()) {
                ageTextView.setText(getAgeString(playerInfo.getDateOfBirth()));
            } else {
                hideView(ageRow);
            }

            // Comes from the arguments the parent copied in, not from the downloaded data.
            String teamName = getArguments().getString(PlayerInfoDialogFragment.TEAM_NAME);

            if (StringUtils.isNotEmpty(teamName)) {
                teamTextView.setText(teamName);
            } else {
                hideView(teamRow);
            }

            if (playerInfo.hasCountry()) {
                countryTextView.setText(countryNameConverter.getCountryNameFromCountryCode(playerInfo.getCountry()));
            } else {
                hideView(countryRow);
            }

            loadPlayerPhoto(photoImageView, playerInfo);
            // A number above 0 from the arguments wins; with the default 0 and a downloaded 17 the
            // text is "17", with an argument of 9 it is "9".
            int shirtNumber = getArguments().getInt(PlayerInfoDialogFragment.PLAYER_SHIRT_NUMBER);
            shirtNumber = shirtNumber > 0 ? shirtNumber : playerInfo.getShirtNumber();
            shirtNumberTextView.setText(Integer.toString(shirtNumber));
        }

        private void hideView(View view) {
            view.setVisibility(View.GONE);
        }

        private void loadPlayerPhoto(ImageView view, PlayerInfo playerInfo) {
            String url;
            // Prefers the image URL inside PlayerInfo and otherwise builds one from the player id;
            // a placeholder drawable is shown while it loads.
            if (playerInfo.hasImageUrl()) {
                url = playerInfo.getImageUrl();
            } else {
                url = PropertiesHelper.getPlayerPhotoUrl(Integer.toString(playerInfo.getId()));
            }
            imageDownloader.downloadImage(ImageDownloader.createUri(url), R.drawable.placeholder_player, view, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        /**
         * Counts full years by moving the birth date forward one year at a time until it passes
         * now, starting from -1. Someone born in year Y and checked in year Y+24, before their
         * birthday, goes through 24 steps (birth years Y to Y+23 are not after now), giving 23. A
         * birth date later than now gives -1.
         */
        private String getAgeString(Date dateOfBirth) {
            Calendar calendarBirth = Calendar.getInstance();
            calendarBirth.setTime(dateOfBirth);
            Calendar calendarNow = Calendar.getInstance();

            int age = -1;
            while (!calendarBirth.after(calendarNow)) {
                calendarBirth.add(Calendar.YEAR, 1);
                age++;
            }

            return Integer.toString(age);
        }
    }

    /**
     * Keeps the fragment only through a weak reference; if the fragment has been collected, the
     * result is dropped with a warning.
     */
    private static class DownloadHandler extends Handler {

        private WeakReference<PlayerInfoDialogFragment> fragmentRef;

        public DownloadHandler(PlayerInfoDialogFragment fragment) {
            fragmentRef = new WeakReference<PlayerInfoDialogFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerInfoDialogFragment fragment = fragmentRef.get();
            if (fragment == null) {
                log.warn("Got null activity reference for handler");
            } else if (msg.what == 1) {
                // A success result is applied only while an activity is attached; the failure
                // branch has no such check.
                if (fragment.getSherlockActivity() != null) {
                    fragment.setupPlayer((PlayerInfo) msg.obj);
                }
            } else if (msg.what == 0) {
                fragment.downloadFailed();
            }
        }
    }

}
