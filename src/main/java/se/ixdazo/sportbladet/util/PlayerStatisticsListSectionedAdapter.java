/*
 * Supplies the header and footer views of a sectioned list of player statistics. Headers show the
 * section's left caption in upper case with the custom font, and footers are a plain layout.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;

public class PlayerStatisticsListSectionedAdapter extends SectionedAdapter{

    private static final Logger log = Logger.getLogger();

    @Override
    protected View getHeaderView(Section section, int position, View convertView, ViewGroup parent) {
        // The recycled view is ignored, so every header call inflates a new view.
        View view = inflate(parent, R.layout.list_player_statistics_section_header);
        TextView textView = (TextView) view.findViewById(R.id.textView);

        // A layout without that text view is only logged, and the header is returned without text.
        if (textView == null) {
            log.warn("Text view R.id.textView is null");
        } else {
            TextViewHelper.setCustomFont(parent.getContext(), textView);
            textView.setText(StringUtils.toUpperCase(section.leftCaption));
        }

        return view;
    }

    @Override
    protected View getFooterView(Section section, int position, View convertView, ViewGroup parent) {
        // Footers carry no data, so any recycled view is returned as it is.
        if (convertView == null) {
            convertView = inflate(parent, R.layout.list_section_footer);
        }

        return convertView;
    }

    private View inflate(ViewGroup parent, int resourceId) {
        return LayoutInflater.from(parent.getContext()).inflate(resourceId, null);
    }
}
