/*
 * Supplies the section header and footer rows for a sectioned list of match events; the header
 * shows the section's left caption in upper case with a custom font.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;

public class MatchEventsSectionedAdapter extends SectionedAdapter {

	private final static Logger log = Logger.getLogger();

	@Override
	protected View getHeaderView(Section section, int index, View convertView, ViewGroup parent) {
		// The header is inflated anew on every call and ignores convertView; the footer reuses
		// convertView when one is given.
		convertView = inflate(parent, R.layout.list_match_event_section_header);
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		if (textView == null) {
			log.warn("Text view R.id.textView is null");
		} else {
			TextViewHelper.setCustomFont(parent.getContext(), textView);
			textView.setText(StringUtils.toUpperCase(section.leftCaption));
		}
		return convertView;
	}

	@Override
	protected View getFooterView(Section section, int index, View convertView, ViewGroup parent) {
		return convertView == null ? inflate(parent, R.layout.list_section_footer) : convertView;
	}

	private View inflate(ViewGroup parent, int layoutResId) {
		// With a null root, the layout_ attributes on the inflated layout's root are not applied
		// against the parent.
		return LayoutInflater.from(parent.getContext()).inflate(layoutResId, null);
	}
}
