/*
 * Sectioned ranking adapter for assist statistics; its only change to the base is the column
 * header text, taken from the assist-count string resource.
 */
package se.ixdazo.sportbladet.result;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.util.BaseRankingStatListSectionedAdapter;

public class RankingAssistStatListSectionedAdapter extends BaseRankingStatListSectionedAdapter {

    @Override
    protected int getColumnHeaderResourceId() {
        return R.string.result_stat_number_of_assists;
    }

}
