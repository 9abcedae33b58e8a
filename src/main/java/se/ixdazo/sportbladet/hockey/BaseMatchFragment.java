package se.ixdazo.sportbladet.hockey;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.CommonPlayerInfo;
import se.ixdazo.sportbladet.data.MatchInfo;
import se.ixdazo.sportbladet.data.Odds;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * A tab of the match screen. Its arguments hold the tab title and the id the pager compares; the
 * master hands every loaded match to each tab through loadMatchInfoData.
 */
public abstract class BaseMatchFragment extends BaseFragment {
    private static final String TITLE_KEY = "title.string.key";
    private static final String FRAGMENT_ID_KEY = "fragment.id.key";

    private MatchMasterFragment master;

    /**
     * Gives the fragment a new argument bundle holding the title text.
     */
    public static <T extends BaseMatchFragment> T addTitle(Context context, int titleResId, T fragment) {
        Bundle args = new Bundle();
        args.putString(TITLE_KEY, context.getString(titleResId));
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitleString() {
        return getArguments().getString(TITLE_KEY);
    }

    public String getFragmentIdString() {
        return getArguments().getString(FRAGMENT_ID_KEY);
    }

    public void loadMatchInfoData(MatchMasterFragment master, MatchInfo info) {
        this.master = master;
    }

    protected void showResultForTournament(int tournamentId) {
        if (master != null) {
            master.showResultForTournament(tournamentId);
        }
    }

    protected String createPeriodName(int period) {
        return period <= 3 ? (getString(R.string.match_period_prefix) + " " + period) : getString(R.string.match_period_overtime);
    }

    /**
     * True when the match's tournament reports event times in seconds.
     */
    protected boolean hasSecondsEvents() {
        return master != null && master.hasSecondResolution();
    }

    /**
     * The odds of the configured provider; empty when none is configured.
     */
    protected List<Odds> getOddsForGivenProvider(List<Odds> odds) {
        List<Odds> result = new ArrayList<Odds>();
        String provider = PropertiesHelper.getOddsProviderName();
        for (Odds o : odds) {
            if (provider.equals(o.getProvider())) {
                result.add(o);
            }
        }
        return result;
    }

    protected void displayPlayerInfo(CommonPlayerInfo player, Team team) {
        displayPlayerInfo(player.getPlayerId(), player.getShirtNumber(), player.getName(), team.getName(), team.getExternalId());
    }

    /**
     * Opens the odds provider's page, as the master's bottom ad does.
     */
    protected class OddsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (getActivity() instanceof MatchMasterFragment.OnResultShortcutSelectedListener) {
                ((MatchMasterFragment.OnResultShortcutSelectedListener) getActivity()).showOddsAdWebView();
            }
        }
    }
}
