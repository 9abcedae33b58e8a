/*
 * Expandable list adapter over FollowedCountry groups, where each group's children are
 * TitleAndImageUrlItem entries. setData replaces the list and notifies the view; until it is
 * called, getGroupCount reports 0. Group position 0 is handled differently: its group row hides
 * the flag, and its children show an image from their own URL. Every other group row shows a
 * country flag looked up by group name, and its children hide the image. Each child row has a
 * click listener that reads the bound item from the row's tag and passes it to the listener.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.FollowedCountry;

public class TeamsTournamentSectionExpandableAdapter extends BaseExpandableListAdapter {

	private final static int COUNTRY_FLAG_WIDTH = 32;
	private final static int COUNTRY_FLAG_HEIGHT = COUNTRY_FLAG_WIDTH;
	private static final Logger log = Logger.getLogger();
	private final LayoutInflater inflater;
	private AbSportApplication application;
	private List<FollowedCountry> sectionConfig;
	private ItemSelectedListener listener;

	public interface ItemSelectedListener {
		void itemSelected(TitleAndImageUrlItem item);
	}

	public TeamsTournamentSectionExpandableAdapter(AbSportApplication application, ItemSelectedListener listener)
	{
		super();
		this.application = application;
		this.listener = listener;
		// The inflater is created once from the application's base context and used for both row
		// kinds.
		this.inflater = LayoutInflater.from(application.getBaseContext());
	}

	public void setData(final List<FollowedCountry> sectionConfig)
	{
		this.sectionConfig = sectionConfig;
		notifyDataSetChanged();
	}

	@Override
	public TitleAndImageUrlItem getChild(final int groupPos, final int childPos)
	{
		// This and the other position lookups index sectionConfig directly, so they need setData
		// to have been called with a non-null list.
		return sectionConfig.get(groupPos).getCountryItemList().get(childPos);
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// Only the child position is used, so children at the same index in different groups share
		// an id.
		return childPosition;
	}

	@Override
	public int getChildrenCount(final int groupPosition)
	{
		return sectionConfig.get(groupPosition).getCountryItemList().size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean lastChild, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			// Newly created rows carry a ViewHolder tag and a click listener. A passed-in
			// convertView is used as it is.
			convertView = createGroupItemView(parent);
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();
		log.debug("group = %d, child = %d",
				Integer.valueOf(groupPosition),
				Integer.valueOf(childPosition));

		final TitleAndImageUrlItem teamDetail = getChild(groupPosition, childPosition);
		// An image is shown only for a group 0 child with a non-empty URL. Every other case hides
		// the image view, which also clears any image state left over from a recycled row.
		if (isFollowedTournament(groupPosition) && StringUtils.isNotEmpty(teamDetail.getUrlString()))
		{
			final String url = teamDetail.getUrlString();
			if (StringUtils.isNotEmpty(url))
			{
				final URI imageUri = ImageDownloader.createUri(url);
				application.getImageDownloader().downloadImage(imageUri, holder.countryFlagImageView);
				holder.countryFlagImageView.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			holder.countryFlagImageView.setVisibility(View.GONE);
		}

		// Stored so that a click reports the item bound now, not the one bound when the row was
		// created.
		holder.item = teamDetail;
		holder.textView.setText(teamDetail.getTitleString());

		return convertView;
	}

	private boolean isFollowedTournament(final int groupPosition) {
		// Group position 0 is treated as the followed-tournament group.
		return groupPosition == 0;
	}

	@Override
	public Object getGroup(final int groupPosition)
	{
		return sectionConfig.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		// A null list counts as zero groups, so the list can be shown before setData.
		return sectionConfig == null ? 0 : sectionConfig.size();
	}

	@Override
	public long getGroupId(final int groupPosition)
	{
		// The id comes from the group name, so groups with equal names get equal ids, which
		// hasStableIds promises stay the same.
		return sectionConfig.get(groupPosition).getName().hashCode();
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent)
	{
		// A group view is reused only if its tag is a GroupViewHolder; anything else is replaced.
		if (!canReuseGroupViewWithSeveralItems(convertView))
		{
			convertView = createGroupView();
		}

		final GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		final String textTitle = sectionConfig.get(groupPosition).getName();
		holder.title.setText(textTitle);

		if (isFollowedTournament(groupPosition))
		{
			holder.countryFlagImageView.setVisibility(View.GONE);
		}
		else
		{
			// The flag URI is looked up by the group title. The preload drawable is shown while a
			// 32 by 32 image is fetched.
			final URI uriFlag = application.getCountryFlagUriFromImageName(textTitle);
			application.getImageDownloader()
					.downloadImage(uriFlag, R.drawable.list_image_preload, holder.countryFlagImageView,
									COUNTRY_FLAG_WIDTH, COUNTRY_FLAG_HEIGHT);
		}

		// The indicator image follows the expanded state and is set on every bind because views
		// are recycled.
		final int imageId = isExpanded ? R.drawable.ic_expanded : R.drawable.ic_expand;
		holder.indicatorImageView.setImageResource(imageId);
		return convertView;
	}

	private View createGroupView()
	{
		final View convertView = inflater.inflate(R.layout.list_item_tournament_section, null);
		final GroupViewHolder holder = new GroupViewHolder();
		holder.countryFlagImageView = (ImageView) convertView.findViewById(R.id.teamFlagImageView);
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.indicatorImageView = (ImageView) convertView.findViewById(R.id.imageView);
		convertView.setTag(holder);
		return convertView;
	}

	private View createGroupItemView(final ViewGroup parent)
	{
		// Inflated against parent without attaching, unlike group rows, which use no root.
		final View convertView = inflater.inflate(R.layout.list_item_tournament_result, parent, false);
		final ViewHolder holder = setupViewHolder(convertView);
		holder.textView = (TextView) convertView.findViewById(R.id.title);
		holder.countryFlagImageView = (ImageView) convertView.findViewById(R.id.teamFlagImageView);
		return convertView;
	}

	private ViewHolder setupViewHolder(final View parent)
	{
		// The holder is read from the clicked view's tag when the click happens, so it reflects
		// the latest bind.
		parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final ViewHolder holder = (ViewHolder) view.getTag();
				itemSelected(holder);
			}
		});

		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.textView = (TextView) parent.findViewById(R.id.title);
		parent.setTag(viewHolder);
		return viewHolder;
	}

	private void itemSelected(final ViewHolder holder) {
		// With no listener, clicks are ignored.
		if (listener != null) {
			listener.itemSelected(holder.item);
		}
	}

	private static boolean canReuseGroupViewWithSeveralItems(final View convertView)
	{
		return convertView != null && convertView.getTag() instanceof GroupViewHolder;
	}

	@Override
	public boolean isChildSelectable(final int groupPosition, final int childPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	private static class ViewHolder
	{
		TextView textView;
		ImageView countryFlagImageView;
		TitleAndImageUrlItem item;
	}

	private static class GroupViewHolder
	{
		TextView title;
		ImageView countryFlagImageView;
		ImageView indicatorImageView;
	}

}
