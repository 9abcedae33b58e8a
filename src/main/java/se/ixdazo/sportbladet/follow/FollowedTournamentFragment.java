/*
 * Shows the user's followed tournaments in a drag-sortable list and saves their order whenever the
 * screen pauses. Ids come from FollowedTournamentsProperties, or from the sport's default ids when
 * the manager reports nothing set. A background thread fetches the tournament feed, drops ids
 * missing from it and builds the list adapter, which a DownloadHandler attaches on the main
 * thread. The add button posts ShowFollowedTournamentChooserEvent with the current ids. A
 * TournamentsSelectedEvent received while resumed replaces the list, keeping the existing order
 * for ids that remain.
 */
package se.ixdazo.sportbladet.follow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.AbSportApplication;

public class FollowedTournamentFragment extends SportBaseFragment {

    /**
     * Argument key. When it is true, the center spinner is used and onStart skips the automatic
     * load.
     */
    public static final String SHOW_CENTER_PROGRESS_SPINNER = "show.center.progress.spinner";
    private static final Logger log = Logger.getLogger();

    private Button addButton;
    private TextView emptyListTextView;
    private FollowedTournamentListAdapter adapter;
    private FollowedTournamentsProperties followedManager;
    private DragSortListView listView;
    private View centerProgressSpinner;
    /**
     * Set once a list has been applied, either by a finished load or by the chooser's event.
     * onStart then keeps the current list, including any drag reordering, instead of loading
     * again.
     */
    private boolean loadOnce;
    private boolean showCenterProgressSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("FollowedTournamentFragment.onCreate()");
        setHasOptionsMenu(true);
        showCenterProgressSpinner = getShowCenterViewProgress();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With the center spinner option on, onStart never loads, and the list appears only after
        // loadFollowedTournaments is called.
        if (!loadOnce && !showCenterProgressSpinner) {
            loadFollowedTournaments();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log.debug("FollowedTournamentFragment: onResume()");
        doStatisticsRequest("följdaturneringar");
        getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getEventBus().unregister(this);
        // The adapter's current order, including drags, is written on every pause.
        saveFollowedTournaments();
    }

    /**
     * Runs on the main thread while resumed, and reads the current order from adapter, so an
     * adapter must already be set.
     */
    public void onEventMainThread(FollowedTournamentChooserFragment.TournamentsSelectedEvent event) {
        setTournamentIdList(event.getTournamentIds());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followed_tournaments, container, false);
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupWidgets();
    }

    // Keeps the current order for ids still selected and appends the newly selected ones
    private void setTournamentIdList(List<Integer> newIds) {
        List<Integer> currentOrder = adapter.getFollowedTournamentIdList();
        List<Integer> list = new ArrayList<Integer>();

        // For example, current order [3,1,2] and newIds [2,5,3] give [3,2] from the loop, then 5
        // is appended, giving [3,2,5]. remove is passed an Integer object, so it removes by value
        // rather than by index. newIds is changed in place, so it must be a mutable list, and
        // after the loop it holds only ids that were not already shown.
        for (Integer id : currentOrder) {
            if (newIds.contains(id)) {
                list.add(id);
                newIds.remove(id);
            }
        }
        list.addAll(newIds);
        newFollowedTournmentsConfiguration(list);
    }

    private boolean getShowCenterViewProgress() {
        // Missing arguments count as false.
        return getArguments() == null ? false : getArguments().getBoolean(SHOW_CENTER_PROGRESS_SPINNER);
    }

    public void loadFollowedTournaments() {
        List<Integer> tournamentIds;
        // Default ids are only shown here. The next saveFollowedTournaments in onPause writes them
        // to storage, after they are filtered against the feed.
        if (getFollowedManager().isUnset()) {
            tournamentIds = getSportProperties().getDefaultFollowedTournamentIds();
        } else {
            tournamentIds = getFollowedManager().getTournamentIds();
        }
        loadTournamentInfo(tournamentIds);
    }

    /**
     * Called from onActivityCreated, so these views exist before onStart can start a load that
     * uses them.
     */
    private void setupWidgets() {
        TextView infoTextView = (TextView) getView().findViewById(R.id.followedInfoTextView);
        listView = (DragSortListView) getView().findViewById(R.id.listView);
        emptyListTextView = (TextView) getView().findViewById(R.id.emptyListTextView);
        addButton = (Button) getView().findViewById(R.id.addFollowedButton);
        centerProgressSpinner = getView().findViewById(R.id.centerProgressSpinner);
        String infoString = infoTextView.getText().toString();
        // The layout's info text is rebuilt through FollowUtils.createInfoText and set as
        // spannable text.
        infoTextView.setText(FollowUtils.createInfoText(getActivity(), infoString), TextView.BufferType.SPANNABLE);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addFollowedTournaments(view);
            }
        });
        // A drag reorders the adapter's data and redraws it; the new order is persisted at the
        // next pause.
        listView.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                moveItem(from, to);
            }
        });
    }

    private void moveItem(int from, int to) {
        adapter.moveItem(from, to);
        adapter.notifyDataSetChanged();
    }

    private void hideLoader() {
        hideTabBarProgress();
        hideCenterViewSpinner();
        setAddButtonEnabled(true);
    }

    private void showLoader() {
        showCenterViewSpinner();
        showTabBarProgress();
        setAddButtonEnabled(false);
    }

    /**
     * The center spinner is only touched when the argument asked for it. Hiding it uses INVISIBLE,
     * so it keeps its layout space.
     */
    private void showCenterViewSpinner() {
        if (showCenterProgressSpinner) {
            centerProgressSpinner.setVisibility(View.VISIBLE);
        }
    }

    private void hideCenterViewSpinner() {
        if (showCenterProgressSpinner) {
            centerProgressSpinner.setVisibility(View.INVISIBLE);
        }
    }

    private void hideListView() {
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
    }

    private void showListView() {
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void hideEmptyListMessage() {
        if (emptyListTextView != null) {
            emptyListTextView.setVisibility(View.GONE);
        }
    }

    private void showEmptyListMessage() {
        if (emptyListTextView != null) {
            emptyListTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setAddButtonEnabled(boolean isEnabled) {
        if (addButton != null) {
            addButton.setEnabled(isEnabled);
        }
    }

    /**
     * Hands the displayed ids, in their current order, to whoever handles the chooser event.
     */
    private void addFollowedTournaments(View view) {
        List<Integer> list = adapter.getFollowedTournamentIdList();
        getEventBus().post(new ShowFollowedTournamentChooserEvent(list));
    }

    /**
     * Applies a new id list to the existing adapter. notifyDataSetChanged is called only for a
     * non-empty list, because the list view is hidden otherwise.
     */
    private void newFollowedTournmentsConfiguration(List<Integer> followedTournaments) {
        adapter.setFollowedTournamentList(followedTournaments);
        if (followedTournaments.isEmpty()) {
            showEmptyListMessage();
            hideListView();
        } else {
            hideEmptyListMessage();
            showListView();
            adapter.notifyDataSetChanged();
        }
        log.debug("new followed list = %s", followedTournaments);
        loadOnce = true;
    }

    /**
     * Guarded because a pause can come before any load has finished, for example with the center
     * spinner option set and loadFollowedTournaments not yet called.
     */
    public void saveFollowedTournaments() {
        if (adapter != null) {
            List<Integer> list = adapter.getFollowedTournamentIdList();
            getFollowedManager().saveTournamentIds(list);
            log.debug("%d: selected = %s", list.size(), list);
        }
    }

    /**
     * Created on first use, with the current activity as its context.
     */
    private FollowedTournamentsProperties getFollowedManager() {
        if (followedManager == null) {
            followedManager = new FollowedTournamentsProperties(getActivity(), getSportProperties());
        }
        return followedManager;
    }

    /**
     * Runs on the main thread through DownloadHandler. It replaces any earlier adapter and shows
     * either the list or the empty message, depending on the count.
     */
    private void tournamentInfoLoaded(FollowedTournamentListAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter(adapter);
        if (adapter.getCount() == 0) {
            hideListView();
            showEmptyListMessage();
        } else {
            showListView();
            hideEmptyListMessage();
            adapter.notifyDataSetChanged();
        }
        hideLoader();
        loadOnce = true;
    }

    /**
     * The loader is shown here, before the thread starts, and hidden in tournamentInfoLoaded. The
     * application object is captured on the main thread and used inside the thread.
     */
    private void loadTournamentInfo(final List<Integer> followedTournamentIds) {
        showLoader();
        final Handler handler = new DownloadHandler(this);
        final AbSportApplication app = getSportApplication();
        Thread thread = new Thread() {

            @Override
            public void run() {
                List<Tournament> tournamentList = getTournamentWithTeamsListForSport(getSportProperties()
                        .getTournamentsUrl());
                // Drops ids that have no tournament in the feed while keeping their order; ids
                // [4,9,2] against feed ids [2,4] give [4,2].
                List<Integer> filteredList = getOnlyExistingTournamentIds(followedTournamentIds, tournamentList);
                FollowedTournamentListAdapter adapterList = new FollowedTournamentListAdapter(filteredList,
                        tournamentList, app);
                handler.sendMessage(handler.obtainMessage(DownloadHandler.TOURNAMENT_LIST_MESSAGE, adapterList));
            }
        };
        thread.start();
    }

    private List<Integer> getOnlyExistingTournamentIds(List<Integer> tournamentIds, List<Tournament> tournamentList) {
        List<Integer> list = new ArrayList<Integer>();
        List<Integer> availableTournamentIds = getTournamentIds(tournamentList);

        for (Integer tournamentId : tournamentIds) {
            if (availableTournamentIds.contains(tournamentId)) {
                list.add(tournamentId);
            }
        }
        return list;
    }

    private List<Integer> getTournamentIds(List<Tournament> tournamentList) {
        List<Integer> list = new ArrayList<Integer>();
        for (Tournament tournament : tournamentList) {
            list.add(tournament.getId());
        }
        return list;
    }

    /**
     * As in the chooser, a result that arrives after the fragment has gone is ignored, and the
     * message queue does not keep the fragment alive.
     */
    private static class DownloadHandler extends Handler {

        public static final int TOURNAMENT_LIST_MESSAGE = 1;
        private WeakReference<FollowedTournamentFragment> fragmentRef;

        public DownloadHandler(FollowedTournamentFragment fragment) {
            fragmentRef = new WeakReference<FollowedTournamentFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FollowedTournamentFragment fragment = fragmentRef.get();
            // A result that arrives after the fragment has lost its view is dropped.
            if (fragment != null && fragment.isAdded() && fragment.getView() != null) {
                if (msg.what == TOURNAMENT_LIST_MESSAGE) {
                    fragment.tournamentInfoLoaded((FollowedTournamentListAdapter) msg.obj);
                } else {
                    fragment.showError();
                }
            }
        }
    }

    /**
     * Carries the followed ids that were shown when the add button was pressed.
     */
    public static class ShowFollowedTournamentChooserEvent {

        private List<Integer> tournamentIdList;

        public ShowFollowedTournamentChooserEvent(List<Integer> tournamentIdList) {
            this.tournamentIdList = tournamentIdList;
        }

        public List<Integer> getTournamentIdList() {
            return tournamentIdList;
        }

    }
}
