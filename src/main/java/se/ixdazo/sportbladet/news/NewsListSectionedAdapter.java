/*
 * Supplies section header and footer rows for SectionedAdapter. Each header shows its section's
 * left caption in upper case with the custom font. Headers are inflated fresh on every call and
 * ignore convertView, while footers reuse any non-null convertView.
 */
package se.ixdazo.sportbladet.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.util.SectionedAdapter;
import se.ixdazo.sportbladet.util.TextViewHelper;

public class NewsListSectionedAdapter extends SectionedAdapter {
	private static final Logger log = Logger.getLogger();
	private LayoutInflater inflater;

    public NewsListSectionedAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	protected View getHeaderView(Section section, int index, View convertView, ViewGroup parent) {
		View item = inflate(R.layout.list_section_header);
		TextView title = (TextView)item.findViewById(R.id.textView);
		// A missing title view is logged and the header is still returned, without text.
		if (title == null) {
			log.warn("Text view R.id.textView is null");
		}
		else {
			TextViewHelper.setCustomFont(parent.getContext(), title);
			title.setText(StringUtils.toUpperCase(section.leftCaption));
		}
		
		if(index > 0){
            int padding = item.getPaddingTop();
            item.setPadding(padding,0,padding,0);
        }
		return item;
	}

	/**
	 * Walks the view tree depth-first and logs each child's index, id and view, adding four spaces
	 * of indent per level.
	 */
	private void debugShowHierarchy(View view, String prefix) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int n = group.getChildCount();
			for (int i = 0; i < n; ++i) {
				View child = group.getChildAt(i);
				log.debug("%schild(%d), id = %d = %s", prefix, i, child.getId(), child);
				debugShowHierarchy(child, prefix + "    ");
			}
		}
	}
	
	@Override
	protected View getFooterView(Section section, int index, View convertView, ViewGroup parent) {
		View item = convertView != null ? convertView : inflate(R.layout.list_section_footer);
		return item;
	}

	private View inflate(int layoutId) {
		return inflater.inflate(layoutId, null);
	}

}
