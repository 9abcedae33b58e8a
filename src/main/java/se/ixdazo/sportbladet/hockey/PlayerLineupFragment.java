/*
 * Lineup tab of a match view: loadMatchInfoData stores the match, and each start schedules the
 * lineup to be built one second later. A LineupFactory builds the lineup view on an AsyncTask
 * worker thread, then it replaces the scroll view's content and the loader is hidden. Stopping
 * cancels any scheduled or running build, and tapping a player forwards to displayPlayerInfo.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.CommonPlayerInfo;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.MatchInfo;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.hockey.footballfield.LineupFactory;

public class PlayerLineupFragment extends BaseMatchFragment {
    private Match match;
    protected AbHockeyApplication application;

    private ProgressBar loader;
    private ScrollView content;

    private Handler lineupHandler;
    private Runnable lineupRunnable;
    private AsyncTask<Void, Integer, View> lineupTask;


    private static final Logger log = Logger.getLogger();

    public static PlayerLineupFragment newInstance(Context context, String tournamentName) {
        PlayerLineupFragment fragment = addTitle(context, R.string.match_lineup, new PlayerLineupFragment());
        // Stores this class's name string under "fragment.id.key" in the arguments that addTitle
        // returned.
        fragment.getArguments().putString("fragment.id.key", fragment.getClass().toString());
        return fragment;
    }

    private void hideLoader() {
        loader.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Removes a runnable that has not run yet and cancels the task without interrupting it; a
     * cancelled AsyncTask calls onCancelled instead of onPostExecute, so a stale view is not
     * swapped in.
     */
    private void cancelLineup() {
        if (lineupHandler != null) {
            lineupHandler.removeCallbacks(lineupRunnable);
        }
        if (lineupTask != null) {
            lineupTask.cancel(false);
        }
    }

    @Override
    public void loadMatchInfoData(MatchMasterFragment master, MatchInfo matchInfo) {
        super.loadMatchInfoData(master, matchInfo);
        match = matchInfo.match;
        log.debug("PlayerLineupFragment.loadMatchInfoData()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.lineup_layout, container, false);

        loader  = (ProgressBar) root.findViewById(R.id.loader);
        content = (ScrollView)  root.findViewById(R.id.content);

        return root;
    }

    private AbHockeyApplication getApplication() {
        return (AbHockeyApplication) getActivity().getApplication();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept in a field because createLineup reads it on the worker thread.
        application = getApplication();
    }

    @Override
    public void onStart() {
        log.debug("PlayerLineupFragment.onStart()");
        super.onStart();
        // Needs content from onCreateView, because reloadLineup takes its context from that view.
        reloadLineup();
    }

    @Override
    public void onStop() {
        cancelLineup();
        super.onStop();
    }

    public void reloadLineup() {
        // Clears any earlier schedule first, so only the newest build can reach the screen.
        cancelLineup();
        final Context context = content.getContext();
        final AsyncTask<Void, Integer, View> task = new AsyncTask<Void, Integer, View>() {
            @Override
            protected View doInBackground(Void... voids) {
                // Runs on the AsyncTask worker thread, using the match stored by
                // loadMatchInfoData.
                return createLineup(context);
            }

            @Override
            protected void onPostExecute(View view) {
                // Runs on the main thread and replaces any earlier lineup view.
                content.removeAllViews();
                content.addView(view);
                hideLoader();
            }
        };

        lineupTask = task;
        // Created on the main thread, so the delayed runnable runs there too, which is where
        // AsyncTask.execute must be called.
        lineupHandler = new Handler();
        lineupRunnable = new Runnable() {
            @Override
            public void run() {
                log.debug("PlayerLineupFragment.postDelayed: running task");
                // An AsyncTask can be executed only once, which is why each reload builds a new
                // task.
                task.execute();
            }
        };
        // Starts the build after a delay of 1000 ms; the boolean result is only logged.
        boolean res = lineupHandler.postDelayed(lineupRunnable, 1000);

        log.debug("postDelayed result = %s", res);

    }

    protected View createLineup(Context context) {
        // Player taps in the lineup are routed to displayPlayerInfo with the player and their
        // team.
        return new LineupFactory(context, application, new LineupFactory.SelectedPlayerListener() {
            @Override
            public void displayPlayer(CommonPlayerInfo player, Team team) {
                displayPlayerInfo(player, team);
            }
        }).createLineupView(match);
    }
}
