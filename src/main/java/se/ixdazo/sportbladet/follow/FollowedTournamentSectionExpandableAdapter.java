/*
 * Expandable list adapter that shows countries as groups and their tournaments as children, with a
 * toggle for each tournament. Selection lives on the FollowedTournament objects themselves: the
 * toggle listener writes into the tournament bound to the row, so getSelectedTournamentIds and
 * getSelectedTeamsIds read state straight from the data given to setData. A constructor flag
 * decides whether a row tap clicks the toggle or goes to the TournamentItemClickListener; in the
 * second mode the toggle is hidden. Group headers show the country name, a flag fetched by that
 * name, and an expand or collapse indicator.
 */
package se.ixdazo.sportbladet.follow;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Country;
import se.ixdazo.sportbladet.data.FollowedTournament;
import se.ixdazo.sportbladet.util.AbSportApplication;
import se.ixdazo.sportbladet.util.ImageDownloader;

public class FollowedTournamentSectionExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Receives taps on tournament rows when the rows have no toggle button.
     */
    public interface TournamentItemClickListener {
        void onTournamentItemClicked(FollowedTournament tournament);
    }

    private static class GroupViewHolder {
        public TextView title;
        public ImageView countryFlagImageView;
        public ImageView indicatorImageView;

    }

    private static class ViewHolder {
        public ToggleButton followedButton;
        public TextView textView;
        /**
         * Tournament the row is bound to. The toggle and row click listeners read it, so it must
         * be set before the toggle state changes.
         */
        FollowedTournament tournament;
    }

    private final LayoutInflater inflater;
    private AbSportApplication application;

    /**
     * Starts as an empty list so the counts and id queries work before setData is called.
     */
    private List<Country> sectionConfig = Collections.emptyList();
    private boolean tournamentItemHasToggleButton;
    /**
     * May be null; in that case taps on rows without a toggle do nothing.
     */
    private TournamentItemClickListener clickListener;

    public FollowedTournamentSectionExpandableAdapter(AbSportApplication application, boolean tournamentItemHasToggleButton, TournamentItemClickListener clickListener) {
        this.application = application;
        this.tournamentItemHasToggleButton = tournamentItemHasToggleButton;
        this.clickListener = clickListener;
        this.inflater = LayoutInflater.from(application.getBaseContext());
    }

    /**
     * Keeps the caller's list by reference, so selection changes made through the toggles are
     * written into its tournaments.
     */
    public void setData(final List<Country> sectionConfig) {
        this.sectionConfig = sectionConfig;
        notifyDataSetChanged();
    }

    /**
     * Walks every country and tournament in order, collecting the ids of selected tournaments; the
     * result is empty when no data has been set.
     */
    public List<Integer> getSelectedTournamentIds() {
        List<Integer> result = new ArrayList<Integer>();
        for (Country country : this.sectionConfig) {
            for (FollowedTournament tournament : country.getTournamentList()) {
                if (tournament.isSelected()) {
                    result.add(tournament.getId());
                }
            }
        }
        return result;
    }
    /**
     * Collects the selected team ids of every tournament, whether or not the tournament itself is
     * selected.
     */
    public List<String> getSelectedTeamsIds() {
        List<String> result = new ArrayList<String>();

            for (Country country : this.sectionConfig) {
            for (FollowedTournament tournament : country.getTournamentList()) {
                result.addAll(tournament.getSelectedTeamIds());

            }
        }
        return result;
    }

    @Override
    public FollowedTournament getChild(int groupPos, int childPos) {
        final Country sectionData = sectionConfig.get(groupPos);
        final List<FollowedTournament> tournamentList = sectionData.getTournamentList();
        final FollowedTournament config = tournamentList.get(childPos);
        return config;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so they are unique only inside one group.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final Country newsSectionConfig = sectionConfig.get(groupPosition);
        final List<FollowedTournament> newsSectionConfigArticleList = newsSectionConfig.getTournamentList();
        return newsSectionConfigArticleList.size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = createGroupItemView(parent);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        final FollowedTournament newsSectionConfig = getChild(groupPosition, childPosition);

        // Bound before setChecked, because setChecked fires the checked-change listener when the
        // value changes, and that listener copies the value into holder.tournament. If the old
        // tournament were still bound, it would get this tournament's state.
        holder.tournament = newsSectionConfig;
        holder.followedButton.setChecked(newsSectionConfig.isSelected());
        holder.textView.setText(newsSectionConfig.getName());


        return view;

    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionConfig.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (sectionConfig == null) ? 0 : sectionConfig.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids come from the hash code of the country name, which hasStableIds promises stay
        // the same; two names with the same hash would share an id.
        return sectionConfig.get(groupPosition).getName().hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;

        // A convert view is reused only when it carries a GroupViewHolder tag.
        if (canReuseGroupViewWithSeveralItems(convertView)) {
            view = convertView;
        } else {
            view = createGroupView();
        }

        GroupViewHolder holder = (GroupViewHolder) view.getTag();
        String name = sectionConfig.get(groupPosition).getName();
        holder.title.setText(name);

        // The flag URL is derived from the country name, the same text shown as the title.
        String flagImageUrl = application.getCountryFlagUrlFromImageName(name);
        application.getImageDownloader().downloadImage(ImageDownloader.createUri(flagImageUrl), holder.countryFlagImageView);
        if(isExpanded){
            holder.indicatorImageView.setImageResource(R.drawable.ic_expanded);
        }else{
            holder.indicatorImageView.setImageResource(R.drawable.ic_expand);
        }

        return view;
    }

    private View createGroupView() {
        View view;
        view = inflater.inflate(R.layout.list_item_tournament_section, null);
        GroupViewHolder viewHolder = new GroupViewHolder();
        viewHolder.countryFlagImageView = (ImageView) view.findViewById(R.id.teamFlagImageView);
        viewHolder.title = (TextView) view.findViewById(R.id.title);
        viewHolder.indicatorImageView = (ImageView)view.findViewById(R.id.imageView);
        view.setTag(viewHolder);

        return view;
    }

    /**
     * Inflated against the parent without attaching to it, so the row keeps its layout parameters.
     */
    private View createGroupItemView(ViewGroup parent) {
        View view;
        view = inflater.inflate(R.layout.list_item_tournament, parent, false);
        ViewHolder holder = setupViewHolder(view);
        holder.textView = (TextView) view.findViewById(R.id.title);
        // In click-through mode the toggle is removed from the layout, and row taps go to the
        // click listener instead.
        if (!tournamentItemHasToggleButton) {
            view.findViewById(R.id.followedToggle).setVisibility(View.GONE);
        }
        return view;
    }

    private ViewHolder setupViewHolder(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // The holder is read from the row's tag at click time, so it reflects whichever
                // tournament the reused row currently shows.
                itemClicked((ViewHolder) view.getTag());
            }
        });
        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.title);
        holder.followedButton = (ToggleButton) view.findViewById(R.id.followedToggle);
        holder.followedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The holder is also tagged on the toggle, so the listener finds it from the
                // button itself.
                ViewHolder holder = (ViewHolder) compoundButton.getTag();
                setTournamentSelection(holder, b);
            }
        });
        holder.followedButton.setTag(holder);
        view.setTag(holder);
        return holder;
    }

    /**
     * With toggles, a row tap acts like a tap on the toggle, which flips the selection through the
     * checked-change listener. Without toggles, the bound tournament is handed to the listener.
     */
    private void itemClicked(ViewHolder viewHolder) {
        if (tournamentItemHasToggleButton) {
            viewHolder.followedButton.performClick();
        } else if (clickListener != null) {
            clickListener.onTournamentItemClicked(viewHolder.tournament);
        }
    }

    private static boolean canReuseGroupViewWithSeveralItems(View existingView) {
        return existingView != null && (existingView.getTag() instanceof GroupViewHolder);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The tournament is null until the row has been bound once, and changes made before then are
     * ignored.
     */
    private void setTournamentSelection(ViewHolder holder, boolean b) {
        if (holder.tournament != null) {
            holder.tournament.setSelected(b);
        }
    }
}
