/*
 * Supplies the header and footer rows for a sectioned results table list. A header view is built
 * only when no reusable one with a ViewHolder tag is passed in. At that point the six stat
 * captions are set and styled, the columns listed in `columns` are made visible, and the
 * container's weight sum is changed when only some columns are listed. On every call the header is
 * rebound with the section caption, the divider and the flag image. getSectionPosition finds a
 * section's adapter position by its caption.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.result.ResultTableListAdapter;

public class TableListSectionedAdapter extends SectionedAdapter {

	/**
	 * Fetches flag images for section headers when a section has an imageUri.
	 */
	private ImageDownloader imageDownLoader;
	/**
	 * Stat columns to show in headers; contains() is checked only when a header view is first
	 * built.
	 */
	private List<ResultTableListAdapter.ColumnType> columns;
	private final static int FLAG_IMAGE_WIDTH = 26;
	private final static int FLAG_IMAGE_HEIGHT = FLAG_IMAGE_WIDTH;

	public TableListSectionedAdapter(ImageDownloader imageDownLoader) {
		// Passes every ColumnType, so notAllColumnsVisible() is false and the weight sum is left
		// as the layout declares it.
		this(imageDownLoader, Arrays.asList(ResultTableListAdapter.ColumnType
				.values()));
	}

	public TableListSectionedAdapter(ImageDownloader imageDownLoader,
			List<ResultTableListAdapter.ColumnType> columns) {
		this.imageDownLoader = imageDownLoader;
		this.columns = columns;
	}

	/**
	 * Scans all adapter items in order and returns the position of the first Section whose
	 * leftCaption equals sectionTitle. Non-section rows are skipped.
	 */
	public int getSectionPosition(String sectionTitle) {
		int numSections = getCount();
		for (int i = 0; i < numSections; i++) {
			if (getItem(i) instanceof Section) {
				Section section = (Section) getItem(i);
				// The caption is the receiver of equals, so a null sectionTitle never matches.
				if (section.leftCaption.equals(sectionTitle)) {
					return i;
				}
			}
		}
		// Returned when nothing matches, including when the adapter is empty.
		return -1;
	}

	@Override
	protected View getHeaderView(Section section, int sectionCount,
			View convertView, ViewGroup parent) {
		// A recycled view is reused only if it already carries a header ViewHolder; any other view
		// gets a fresh inflation and setup.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflate(parent, R.layout.list_result_section_header_table);

			ViewHolder viewHolder = new ViewHolder();
			LinearLayout resultContainer = (LinearLayout) convertView.findViewById(R.id.resultContainer);
			viewHolder.divider = convertView.findViewById(R.id.tableDivider);
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.countryFlagImageView);
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.textView);
			TextViewHelper.setCustomFont(parent.getContext(), viewHolder.textView);

			List<TextView> textViews = new ArrayList<TextView>();
			addHeaderItem(textViews, convertView, R.id.gamesPlayed, R.string.result_games_played);
			addHeaderItem(textViews, convertView, R.id.gamesWon, R.string.result_games_won);
			addHeaderItem(textViews, convertView, R.id.gamesDraw, R.string.result_games_draw);
			addHeaderItem(textViews, convertView, R.id.gamesLost, R.string.result_games_lost);
			addHeaderItem(textViews, convertView, R.id.goalScore, R.string.result_goal_score);
			addHeaderItem(textViews, convertView, R.id.points, R.string.result_points);

			// The same style is applied to all six captions, whether or not the column is later
			// made visible.
			for (TextView textView : textViews) {
				textView.setTextAppearance(convertView.getContext(),
						R.style.ListResultTableSection);
			}

			// Columns not in the list are not touched here, so they keep the visibility the layout
			// gives them.
			if (columns.contains(ResultTableListAdapter.ColumnType.PLAYED)) {
				setColumnVisible(viewHolder,
						convertView.findViewById(R.id.gamesPlayed));
			}
			if (columns.contains(ResultTableListAdapter.ColumnType.WON)) {
				setColumnVisible(viewHolder,
						convertView.findViewById(R.id.gamesWon));
			}
			if (columns.contains(ResultTableListAdapter.ColumnType.DRAW)) {
				setColumnVisible(viewHolder,
						convertView.findViewById(R.id.gamesDraw));
			}
			if (columns.contains(ResultTableListAdapter.ColumnType.LOST)) {
				setColumnVisible(viewHolder,
						convertView.findViewById(R.id.gamesLost));
			}

			if (columns.contains(ResultTableListAdapter.ColumnType.GOALSCORE)) {
				setColumnVisible(viewHolder,
						convertView.findViewById(R.id.goalScore));
			}
			if (columns.contains(ResultTableListAdapter.ColumnType.POINTS)) {
				setColumnVisible(viewHolder,
						convertView.findViewById(R.id.points));
			}
			// For example, with four of six columns listed, the container's weight sum becomes 50.
			if (notAllColumnsVisible()) {
				resultContainer.setWeightSum(50);
			}
			// The tag marks the view as a fully set-up header, so the check above reuses it next
			// time.
			convertView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.textView.setText(section.leftCaption);
		// The divider is hidden only when sectionCount is 0 and shown for every other value.
		viewHolder.divider.setVisibility(sectionCount == 0 ? View.GONE
				: View.VISIBLE);
		setFlagImage(section, viewHolder);
		return convertView;
	}

	private void setColumnVisible(ViewHolder holder, View tableColumnView) {
		tableColumnView.setVisibility(View.VISIBLE);
	}

	private boolean notAllColumnsVisible() {
		return columns.size() < ResultTableListAdapter.ColumnType.values().length;
	}

	private void addHeaderItem(List<TextView> textViews, View convertView, int rid, int sid) {
		TextView textView = (TextView)convertView.findViewById(rid);
		textView.setText(sid);
		textViews.add(textView);
	}

	@Override
	protected View getFooterView(Section section, int sectionCount,
			View convertView, ViewGroup parent) {
		// A footer has no per-section data, so any convertView is returned unchanged.
		if (convertView == null) {
			convertView = inflate(parent, R.layout.list_section_footer);
		}
		return convertView;
	}

	private void setFlagImage(Section section, ViewHolder viewHolder) {
		// A null imageUri hides the flag; otherwise the image is requested at 26 by 26 into the
		// holder's view.
		if (section.imageUri == null) {
			viewHolder.imageView.setVisibility(View.GONE);
		} else {
			imageDownLoader.downloadImage(section.imageUri, -1,
					viewHolder.imageView, FLAG_IMAGE_WIDTH, FLAG_IMAGE_HEIGHT);
		}
	}

	private View inflate(ViewGroup parent, int resId) {
		// Inflates with no root view, so the new view is not attached to parent.
		return LayoutInflater.from(parent.getContext()).inflate(resId, null);
	}

	/**
	 * Cached in the header view's tag so rebinding avoids findViewById.
	 */
	private static class ViewHolder {
		TextView textView;
		ImageView imageView;
		View divider;
	}
}
