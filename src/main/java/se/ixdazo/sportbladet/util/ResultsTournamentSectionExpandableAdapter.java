/*
 * Feeds an expandable list in which each group is a country and each child is one of its followed
 * tournaments. The group at position 0 is treated as the followed-tournaments group, and its
 * header shows no flag. Group and child views are inflated once with a holder in their tag and are
 * rebound when reused. Tapping a child row reports the tournament bound to it to the
 * ItemSelectedListener, and setData swaps the whole list and refreshes the view.
 */
package se.ixdazo.sportbladet.util;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Country;
import se.ixdazo.sportbladet.data.FollowedTournament;

public class ResultsTournamentSectionExpandableAdapter extends BaseExpandableListAdapter {

	private static final Logger log = Logger.getLogger();

	/**
	 * Supplies the flag image URLs and the image downloader used for flags.
	 */
	private AbSportApplication application;

	private final LayoutInflater inflater;

	/**
	 * Null until setData is called. Only getGroupCount guards against null, so the other lookups
	 * assume data has been set.
	 */
	private List<Country> sectionConfig;

	private ItemSelectedListener listener;

	/**
	 * Text colour for inactive or placeholder rows in the followed group, resolved once from
	 * resources.
	 */
	private int inactiveColor;

	public ResultsTournamentSectionExpandableAdapter(AbSportApplication application, ItemSelectedListener listener) {
		this.application = application;
		this.listener = listener;
		inflater = LayoutInflater.from(application.getBaseContext());
		inactiveColor = application.getResources().getColor(R.color.match_inactive_team_color);
	}

	public void setData(List<Country> sectionConfig) {
		this.sectionConfig = sectionConfig;
		notifyDataSetChanged();
	}

	@Override
	public FollowedTournament getChild(int groupPosition, int childPosition) {
		return sectionConfig.get(groupPosition).getTournamentList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group, so the same id repeats across groups.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return sectionConfig.get(groupPosition).getTournamentList().size();
	}

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        // A recycled child view is reused without checking its tag, which relies on every child
        // view coming from createGroupItemView.
        if (convertView == null) {
            view = createGroupItemView(parent);
        } else {
            view = convertView;
        }
        viewHolder = (ViewHolder) view.getTag();

        log.debug("group = %d, child = %d", groupPosition, childPosition);
        FollowedTournament tournament = getChild(groupPosition, childPosition);

        // In the followed group, an id of -1 marks an inactive tournament and 0 the add-tournament
        // row; both get the inactive colour and no flag download. Active ones show their flag.
        viewHolder.textView.setTextColor(viewHolder.defaultTextColors);
        // The colour was reset just above because a recycled row may still carry the inactive
        // colour from a previous bind.
        if (isFollowedTournament(groupPosition)) {
            if (tournament.getId() <= 0) { // inactive tournament
                viewHolder.textView.setTextColor(inactiveColor);
                viewHolder.countryFlagImageView.setVisibility(View.GONE);
            } else {
                String url = application.getCountryFlagUrlFromImageName(tournament.getCountry());
                application.getImageDownloader().downloadImage(ImageDownloader.createUri(url), viewHolder.countryFlagImageView);
                viewHolder.countryFlagImageView.setVisibility(View.VISIBLE);
            }
        } else {
            // Outside the followed group the group header already shows the country flag, so child
            // rows hide their own.
            viewHolder.countryFlagImageView.setVisibility(View.GONE);
        }

        // Storing the tournament in the holder lets the click listener report whichever tournament
        // the row shows at the moment of the click.
        viewHolder.tournament = tournament;
        viewHolder.textView.setText(tournament.getName());

        return view;
    }

	private boolean isFollowedTournament(int groupPosition) {
		// Only the first group counts as the followed group.
		return groupPosition == 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return sectionConfig.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return sectionConfig == null ? 0 : sectionConfig.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the hash of the group name, so it follows the country rather than its
		// position.
		return sectionConfig.get(groupPosition).getName().hashCode();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view;
		GroupViewHolder holder;

		// A recycled view is reused only when it holds a GroupViewHolder; anything else gets a new
		// group view.
		if (canReuseGroupViewWithSeveralItems(convertView)) {
			view = convertView;
		} else {
			view = createGroupView();
		}

		holder = (GroupViewHolder) view.getTag();

		String title = sectionConfig.get(groupPosition).getName();
		holder.title.setText(title);

		if (isFollowedTournament(groupPosition)) {
			holder.countryFlagImageView.setVisibility(View.GONE);
		} else {
			// The group title is the country name and is also used to find the flag image, which
			// shows a placeholder until it has loaded.
			URI url = application.getCountryFlagUriFromImageName(title);
			application.getImageDownloader().downloadImage(url, R.drawable.list_image_preload, holder.countryFlagImageView, holder.countryFlagImageView.getMeasuredWidth(), holder.countryFlagImageView.getMeasuredHeight());
		}

        int resourceId = isExpanded ? R.drawable.ic_expanded : R.drawable.ic_expand;
        holder.indicatorImageView.setImageResource(resourceId);

        return view;
	}

	private View createGroupView() {
		View view;
		GroupViewHolder holder;
		view = inflater.inflate(R.layout.list_item_tournament_section, null);

		holder = new GroupViewHolder();

		holder.countryFlagImageView = (ImageView) view.findViewById(R.id.teamFlagImageView);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.indicatorImageView = (ImageView) view.findViewById(R.id.imageView);

		view.setTag(holder);
		return view;
	}

	private View createGroupItemView(ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Inflating against the parent without attaching it keeps the layout parameters declared
		// on the row's root.
		view = inflater.inflate(R.layout.list_item_tournament_result, parent, false);
		holder = setupViewHolder(view);
		holder.textView = (TextView) view.findViewById(R.id.title);
		// Saves the layout's original text colours so getChildView can restore them when the row
		// is reused.
		holder.defaultTextColors = holder.textView.getTextColors();
		holder.countryFlagImageView = (ImageView) view.findViewById(R.id.teamFlagImageView);
		return view;
	}

	private ViewHolder setupViewHolder(final View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The holder is read from the tag when the click happens, not when the listener is
				// created.
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				tournamentSelected(viewHolder.tournament);
			}
		});

		ViewHolder holder = new ViewHolder();

		holder.textView = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);

		return holder;
	}

	private void tournamentSelected(FollowedTournament tournament) {
		if (listener != null) {
			listener.tournamentSelected(tournament);
		}
	}

	private static boolean canReuseGroupViewWithSeveralItems(View view) {
		return view != null && view.getTag() instanceof GroupViewHolder;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	private static class ViewHolder {
		ImageView countryFlagImageView;
		TextView textView;
		ColorStateList defaultTextColors;
		FollowedTournament tournament;
	}

	private static class GroupViewHolder {
		ImageView countryFlagImageView;
		TextView title;
		ImageView indicatorImageView;
	}

	public interface ItemSelectedListener {
		void tournamentSelected(FollowedTournament tournament);
	}
}
