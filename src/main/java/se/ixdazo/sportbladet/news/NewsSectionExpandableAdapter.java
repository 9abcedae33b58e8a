/*
 * Shows news sections as an expandable list with on/off toggles and keeps the ids of the selected
 * sections. A group whose getArticleSections has exactly one entry is drawn as a single toggle
 * row. Any other group is a title with an expand or collapse icon whose children, from
 * getAllArticles, are toggle rows with an image. Toggle changes reach selectedSectionsIds through
 * checkboxChanged and updateSectionId, and getSelectedSectionIds hands out a copy. Until setData
 * is called, getGroupCount reports 0 and the other group and child methods cannot be used.
 */
package se.ixdazo.sportbladet.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.ArticleSection;
import se.ixdazo.sportbladet.data.ArticleSectionList;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.SportProperties;

public class NewsSectionExpandableAdapter extends BaseExpandableListAdapter {
    private static final Logger log = Logger.getLogger();

    /**
     * Fallback icon for child rows whose article has no image, loaded once from the sport's
     * default icon resource.
     */
    private final Drawable fotbollImage;
    private final ImageDownloader imageDownloader;
    private final LayoutInflater inflater;
    private ArticleSectionList sectionConfig;
    /**
     * Used as a set: updateSectionId adds an id only when it is absent.
     */
    private ArrayList<Integer> selectedSectionsIds = new ArrayList<>();

    /**
     * Shared by both kinds of toggle row. A child row sets article, a single-toggle group row sets
     * section, and checkboxChanged uses whichever is non-null.
     */
    private static class ViewHolder {
        ArticleInfo article;
        ImageView imageView;
        ArticleSection section;
        TextView textView;
        ToggleButton toggleButton;
    }

    private static class GroupViewHolder {
        TextView title;
        ImageView imageView;
    }

    public NewsSectionExpandableAdapter(Context context, ImageDownloader imageDownLoader, SportProperties sportProperties) {
        imageDownloader = imageDownLoader;
        inflater = LayoutInflater.from(context);
        fotbollImage = context.getResources().getDrawable(sportProperties.getSportDefaultIconResource());
    }

    public void setData(ArticleSectionList sectionConfig) {
        this.sectionConfig = sectionConfig;
        notifyDataSetChanged();
    }

    public void setSelectedSectionsIds(List<Integer> selectedSectionIds) {
        // Copies the given list, so later changes to the caller's list have no effect here; a null
        // list is not accepted by the ArrayList constructor.
        selectedSectionsIds = new ArrayList<>(selectedSectionIds);
    }

    public List<Integer> getSelectedSectionIds() {
        // A copy, so callers cannot change the adapter's selection through it.
        return new ArrayList<>(selectedSectionsIds);
    }

    @Override
    public ArticleInfo getChild(int groupPosition, int childPosition) {
        // Children come from getAllArticles, while the one-item test in isGroupWithOneItem counts
        // getArticleSections instead.
        ArticleSection articleSection = sectionConfig.getAllArticleSections().get(groupPosition);
        return articleSection.getAllArticles().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sectionConfig.getAllArticleSections().get(groupPosition).getAllArticles().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;

        // Any non-null convertView is reused, and its tag is cast to ViewHolder.
        if (itemView == null) {
            itemView = createGroupItemView(parent);
        }

        holder = (ViewHolder) itemView.getTag();
        final ArticleInfo article = getChild(groupPosition, childPosition);
        // Set before setChecked because setChecked fires the change listener when the state flips,
        // and that listener reads holder.article. Because the checked state comes from the list
        // itself, the callback only writes back what the list already holds. For example, if id 7
        // is listed, setChecked(true) leads to an add that is skipped.
        holder.article = article;

        holder.textView.setText(article.getTitle());
        holder.toggleButton.setChecked(isChecked(article.getId()));
        if (article.hasImage()) {
            log.debug("image url = %s", article.getImage().getImageUrl());
            // Only child rows with an image start a download; rows without one get the default
            // icon.
            imageDownloader.downloadImage(ImageDownloader.createUri(article.getImage().getImageUrl()), holder.imageView);
        } else {
            holder.imageView.setImageDrawable(fotbollImage);
        }

        return itemView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sectionConfig.getAllArticleSections().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Returns 0 before setData, so the adapter can be attached to a list with no data yet.
        return sectionConfig == null ? 0 : sectionConfig.getAllArticleSections().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView;
        // The row type is chosen per group on every call, since a group's entry count decides its
        // layout.
        if (isGroupWithOneItem(groupPosition)) {
            itemView = setupGroupWithOneItem(groupPosition, convertView, parent);
        } else {
            itemView = setupGroupWithSeveralItems(groupPosition, convertView, isExpanded);
        }
        return itemView;
    }

    private boolean isGroupWithOneItem(int groupPosition) {
        ArticleSection articleSection = sectionConfig.getAllArticleSections().get(groupPosition);
        return articleSection.getArticleSections().size() == 1;
    }

    private View setupGroupWithOneItem(int groupPosition, View convertView, ViewGroup parent) {
        View view;
        // Reuse requires a matching tag type, ViewHolder here and GroupViewHolder for titled
        // groups, so the two layouts never receive each other's holder.
        if (canReuseGroupViewWithOneItem(convertView)) {
            view = convertView;
        } else {
            view = createGroupWithOneItemView(parent);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        ArticleSection article = sectionConfig.getAllArticleSections().get(groupPosition);
        // Assigned before setChecked for the same reason as in getChildView: the change listener
        // reads holder.section.
        holder.section = article;

        holder.textView.setText(article.getSectionTitle());
        // Uses the first entry of getArticleSections, the same id that checkboxChanged writes for
        // this row type.
        holder.toggleButton.setChecked(isChecked(article.getArticleSections().get(0).getId()));

        return view;
    }

    private boolean isChecked(int currentId) {
        return selectedSectionsIds.contains(currentId);
    }

    private View setupGroupWithSeveralItems(int groupPosition, View convertView, boolean isExpanded) {
        View view;
        if (canReuseGroupViewWithSeveralItems(convertView)) {
            view = convertView;
        } else {
            view = createGroupView();
        }

        GroupViewHolder holder = (GroupViewHolder) view.getTag();

        final ArticleSection articleSection = sectionConfig.getAllArticleSections().get(groupPosition);
        holder.title.setText(articleSection.getSectionTitle());

        // The icon follows the expanded state passed in by the list on each call.
        if (isExpanded) {
            holder.imageView.setImageResource(R.drawable.ic_expanded);
        } else {
            holder.imageView.setImageResource(R.drawable.ic_expand);
        }

        return view;
    }

    private View createGroupView() {
        // Inflated with a null root, unlike the toggle rows, which are inflated against the parent
        // without being attached.
        View view = inflater.inflate(R.layout.list_item_simple, null);
        GroupViewHolder holder = new GroupViewHolder();
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.imageView = (ImageView) view.findViewById(R.id.ImageView);
        view.setTag(holder);
        return view;
    }

    private View createGroupItemView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_togglebutton, parent, false);
        ViewHolder holder = setupViewHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.imageView);
        return view;
    }

    private View createGroupWithOneItemView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_section_selection, parent, false);
        setupViewHolder(view);
        return view;
    }

    private ViewHolder setupViewHolder(final View view) {
        // A click anywhere on the row is forwarded to the toggle's performClick, which flips it
        // and so fires the change listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder tag = (ViewHolder) view.getTag();
                tag.toggleButton.performClick();
            }
        });
        ViewHolder holder = new ViewHolder();
        holder.textView = (TextView) view.findViewById(R.id.title);
        holder.toggleButton = (ToggleButton) view.findViewById(R.id.toggleButton);
        // The button is tagged with its own holder so the listener can find the bound section or
        // article from the button alone.
        holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                ViewHolder holder = (ViewHolder) view.getTag();
                checkboxChanged(holder, isChecked);
            }
        });
        holder.toggleButton.setTag(holder);

        view.setTag(holder);
        return holder;
    }

    private static boolean canReuseGroupViewWithOneItem(View convertView) {
        return convertView != null && convertView.getTag() instanceof ViewHolder;
    }

    private static boolean canReuseGroupViewWithSeveralItems(View convertView) {
        return convertView != null && convertView.getTag() instanceof GroupViewHolder;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A single-toggle group uses the first entry of getArticleSections for its id.
     */
    private void checkboxChanged(ViewHolder holder, boolean checked) {
        // A single-toggle group takes its name and URL from the first entry of getAllArticles, so
        // such a group needs at least one there. Each non-null holder field leads to one update,
        // and the -1 default is never written.
        String sectionURL = "";
        String sectionName = "";
        int id = -1;

        if (holder.section != null) {
            id = holder.section.getArticleSections().get(0).getId();
            sectionName = holder.section.getAllArticles().get(0).getTitle();
            sectionURL = holder.section.getAllArticles().get(0).getSectionUrl();
            updateSectionId(id, sectionName, sectionURL, checked);
        }

        if (holder.article != null) {
            id = holder.article.getId();
            sectionName = holder.article.getTitle();
            sectionURL = holder.article.getSectionUrl();
            updateSectionId(id, sectionName, sectionURL, checked);
        }
    }

    private void updateSectionId(int id, String sectionName, String sectionURL, boolean checked) {
        if (checked) {
            if (!selectedSectionsIds.contains(id)) {
                selectedSectionsIds.add(id);
            }
        } else {
            if (selectedSectionsIds.contains(id)) {
                // Removes by index, found with indexOf, because List.remove(int) on a primitive id
                // would treat the id itself as an index. For example, unchecking 7 in [3, 7] gives
                // index 1 and leaves [3], while remove(7) would throw IndexOutOfBoundsException.
                selectedSectionsIds.remove(selectedSectionsIds.indexOf(id));
            }
        }

    }
}
