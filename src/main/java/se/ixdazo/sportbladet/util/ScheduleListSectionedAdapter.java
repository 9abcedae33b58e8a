/*
 * Supplies section headers and footers for a schedule list, and finds the adapter position of the
 * section whose left caption matches a date. Headers show a left caption, a right caption and an
 * optional image, and hide any part that has nothing to show, so a recycled header never keeps
 * stale content.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;

public class ScheduleListSectionedAdapter extends SectionedAdapter {

    public int getSectionPosition(String date){
        // Scans every adapter position in order and returns the first header whose left caption
        // equals the date exactly, or -1 when none does.
        for(int i=0; i < getCount();i++) {
            if(getItem(i) instanceof Section && ((Section)getItem(i)).leftCaption.equals(date)){
                return i;
            }
        }
        return -1;
    }

	@Override
	protected View getHeaderView(Section section, int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView != null && (convertView.getTag() instanceof ViewHolder)) {
			view = convertView;
		} else {
			view = inflate(parent, R.layout.list_match_section_header_schedule);

			ViewHolder holder = new ViewHolder();
			holder.leftTextView = (TextView) view.findViewById(R.id.leftTextView);
			holder.rightTextView = (TextView) view.findViewById(R.id.rightTextView);
			holder.imageView = (ImageView) view.findViewById(R.id.countryFlagImage);

			// The custom font is applied only when a header is first created; reused headers keep
			// it.
			TextViewHelper.setCustomFont(parent.getContext(), holder.leftTextView);
			view.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		setupText(holder.leftTextView, section.leftCaption);
		setupText(holder.rightTextView, section.rightCaption);

		// Visibility is set in both branches because the header view may be a reused one.
		if (section.imageBitmap == null) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setImageBitmap(section.imageBitmap);
		}

		return view;
	}

	private void setupText(TextView textView, String message) {
		// Captions that StringUtils.isEmpty reports as empty are hidden rather than shown blank.
		if (StringUtils.isEmpty(message)) {
			textView.setVisibility(View.GONE);
			return;
		}

		textView.setVisibility(View.VISIBLE);
		textView.setText(message);
	}

	@Override
	protected View getFooterView(Section section, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflate(parent, R.layout.list_section_footer);
		}

		return convertView;
	}

	private View inflate(ViewGroup parent, int resourceId) {
		return LayoutInflater.from(parent.getContext()).inflate(resourceId, null);
	}

	private static class ViewHolder {
		TextView leftTextView;
		TextView rightTextView;
		ImageView imageView;
	}
}
