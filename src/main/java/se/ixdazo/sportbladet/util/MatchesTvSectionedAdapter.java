/*
 * Wraps a single MatchTvListAdapter as one titled section, supplying a header row for each section
 * and a null footer.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import se.ixdazo.sportbladet.R;

public class MatchesTvSectionedAdapter extends SectionedAdapter {

    public MatchesTvSectionedAdapter(String title,MatchTvListAdapter adapter) {
        addSection(title,adapter);
    }

	@Override
	protected View getHeaderView(Section section, int index, View convertView,ViewGroup parent) {
		// A recycled header is returned as is; only a missing one is inflated, and no section data
		// is bound to it here.
		if(convertView == null) {
            convertView = inflate(parent,R.layout.list_match_tv_section_header);
        }
        return convertView;
	}	
	
    private View inflate(ViewGroup parent, int id) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(id, null);
    }

	@Override
	protected View getFooterView(Section section, int index, View convertView, ViewGroup parent) {
	  return null;
	}	
	

}
