/*
 * Shows a loader, then an expandable list of tournaments grouped by country. A background thread
 * builds that list from the sport's tournament feed and from the followed tournament and team ids
 * set on the fragment. The thread hands the country list to a DownloadHandler, which fills the
 * adapter only while the fragment still has a view. Tapping a tournament posts
 * TournamentSelectedEvent, and onPause posts the adapter's selected tournament ids as
 * TournamentsSelectedEvent. While resumed, the fragment listens on the event bus and takes team
 * ids from TeamsAddedEvent.
 */
package se.ixdazo.sportbladet.follow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Country;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.data.Tournament;

public class FollowedTournamentChooserFragment extends SportBaseFragment {

    protected FollowedTournamentSectionExpandableAdapter sectionsAdapter;
    private View loader;
    private ExpandableListView listView;
    /**
     * Both id lists start as empty immutable lists. loadData reads these fields on its background
     * thread, so values set after that read are not used until the next start.
     */
    private List<String> followedTeamIdsList = Collections.emptyList();
    private List<Integer> followedTournamentIdsList = Collections.emptyList();

    public void setTeamIdList(List<String> followedTeamIdsList) {
        this.followedTeamIdsList = followedTeamIdsList;
    }

    public void setTournamentIdList(List<Integer> followedTournamentIdsList) {
        this.followedTournamentIdsList = followedTournamentIdsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is built on every start, so selections made in an earlier adapter carry
        // over only through the id lists passed to loadData.
        sectionsAdapter = new FollowedTournamentSectionExpandableAdapter(getSportApplication(), tournamentItemHasToggleButton(),
                new FollowedTournamentSectionExpandableAdapter.TournamentItemClickListener() {
                    @Override
                    public void onTournamentItemClicked(FollowedTournament followedTournament) {
                        tournamentSelected(followedTournament);
                    }
                });
        // setupWidgets needs getView(), which exists here because onCreateView has already
        // inflated the layout.
        setupWidgets();
        loadData();
        doStatisticsRequest("följdaturneringar/anpassa");
    }

    private void tournamentSelected(FollowedTournament followedTournament) {
        getEventBus().post(new TournamentSelectedEvent(followedTournament));
    }

    /**
     * Overridable; the value is handed to the adapter when it is built in onStart.
     */
    protected boolean tournamentItemHasToggleButton() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getEventBus().register(this);
    }

    @Override
    public void onPause() {
        // The selection is posted while still registered, then the fragment unregisters. getEvent
        // can be overridden to post a different event type.
        getEventBus().post(getEvent());
        getEventBus().unregister(this);
        super.onPause();
    }

    /**
     * The event bus calls this on the main thread while the fragment is resumed. It only stores
     * the ids, so the change shows at the next loadData.
     */
    public void onEventMainThread(FollowedTournamentTeamChooserFragment.TeamsAddedEvent event) {
        setTeamIdList(event.getTeamIds());
    }

    protected Object getEvent() {
        return new TournamentsSelectedEvent(sectionsAdapter.getSelectedTournamentIds());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_followed, container, false);
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }

    private void setupWidgets() {
        loader = getView().findViewById(R.id.loader);
        listView = (ExpandableListView) getView().findViewById(R.id.listView);
        listView.setGroupIndicator(null);
    }

    private void hideLoader() {
        loader.setVisibility(View.GONE);
    }

    private void setupSectionList(List<Country> countries) {
        sectionsAdapter.setData(countries);
        listView.setAdapter(sectionsAdapter);
        hideLoader();
    }

    private void loadData() {
        final Handler handler = new DownloadHandler(this);
        // The network fetch and list building run off the main thread, and only the finished
        // country list crosses back through the handler.
        Thread thread = new Thread() {

            @Override
            public void run() {
                List<Tournament> tournamentList = getTournamentWithTeamsListForSport(getSportProperties()
                        .getTournamentsUrl());
                List<FollowedTournament> list = FollowedTournament.createFollowedTournamentListFromTournament(
                        followedTournamentIdsList, followedTeamIdsList, tournamentList, getSportProperties());
                List<Country> countryList = createCountryList(list);

                handler.sendMessage(handler.obtainMessage(DownloadHandler.TOURNAMENT_LIST_MESSAGE, countryList));
            }

            // Groups tournaments by country, sorted by country name
            private List<Country> createCountryList(List<FollowedTournament> list) {
                // TreeMap keys by country name, so countries come out in natural String order.
                // Tournaments from "Spanien", "England", "Spanien" give England and then Spanien,
                // and the second Spanien tournament joins the Country created for the first.
                Map<String, Country> map = new TreeMap<String, Country>();
                for (FollowedTournament tournament : list) {
                    String name = tournament.getCountry();
                    Country country = map.get(name);
                    if (country == null) {
                        country = Country.createCountry(name);
                        map.put(name, country);
                    }
                    country.addTournament(tournament);
                }
                return new ArrayList<Country>(map.values());
            }
        };
        thread.start();
    }

    @SuppressWarnings("unchecked")
    private static List<Country> safeConvert(Object data) {
        return (List<Country>) data;
    }

    /**
     * Holds the fragment weakly, so a pending message does not keep a fragment that has gone away
     * alive.
     */
    private static class DownloadHandler extends Handler {

        public static final int TOURNAMENT_LIST_MESSAGE = 1;
        private WeakReference<FollowedTournamentChooserFragment> fragmentRef;

        public DownloadHandler(FollowedTournamentChooserFragment fragment) {
            fragmentRef = new WeakReference<FollowedTournamentChooserFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FollowedTournamentChooserFragment fragment = fragmentRef.get();
            // Results that arrive after the fragment has lost its view are discarded.
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                if (msg.what == TOURNAMENT_LIST_MESSAGE) {
                    fragment.setupSectionList(safeConvert(msg.obj));
                } else {
                    fragment.showError();
                }
            }
        }
    }

    /**
     * Carries the tournament ids the adapter had selected when the chooser paused.
     */
    public static class TournamentsSelectedEvent {

        private List<Integer> tournamentIds;

        public TournamentsSelectedEvent(List<Integer> tournamentIds) {
            this.tournamentIds = tournamentIds;
        }

        public List<Integer> getTournamentIds() {
            return tournamentIds;
        }
    }

    /**
     * Carries the single tournament the user tapped in the list.
     */
    public static class TournamentSelectedEvent {

        private FollowedTournament tournament;

        public TournamentSelectedEvent(FollowedTournament tournament) {
            this.tournament = tournament;
        }

        public FollowedTournament getTournament() {
            return tournament;
        }

    }
}
