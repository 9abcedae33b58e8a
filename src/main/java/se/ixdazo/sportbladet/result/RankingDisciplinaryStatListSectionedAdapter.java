/*
 * Sectioned adapter for disciplinary rankings that gives no column header resource and instead
 * supplies its own section header layout from getHeaderView.
 */
package se.ixdazo.sportbladet.result;

import android.view.View;
import android.view.ViewGroup;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.util.BaseRankingStatListSectionedAdapter;
import se.ixdazo.sportbladet.util.SectionedAdapter;

public class RankingDisciplinaryStatListSectionedAdapter extends BaseRankingStatListSectionedAdapter {

    @Override
    protected int getColumnHeaderResourceId() {
        return -1;
    }

    @Override
    protected View getHeaderView(SectionedAdapter.Section section, int index, View convertView, ViewGroup parent) {
        View view;
        // Any view tagged with an instance of this class is reused as it is, since the header
        // binds no section data; any other view is replaced by a freshly inflated, tagged header.
        if (convertView != null && convertView.getTag() instanceof RankingDisciplinaryStatListSectionedAdapter) {
            view = convertView;
        } else {
            view = inflate(parent, R.layout.list_tournament_disciplinary_stat_section_header);
            view.setTag(this);
        }
        return view;
    }
}
