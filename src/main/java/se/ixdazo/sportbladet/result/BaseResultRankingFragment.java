/*
 * Base for result ranking fragments that show a statistics list under a tournament spinner header.
 * onCreateView inflates the subclass layout, adds the spinner header and installs the subclass's
 * sectioned adapter. Data arrives through reloadData and is applied at once when the fragment is
 * resumed; otherwise the reloadAtCreate flag makes the next onResume apply it. Applying data shows
 * the spinner only for more than one tournament and then calls the subclass's updateList. Player
 * taps are forwarded to the listener given to setOuterFragment.
 */
package se.ixdazo.sportbladet.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.PlayerSelectedListener;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.AbstractTournamentRankingStat;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.util.BaseRankingStatListSectionedAdapter;
import se.ixdazo.sportbladet.util.EmptyAdapter;
import se.ixdazo.sportbladet.util.ImageDownloader;

public abstract class BaseResultRankingFragment extends SportBaseFragment {

    private static final Logger log = Logger.getLogger();

    private PlayerSelectedListener listener;

    protected BaseRankingStatListSectionedAdapter adapter;

    protected ResultDownloadData resultData;

    /**
     * Set when data is waiting to be shown, either because it arrived before resume or because the
     * view was recreated; onResume applies it once and clears the flag.
     */
    protected boolean reloadAtCreate;
    private Spinner tournamentSpinner;
    private ImageView tournamentImageView;
    protected boolean showTeamName;
    protected ListView listView;

    /**
     * Called by the ranking list adapters when a player row is tapped.
     */
    public interface PlayerStatisticsListener {
        void displayPlayerStatistics(int playerId, String playerName, String teamName, String tournamentName);
    }

    @Override
    public void onFragmentPause() {
    }

    @Override
    public void onFragmentResume() {
    }

    public void setOuterFragment(PlayerSelectedListener fragment) {
        this.listener = fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (reloadAtCreate) {
            hideOrShowSpinner(resultData);
            updateList();
            reloadAtCreate = false;
        }
    }

    public void reloadData(ResultDownloadData data, boolean showTeamName) {
        this.resultData = data;
        this.showTeamName = showTeamName;
        // Before onCreateView the spinner views are null, so outside the resumed state the data is
        // only stored and onResume applies it.
        if (isResumed()) {
            hideOrShowSpinner(data);
            updateList();
        } else {
            reloadAtCreate = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(getStatisticsLayoutId(), container, false);

        listView = (ListView)contentView.findViewById(R.id.listView);
        listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(createTournamentSpinnerView(inflater));
        adapter = createSectionAdapter();
        listView.setAdapter(adapter);
        // A recreated view gets a new adapter, so data already held is applied again on the next
        // resume.
        if (resultData != null) {
            reloadAtCreate = true;
        }

        return contentView;
    }

    protected PlayerSelectedListener getFragment() {
        return listener;
    }

    protected abstract BaseRankingStatListSectionedAdapter createSectionAdapter();

    protected abstract void updateList();

    protected abstract int getStatisticsLayoutId();

    /**
     * True as soon as one stat has more than zero matches; an empty list gives false.
     */
    protected boolean hasPlayedMatchNumbers(List<? extends AbstractTournamentRankingStat> statList) {
        for (AbstractTournamentRankingStat stat : statList) {
            if (stat.getMatchesPlayedInTournament() > 0) {
                return true;
            }
        }

        return false;
    }

    protected void showPlayerStatistics(int playerId, String playerName, String teamName, String tournamentName) {
        log.debug("Showing selected player id = %d", playerId);
        // Without an outer listener the tap is only logged.
        if (listener != null) {
            listener.displayPlayerInfo(playerId, playerName, teamName);
        }
    }

    /**
     * Hook for subclasses to fill the spinner; it runs just before the spinner is shown and does
     * nothing here.
     */
    protected void setupSpinner(Spinner tournamentSpinner) {

    }

    private void hideOrShowSpinner(ResultDownloadData resultData) {
        if (shouldNotShowTournamentSpinner(resultData)) {
            hideTournamentSpinner();
        } else {
            setupSpinner(tournamentSpinner);
            showTournamentSpinner();
        }
    }

    private boolean shouldNotShowTournamentSpinner(ResultDownloadData resultData) {
        // Zero or one tournament hides the spinner and its image; two or more show them.
        return resultData.getTournamentList().size() <= 1;
    }

    private void hideTournamentSpinner() {
        tournamentSpinner.setVisibility(View.GONE);
        tournamentImageView.setVisibility(View.GONE);
    }

    private void showTournamentSpinner() {
        tournamentSpinner.setVisibility(View.VISIBLE);
        tournamentImageView.setVisibility(View.VISIBLE);
    }

    private View createTournamentSpinnerView(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.tournament_spinner, null, false);
        tournamentImageView = (ImageView) header.findViewById(R.id.tournamentImageView);
        tournamentSpinner = (Spinner)header.findViewById(R.id.tournamentSpinner);

        return header;
    }

    protected void showNoStatistics() {
        // Adds to any sections already in the adapter rather than replacing them.
        adapter.addSection(getString(R.string.result_team), new EmptyAdapter(getActivity(), R.string.team_empty_statistics_item));
        adapter.notifyDataSetChanged();
    }
}
