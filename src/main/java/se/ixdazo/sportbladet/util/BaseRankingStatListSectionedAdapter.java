package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;

/**
 * Sectioned list of a ranking. The default header names the value column (the string of
 * getColumnHeaderResourceId) and shows the matches column only when the list has match numbers.
 * Subclasses that return -1 draw their own header.
 */
public abstract class BaseRankingStatListSectionedAdapter extends SectionedAdapter {

    private boolean showPlayedMatches;

    protected abstract int getColumnHeaderResourceId();

    public void setShowPlayedMatches(boolean showPlayedMatches) {
        this.showPlayedMatches = showPlayedMatches;
    }

    @Override
    protected View getHeaderView(Section section, int index, View convertView, ViewGroup parent) {
        View view = inflate(parent, R.layout.list_tournament_stat_section_header);
        TextView columnView = (TextView) view.findViewById(R.id.rankingTextView);
        columnView.setText(StringUtils.toUpperCase(parent.getContext().getString(getColumnHeaderResourceId())));
        view.findViewById(R.id.numberOfMatches).setVisibility(showPlayedMatches ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @Override
    protected View getFooterView(Section section, int index, View convertView, ViewGroup parent) {
        return convertView == null ? inflate(parent, R.layout.list_section_footer) : convertView;
    }

    protected View inflate(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }
}
