/*
 * Shows hockey results as an expandable list whose first group holds the user's followed
 * tournaments, followed by one group per country sorted by name. setupData loads the data on a
 * background thread: it reads the followed tournament ids and team ids from the sport properties
 * and fetches the tournament list. It then posts a ResultData to a DownloadHandler, which applies
 * it on the thread that created the handler only if the fragment is still resumed and visible. The
 * last loaded ResultData is kept, so later resumes rebuild the list without loading again.
 * Choosing a tournament is passed to the host activity through OnResultSelectedListener.
 */
package se.ixdazo.sportbladet.hockey;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Country;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.follow.FollowedTeamsProperties;
import se.ixdazo.sportbladet.follow.FollowedTournamentsProperties;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.PropertiesHelper;
import se.ixdazo.sportbladet.util.ResultsTournamentSectionExpandableAdapter;

public class ResultsFragment extends SportBaseFragment {
    private static final Logger log = Logger.getLogger();

    private ExpandableListView listView;
    private ResultsTournamentSectionExpandableAdapter sectionsAdapter;
    /**
     * Set when reload() runs before the fragment is attached; setUserVisibleHint clears it and
     * performs the deferred load.
     */
    private boolean pendingReload;
    private OnResultSelectedListener callback;
    private ResultData resultData;
    private String followedTournamentString;
    private String addTournamentString;
    /**
     * True only while a load started with the "silentLoading" argument is in flight; it stops the
     * tab bar progress from being shown or hidden for that load.
     */
    private boolean silentLoading;

    public interface OnResultSelectedListener {
        void onResultSelected(FollowedTournament tournament);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise the cast is rethrown with a
            // message that names the activity.
            callback = (OnResultSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnResultSelectedListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() already returns the inflated
        // layout that findViews needs.
        findViews();
        sectionsAdapter = new ResultsTournamentSectionExpandableAdapter(getSportApplication(), new ResultsTournamentSectionExpandableAdapter.ItemSelectedListener() {
            @Override
            public void tournamentSelected(FollowedTournament tournament) {
                showResultForTournament(tournament);
            }
        });
        followedTournamentString = getString(R.string.followed_tournaments_followed);
        addTournamentString = getString(R.string.followed_tournaments_add_button);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sends a statistics request with the fixed page key "resultat" each time the fragment
        // starts.
        doStatisticsRequest("resultat");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_results, container, false);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getSportBaseActivity().setResultDrawerSelection();
        reload();
    }

    @Override
    public void reload() {
        super.reload();
        // setupData takes its Context from getActivity(), which only has a value while the
        // fragment is added, so a detached reload is deferred.
        if (isAdded()) {
            setupData();
        } else {
            pendingReload = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Beyond the framework call, the visibility value is ignored; this only runs a reload that reload() deferred.
        if (pendingReload) {
            pendingReload = false;
            setupData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume starts a load; later resumes re-bind the cached data, and no background
        // work runs.
        if (resultData == null) {
            setupData();
        } else {
            setupSectionList();
        }
    }

    private void showResultForTournament(FollowedTournament tournament) {
        log.debug("display tournament %s", tournament);
        callback.onResultSelected(tournament);
    }

    private void setupTournamentData(ResultData resultData) {
        this.resultData = resultData;
        setupSectionList();
    }

    private void findViews() {
        listView = (ExpandableListView) getView().findViewById(R.id.listView);
        listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
        listView.setGroupIndicator(null);
    }

    protected int getTitleTextId() {
        return R.string.results;
    }

    private void hideLoader() {
        if (!silentLoading) {
            hideTabBarProgress();
        }
        silentLoading = false;
    }

    private void showLoader() {
        // The flag is read and cleared in one step, so only the next load after the argument is
        // set runs silently.
        silentLoading = getAndClearArgumentValue("silentLoading");
        if (!silentLoading) {
            showTabBarProgress();
        }
    }

    private boolean getAndClearArgumentValue(String key) {
        boolean value;
        Bundle arguments = getArguments();
        if (arguments == null) {
            value = false;
        } else {
            value = arguments.getBoolean(key, false);
            // Resets the stored argument to false so the next call reports false again.
            getArguments().putBoolean(key, false);
        }
        return value;
    }

    private void setupSectionList() {
        // This is reached from the handler after a load and from onResume with cached data; in
        // both cases resultData must already be set.
        setListData();
        listView.setAdapter(sectionsAdapter);
        // Group 0 is always the followed-tournaments section, because setListData adds it first,
        // so it opens expanded.
        listView.expandGroup(0);
        // On the onResume path showLoader was not called, so silentLoading is false here and the
        // progress is hidden anyway.
        hideLoader();
    }

    private void setListData() {
        List<Country> data = new ArrayList<Country>();
        data.add(createFollowedTournamentsCountry());
        data.addAll(createCountryList(resultData.tournamentList));
        sectionsAdapter.setData(data);
    }

    private Country createFollowedTournamentsCountry() {
        Country followedTournaments = Country.createCountry(followedTournamentString);
        // With no followed ids the section gets a single placeholder entry labelled with the
        // add-button text, so group 0 never appears empty.
        if (resultData.followedIdsList.isEmpty()) {
            followedTournaments.addTournament(FollowedTournament.createEmptyTournament(addTournamentString));
        } else {
            SparseArray<FollowedTournament> tournamentMap = createTournamentMap();
            // Entries keep the order of the followed id list, and ids with no matching tournament
            // are skipped; for example, followed ids [5, 9] with only tournament 9 loaded produce
            // a section holding just 9.
            for (Integer followedId : resultData.followedIdsList) {
                FollowedTournament tournament = tournamentMap.get(followedId);
                if (tournament !=  null) {
                    followedTournaments.addTournament(tournament);
                }
            }
        }
        return followedTournaments;
    }

    private SparseArray<FollowedTournament> createTournamentMap() {
        SparseArray<FollowedTournament> tournamentsMap = new SparseArray<FollowedTournament>();
        for (FollowedTournament tournament : resultData.tournamentList) {
            // SparseArray.append replaces the value for a key that is already present, so a later
            // tournament with the same id wins.
            tournamentsMap.append(tournament.getId(), tournament);
        }
        return tournamentsMap;
    }

    private List<Country> createCountryList(List<FollowedTournament> tournamentList) {
        // TreeMap orders the groups by the natural String order of country names, and a country
        // name must not be null. A followed tournament also appears again under its country here.
        Map<String, Country> countriesMap = new TreeMap<String, Country>();
        for (FollowedTournament tournament : tournamentList) {
            String countryName = tournament.getCountry();
            Country country = countriesMap.get(countryName);
            if (country == null) {
                country = Country.createCountry(countryName);
                countriesMap.put(countryName, country);
            }
            country.addTournament(tournament);
        }
        return new ArrayList<Country>(countriesMap.values());
    }

    /**
     * Carries one load's result from the worker thread to the handler in a single message object.
     */
    private static class ResultData {
        private List<Integer> followedIdsList;
        private List<FollowedTournament> tournamentList;
    }

    private void setupData() {
        final Context context = getActivity();
        // The handler is created on the calling thread, which here is the lifecycle thread, so
        // handleMessage runs there and not on the worker thread.
        final Handler handler = new DownloadHandler(this);
        showLoader();
        // The properties reads and the tournament lookup by URL run on this thread, off the
        // caller's thread.
        new Thread() {
            public void run() {
                ResultData data = new ResultData();
                data.followedIdsList = new FollowedTournamentsProperties(context, getSportProperties()).getTournamentIds();
                data.tournamentList = FollowedTournament.createFollowedTournamentListFromTournament(data.followedIdsList,
                        new FollowedTeamsProperties(context, getSportProperties()).getTeamIds(),
                        getTournamentWithTeamsListForSport(PropertiesHelper.getTournamentsUrl()), PropertiesHelper.getSportProperties());
                // Message code 1 matches the only case that handleMessage acts on.
                handler.sendMessage(handler.obtainMessage(1, data));
            }
        }.start();
    }

    private static class DownloadHandler extends Handler {
        /**
         * A weak reference lets a fragment that has gone away be collected while a load is still
         * running.
         */
        private WeakReference<ResultsFragment> fragmentRef;

        public DownloadHandler(ResultsFragment fragment) {
            fragmentRef = new WeakReference<ResultsFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ResultsFragment fragment = fragmentRef.get();
            // A result that arrives after the fragment was paused or collected is dropped;
            // onResume later loads again if resultData is still null.
            if (fragment == null || !fragment.isResumed()) {
                log.warn("Got inactive fragment reference for handler");
            } else {
                switch (msg.what) {
                    case 1:
                        // A resumed fragment that is not visible also ignores the result.
                        if (fragment.isVisible()) {
                            fragment.setupTournamentData((ResultData) msg.obj);
                        }
                        break;
                }
            }
        }
    }
}
