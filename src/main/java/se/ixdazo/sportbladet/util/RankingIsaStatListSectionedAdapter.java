/*
 * Ranking stat list adapter in which every section header shows the same title, upper-cased once
 * in the constructor.
 */
package se.ixdazo.sportbladet.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;

public class RankingIsaStatListSectionedAdapter extends BaseRankingStatListSectionedAdapter {

	private TextView headerTextView;
	private String header;

	public RankingIsaStatListSectionedAdapter(String header) {
		this.header = StringUtils.toUpperCase(header);
	}

	@Override
	protected View getHeaderView(Section section, int position, View convertView, ViewGroup parent) {
		View view;

		// Views that this adapter inflated are tagged with the adapter itself, which marks them as
		// reusable here.
		if (convertView != null && (convertView.getTag() instanceof RankingIsaStatListSectionedAdapter)) {
			view = convertView;
		} else {
			view = inflate(parent, R.layout.list_tournament_stat_section_header);
			headerTextView = (TextView) view.findViewById(R.id.rankingTextView);
			view.setTag(this);
		}

		headerTextView.setText(header);

		return view;
	}

    @Override
    protected int getColumnHeaderResourceId() {
        // Returns -1 instead of a layout resource id.
        return -1;
    }
}
