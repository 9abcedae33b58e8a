/*
 * Shows league tables for one tournament in a list whose header holds a country flag image and a
 * tournament spinner, with one list section per table. Data comes in through reloadData; if the
 * fragment is not resumed, reloadAtCreate records that a redraw is pending, and whichever of
 * onActivityCreated or onResume runs next performs it once. onCreateView must run before any
 * redraw, because updateList uses the adapter and list view created there. Tables are deduplicated
 * by name and ordered by sortTablesMostInterestingFirst, and each becomes a section backed by a
 * ResultTableListAdapter that highlights the team given in the fragment arguments.
 */
package se.ixdazo.sportbladet.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.data.ResultDownloadData;
import se.ixdazo.sportbladet.data.TableData;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.data.TournamentTable;
import se.ixdazo.sportbladet.util.EmptyAdapter;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.TableListSectionedAdapter;

public class ResultTableFragment extends SportBaseFragment {
    private static final Logger log = Logger.getLogger();
    protected ResultDownloadData resultData;
    private Spinner tournamentSpinner;
    private TableListSectionedAdapter adapter;
    private ListView listView;
    private ImageView tournamentImageView;
    /**
     * Set when data arrives before the fragment is resumed. onActivityCreated or onResume then
     * applies that data once and clears the flag.
     */
    private boolean reloadAtCreate;

    private String getTournamentName() {
        return getArguments().getString("tournamentName");
    }

    private int getTeamId() {
        // Bundle.getInt returns 0 when the "teamId" key is absent, so rows are then compared
        // against team id 0.
        return getArguments().getInt("teamId");
    }

    private Tournament getTournament() {
        return (Tournament) getArguments().getSerializable("tournament");
    }

    @Override
    public void onResume() {
        super.onResume();
        log.debug("ResultTableFragment.onResume");
        // Both this method and onActivityCreated check the flag, so the pending data is drawn by
        // whichever runs first, and clearing it stops the second from redrawing.
        if (reloadAtCreate) {
            hideOrShowSpinner();
            updateList();
            reloadAtCreate = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (reloadAtCreate) {
            hideOrShowSpinner();
            updateList();
            reloadAtCreate = false;
        }
    }

    /**
     * Redraws at once only while resumed. Otherwise it keeps the data and defers the redraw to
     * onActivityCreated or onResume.
     */
    public void reloadData(ResultDownloadData resultData) {
        this.resultData = resultData;
        if (isResumed()) {
            hideOrShowSpinner();
            updateList();
        } else {
            reloadAtCreate = true;
        }
    }

    protected void setupSpinner(Spinner spinner) {//do nothing for result
    }

    private void hideOrShowSpinner() {
        // Relies on resultData already being set, which holds on every path here because
        // reloadData stores it before calling or deferring this method.
        if (shouldNotShowTournamentSpinner()) {
            hideTournamentSpinner();
        } else {
            setupSpinner(tournamentSpinner);
            showTournamentSpinner();
        }
    }

    private boolean shouldNotShowTournamentSpinner() {
        // The spinner is hidden for zero or one tournament and shown from two up; for example, a
        // list of two tournaments shows it.
        return resultData.getTournamentList().size() <= 1;
    }

    private void hideTournamentSpinner() {
        // The spinner and image are created in onCreateView, so before that point this method only
        // does nothing.
        if (tournamentSpinner != null) {
            tournamentSpinner.setVisibility(View.GONE);
            tournamentImageView.setVisibility(View.GONE);
        }
    }

    private void showTournamentSpinner() {
        if (tournamentSpinner != null) {
            tournamentSpinner.setVisibility(View.VISIBLE);
            tournamentImageView.setVisibility(View.VISIBLE);
        }
    }

    protected URI getHeaderImageUri() {
        // Every section gets the same flag, taken from the country of the Tournament in the
        // fragment arguments.
        return ImageDownloader.createUri(getSportProperties().getCountryFlagUrl(getTournament().getCountry()));
    }

    protected String getTournamentName(String tournamentName) {
        // Only a blank table name is replaced, and only when the fragment's tournament argument is
        // "SHL" in any case: "" becomes "SHL", and any non-empty name is kept as is.
        return StringUtils.isEmpty(tournamentName) && isShl() ? "SHL" : tournamentName;
    }

    private void updateList() {
        // Clearing first makes each call rebuild the sections from scratch; when no tables are
        // present, a single placeholder section is shown instead.
        adapter.clear();
        if (hasNoTableData()) {
            adapter.addSection(getString(R.string.result_team), new EmptyAdapter(getActivity(), R.string.team_empty_table_item));
        } else {
            for (TournamentTable table : sortTablesMostInterestingFirst(resultData.getTableData())) {
                adapter.addSection(getHeaderImageUri(), getTournamentName(table.getName()), new ResultTableListAdapter(table.getTableData(), getTeamId(), getColumns()));
            }
        }
        adapter.notifyDataSetChanged();
        // Scrolls back to the top of the list, which begins with the spinner header.
        listView.setSelection(0);
    }

    private boolean hasNoTableData() {
        return resultData == null || resultData.getTableData() == null || resultData.getTableData().isEmpty();
    }

    private List<ResultTableListAdapter.ColumnType> getColumns() {
        // SHL tables show only played, goal score and points; all other tables show all six
        // ColumnType values in enum order.
        return shouldFilterOutWonLostAndDrawColumnsForTournament()
                ? Arrays.asList(ResultTableListAdapter.ColumnType.PLAYED, ResultTableListAdapter.ColumnType.GOALSCORE, ResultTableListAdapter.ColumnType.POINTS) :
                Arrays.asList(ResultTableListAdapter.ColumnType.values());
    }


    /**
     * Matches rows by team name, not by id, and turns the row's own one-based position field into
     * a zero-based index, so position 3 gives 2; the row's place in the list is not used. Returns
     * -1 when no name matches.
     */
    public static int getTeamTablePosition(Team myTeam, List<TableData> teamList) {
        for (TableData team : teamList) {
            if (team.getTeamName().equals(myTeam.getName())) {
                return team.getPosition() - 1;//position is one-based
            }
        }
        return -1;//team not found
    }

    /**
     * Sort so the most interesting is first.
     */
    public static List<TournamentTable> sortTablesMostInterestingFirst(List<TournamentTable> tableData) {
        // Duplicate names are removed first, and a single remaining table is returned as it is.
        // Otherwise every table whose name has the shortest length comes first, and each group is
        // sorted alphabetically. For lengths 5, 9 and 5, the two 5-letter names come first in
        // alphabetical order, then the 9-letter one. An empty or null input gives an empty list.
        Collection<TournamentTable> prunedList = getOnlyFirstOfDuplicates(tableData);
        if (prunedList.size() == 1) {
            return new ArrayList<TournamentTable>(prunedList);
        }
        final int shortestNameLength = getShortestNameLength(prunedList);

        List<TournamentTable> result = new ArrayList<TournamentTable>();
        result.addAll(prunedList);

        Collections.sort(result, new Comparator<TournamentTable>() {
            public int compare(TournamentTable lhs, TournamentTable rhs) {
                boolean lhsShortest = lhs.getName().length() == shortestNameLength;
                boolean rhsShortest = rhs.getName().length() == shortestNameLength;
                // Returns -1 or 1 when only one side has the shortest length; when both or neither
                // do, the names' natural string order decides.
                return lhsShortest != rhsShortest ? (lhsShortest ? -1 : 1) : lhs.getName().compareTo(rhs.getName());
            }
        });
        return result;
    }

    /**
     * Keeps the first table seen for each name and drops later ones. HashMap values come back in
     * no set order, which is why the caller sorts afterwards. A null list gives an empty
     * collection.
     */
    private static Collection<TournamentTable> getOnlyFirstOfDuplicates(List<TournamentTable> tableData) {
        if (tableData == null) {
            return Collections.emptyList(); //empty result
        }

        Map<String, TournamentTable> pruneDuplicateNames = new HashMap<String, TournamentTable>();
        for (TournamentTable table : tableData) {
            if (!pruneDuplicateNames.containsKey(table.getName())) {
                pruneDuplicateNames.put(table.getName(), table);
            }
        }
        return pruneDuplicateNames.values();
    }

    private static int getShortestNameLength(Collection<TournamentTable> tournamentTables) {
        // Starts from Integer.MAX_VALUE, so an empty collection returns that value and no name can
        // match it.
        int shortestNameLength = Integer.MAX_VALUE;
        for (TournamentTable tournamentTable : tournamentTables) {
            shortestNameLength = Math.min(shortestNameLength, tournamentTable.getName().length());
        }
        return shortestNameLength;
    }

    private boolean shouldFilterOutWonLostAndDrawColumnsForTournament() {
        return isShl();
    }

    private boolean isShl() {
        return "SHL".equalsIgnoreCase(getTournamentName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_results_table, container, false);

        listView = (ListView) rootView.findViewById(R.id.tableListView);

        listView.setOnScrollListener(new ImageDownloader.OnListScrollAdapter());
        listView.addHeaderView(createTournamentSpinnerView(inflater));
        adapter = new TableListSectionedAdapter(getSportApplication().getImageDownloader(), getColumns());
        listView.setAdapter(adapter);
        // Data delivered before the views existed is now drawable, so it is marked for drawing in
        // onActivityCreated or onResume.
        if (resultData != null) {
            reloadAtCreate = true;
        }
        return rootView;
    }

    private View createTournamentSpinnerView(LayoutInflater inflater) {
        // Inflated without a parent because the list view attaches it as a header row.
        View tournamentSpinnerView = inflater.inflate(R.layout.tournament_spinner, null, false);
        URI imageUri = ImageDownloader.createUri(getSportProperties().getCountryFlagUrl(getTournament().getCountry()));
        tournamentImageView = (ImageView) tournamentSpinnerView.findViewById(R.id.tournamentImageView);
        getImageDownLoader().downloadImage(imageUri, tournamentImageView);
        tournamentSpinner = (Spinner) tournamentSpinnerView.findViewById(R.id.tournamentSpinner);
        return tournamentSpinnerView;
    }

}
