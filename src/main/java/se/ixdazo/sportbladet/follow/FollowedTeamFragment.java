/*
 * Screen that shows the followed teams in a drag-sortable list, with a button that asks for the
 * team chooser; the selection is saved on every pause. Team ids come from FollowedTeamsProperties
 * in onCreate or from a TeamsAddedEvent, and loadTeamInfo resolves them to FollowedTeam objects on
 * a background thread, using the sport's tournament list. The result comes back through
 * DownloadHandler on the thread that created it, and a fresh adapter is built from it. A result
 * that arrives while the fragment is not resumed is kept in pendingResult and sent again in
 * onResume. The event bus is registered only between onResume and onPause.
 */
package se.ixdazo.sportbladet.follow;

import android.annotation.SuppressLint;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.FollowedTeam;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;

public class FollowedTeamFragment extends SportBaseFragment {

    private static final Logger log = Logger.getLogger();
    private FollowedTeamsProperties followedManager;
    private FollowedSelectedTeamsListAdapter adapter;
    private Button addButton;
    private TextView emptyListTextView;
    private DragSortListView listView;
    /**
     * A copy of a load result that arrived while the fragment was not resumed; onResume sends it
     * once and then clears it.
     */
    private Message pendingResult;

    public static class ShowFollowedTeamChooserEvent {
        private List<String> teamIdList;

        public ShowFollowedTeamChooserEvent(List<String> teamIdList) {
            this.teamIdList = teamIdList;
        }

        public List<String> getTeamIdList() {
            return teamIdList;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log.debug("FollowedTeamFragment.onCreate()");
        super.onCreate(savedInstanceState);
        followedManager = new FollowedTeamsProperties(getActivity(), getSportProperties());
        // Starts loading before the view exists; the handler holds the result back until the
        // fragment is resumed, and by then setupWidgets has found the list view.
        loadFollowedTeams();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering first stops chooser results from arriving while paused; the current toggle
        // states are then written out.
        getEventBus().unregister(this);
        saveFollowedTeams();
    }

    @Override
    public void onResume() {
        super.onResume();
        log.debug("FollowedTeamFragment: onResume()");
        doStatisticsRequest("foljdalag");
        getEventBus().register(this);
        if (pendingResult != null) {
            // Replays a load that finished while paused; DownloadHandler now sees the fragment
            // resumed and applies the result.
            pendingResult.sendToTarget();
            pendingResult = null;
        }
    }

    /**
     * Receives the chooser's TeamsAddedEvent while the fragment is registered on the bus.
     */
    public void onEventMainThread(FollowedTeamChooserFragment.TeamsAddedEvent event) {
        setTeamsIdList(event.getTeamIds());
    }

    @Override
    public void homeButtonPressed() {
        super.homeButtonPressed();
        popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followed_teams, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Widgets are looked up here, after onCreateView has inflated the layout and before
        // onResume lets DownloadHandler deliver results.
        setupWidgets();
    }

    /**
     * Needs an adapter from a finished load. Ids that stay selected keep their current order, and
     * new ids are appended after them; e.g. current [a,b,c] and chosen [c,d,a] give [a,c,d]. Ids
     * no longer chosen drop out, and newIds is modified in place.
     */
    private void setTeamsIdList(List<String> newIds) {
        // add new ids to the current selected order
        List<String> ids = adapter.getFollowedTeamIdList();
        List<String> orderedIds = new ArrayList<String>();
        for (String id : ids) {
            if (newIds.contains(id)) {
                orderedIds.add(id);
                // Removing each matched id leaves only the new ids in newIds for the append below.
                newIds.remove(id);
            }
        }
        orderedIds.addAll(newIds);
        loadTeamInfo(orderedIds);
    }

    private void loadFollowedTeams() {
        loadTeamInfo(followedManager.getTeamIds());
    }

    private void hideLoader() {
        hideTabBarProgress();
        setAddButtonEnabled(true);
    }

    /**
     * The add button stays disabled while a load runs and is enabled again by hideLoader when the
     * result is applied.
     */
    private void showLoader() {
        showTabBarProgress();
        setAddButtonEnabled(false);
    }

    /**
     * These view helpers allow calls before setupWidgets has found the widgets.
     */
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

    private void setAddButtonEnabled(boolean enabled) {
        if (addButton != null) {
            addButton.setEnabled(enabled);
        }
    }

    private void setupWidgets() {
        TextView infoTextView = (TextView) getView().findViewById(R.id.followedInfoTextView);
        listView = (DragSortListView) getView().findViewById(R.id.listView);
        emptyListTextView = (TextView) getView().findViewById(R.id.emptyListTextView);

        String infoString = infoTextView.getText().toString();
        // Replaces the SORTIKON marker in the layout's info text with the sort icon, so that text
        // must contain the marker.
        infoTextView.setText(FollowUtils.createInfoText(getActivity(), infoString), TextView.BufferType.SPANNABLE);

        addButton = (Button) getView().findViewById(R.id.addFollowedButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFollowedTeamsChooser(view);
            }
        });

        // A drop reorders the adapter's list and redraws it; the new order is saved on the next
        // pause.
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

    public void saveFollowedTeams() {
        // Does nothing until a load has built an adapter; it saves only ids whose toggle is on, in
        // list order.
        if (adapter != null) {
            List<String> list = adapter.getFollowedTeamIdList();
            followedManager.saveTeamIds(list);
            log.debug("%d: selected = %s", list.size(), list);
        }
    }

    private void showFollowedTeamsChooser(View view) {
        // Without an adapter no load has finished, so there is no selection to pass on.
        if (adapter == null) {
            return;
        }
        List<String> selectedList = adapter.getFollowedTeamIdList();
        // Posts the current ids so the chooser can start from them.
        getEventBus().post(new ShowFollowedTeamChooserEvent(selectedList));
    }

    private void followedTeamDataLoaded(FollowedTournamentsAndTeams followedTeamAndTournaments) {
        // Each load builds a new adapter, replacing the previous one and its toggle states;
        // saveFollowedTeams reads from the newest adapter.
        adapter = FollowedSelectedTeamsListAdapter.newInstance(getSportApplication());
        adapter.setTeamList(followedTeamAndTournaments.selectedFollowedTeamList);

        if (adapter.getCount() == 0) {
            hideListView();
            showEmptyListMessage();
        } else {
            // The adapter is attached to the list only when it has teams; an empty result shows
            // the empty message instead.
            listView.setAdapter(adapter);
            showListView();
            hideEmptyListMessage();
            adapter.notifyDataSetChanged();
        }

        hideLoader();
    }

    private void loadTeamInfo(final List<String> followedTeamList) {
        showLoader();

        final Handler handler = new DownloadHandler(this);
        // Fetched on the calling thread before the loader starts; only the id matching runs on the
        // background thread.
        final List<Tournament> tournamentList = getTournamentWithTeamsListForSport(getSportProperties().getTournamentsUrl());

        Thread loader = new Thread() {
            @Override
            public void run() {
                FollowedTournamentsAndTeams data = new FollowedTournamentsAndTeams(getFollowedTeams(followedTeamList, tournamentList));
                // A what value of 1 marks success; DownloadHandler treats any other value as an
                // error.
                handler.sendMessage(handler.obtainMessage(1, data));
            }

            @SuppressLint("UseSparseArrays")
            private List<FollowedTeam> getFollowedTeams(List<String> followedTeamList, List<Tournament> tournamentList) {
                // If two teams produce the same followed id, the later one seen replaces the
                // earlier one in the map.
                Map<String, FollowedTeam> followedTeamsMap = new HashMap<String, FollowedTeam>();
                for (Tournament tournament : tournamentList) {
                    for (Team team : tournament.getTeams()) {
                        String followedId = FollowedTeam.getFollowedId(team, getSportProperties());
                        if (followedTeamList.contains(followedId)) {
                            followedTeamsMap.put(FollowedTeam.getFollowedId(team, getSportProperties()), FollowedTeam.createFollowedTeamFromTeam(tournament, team, true, getSportProperties()));
                        }
                    }
                }

                List<FollowedTeam> followedTeams = new ArrayList<FollowedTeam>();

                // keep the order of the given id list
                for (String followedId : followedTeamList) {
                    if (followedTeamsMap.containsKey(followedId)) {
                        followedTeams.add(followedTeamsMap.get(followedId));
                        // Removing each entry once it is used means a repeated id adds its team
                        // only once.
                        followedTeamsMap.remove(followedId);
                    }
                }

                followedTeams.addAll(followedTeamsMap.values());

                return followedTeams;
            }
        };
        loader.start();
    }

    /**
     * Holder sent as the Message object from the loader thread to DownloadHandler.
     */
    private static class FollowedTournamentsAndTeams {
        public List<FollowedTeam> selectedFollowedTeamList;

        public FollowedTournamentsAndTeams(List<FollowedTeam> selectedFollowedTeamList) {
            this.selectedFollowedTeamList = selectedFollowedTeamList;
        }
    }

    private static class DownloadHandler extends Handler {
        /**
         * Holds the fragment weakly, so a message still in the queue does not keep a destroyed
         * fragment in memory.
         */
        private WeakReference<FollowedTeamFragment> listRef;

        public DownloadHandler(FollowedTeamFragment listFragment) {
            listRef = new WeakReference<FollowedTeamFragment>(listFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FollowedTeamFragment fragment = listRef.get();
            // Results that arrive after the fragment is gone are dropped. Results that arrive
            // while paused are kept and handled again on resume.
            if (fragment != null && fragment.isResumed()) {
                if (msg.what == 1) {
                    fragment.followedTeamDataLoaded((FollowedTournamentsAndTeams) msg.obj);
                } else {
                    fragment.showError();
                }
            } else if (fragment != null) {
                // Message.obtain copies the message, because the Looper recycles the original
                // after handleMessage returns.
                fragment.pendingResult = Message.obtain(msg);
            }
        }
    }

}
