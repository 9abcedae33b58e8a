/*
 * Backs an expandable side menu where each group row is a SideMenuItem from menuItems and each
 * child row comes from that item's children. Clicks on a group's menu button or toggle area, and
 * on a child row, go through a per-row ViewHolder refreshed with current positions on every bind,
 * then on to the MenuButtonListener. The expand toggle sits left or right depending on
 * indicatorResourceId, and with the right-hand toggle a group button on a group with children
 * expands or collapses it instead of notifying the listener.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;

public class NavigationDrawerExpandableAdapter extends BaseExpandableListAdapter {

    private static final Logger log = Logger.getLogger();

    /**
     * Two callbacks: one for a child row with its group and child positions, one for a group row
     * with its group position only.
     */
    public interface MenuButtonListener {
        void onMenuButtonPressed(int groupPosition, int childPosition);

        void onMenuButtonPressed(int groupPosition);
    }

    /**
     * Carries the positions and views for one row; click listeners read it from the clicked view's
     * tag, so it must be updated on each bind before the row is shown.
     */
    private static class ViewHolder {
        View bannerIndicator;
        ToggleButton toggleButton;
        ToggleButton leftToggleButton;
        ToggleButton rightToggleButton;
        int groupPosition, childPosition;
    }

    private MenuButtonListener listener;
    private List<SideMenuItem> menuItems;
    private ExpandableListView listView;
    private int indicatorResourceId;
    private LayoutInflater inflater;

    public NavigationDrawerExpandableAdapter(ExpandableListView listView, List<SideMenuItem> menuItems, int indicatorResourceId,
                                             MenuButtonListener listener) {
        this.menuItems = menuItems;
        this.listView = listView;
        this.indicatorResourceId = indicatorResourceId;
        this.listener = listener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        if (convertView == null) {
            convertView = inflate(parent, R.layout.sidemenu_row_item);
            View menuButton = convertView.findViewById(R.id.menuButton);
            // The holder lives on the menu button, not on the row, because the click listener
            // reads it from the clicked view.
            menuButton.setTag(new ViewHolder());

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    childButtonPressed(h);
                }
            });

        }

        View menuButton = convertView.findViewById(R.id.menuButton);
        TextView buttonTitle = (TextView) convertView.findViewById(R.id.title);
        TextView buttonSubTitle = (TextView) convertView.findViewById(R.id.subTitle);

        // Positions are written on every bind so a recycled row reports the item it currently
        // shows, not the one it was created for.
        ViewHolder h = (ViewHolder) menuButton.getTag();
        h.groupPosition = groupPosition;
        h.childPosition = childPosition;

        SideMenuItem childMenu = getChild(groupPosition, childPosition);

        View leftIndicatorView = convertView.findViewById(R.id.sidemenu_indicator);
        boolean selected = childMenu.getSelected();
        leftIndicatorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        buttonTitle.setText(childMenu.getTitle());
        buttonSubTitle.setVisibility(childMenu.hasSubTitle() ? View.VISIBLE : View.GONE);

        // Text is set only when a subtitle exists; otherwise any recycled text stays but the view
        // is hidden.
        if(childMenu.hasSubTitle()) {
            buttonSubTitle.setText(childMenu.getSubTitle());
        }

        return convertView;
    }

    private void childButtonPressed(ViewHolder h) {
        if (listener != null) {
            listener.onMenuButtonPressed(h.groupPosition, h.childPosition);
        }
    }

    private void groupToggleViewPressed(ViewHolder h) {
        // Relies on h.toggleButton having been set by getGroupView; the click runs the toggle's
        // own listener, which expands or collapses the group.
        h.toggleButton.performClick();
    }

    /**
     * With children and a right-hand toggle, for example a group with three children, the press
     * becomes a toggle click and the listener is not called; a childless group, or any group with
     * the left toggle, notifies the listener.
     */
    private void groupButtonPressed(ViewHolder h) {
        if (getChildrenCount(h.groupPosition) > 0) {
            if (indicatorResourceId == R.id.rightToggleButton) {
                h.toggleButton.performClick();
                return;
            }
        }
        if (listener != null) {
            listener.onMenuButtonPressed(h.groupPosition);
        }
    }

    private View inflate(ViewGroup parent, int id) {
        // The inflater is fetched once from the first parent's context and reused for later rows.
        if (inflater == null) {
            inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return inflater.inflate(id, null);
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflate(parent, R.layout.sidemenu_group_item);

            Button menuButton = (Button) convertView.findViewById(R.id.menuButton);
            // One holder is shared by the menu button, the toggle target and the row itself, so
            // all three handlers see the same positions.
            ViewHolder h = new ViewHolder();
            menuButton.setTag(h);

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    groupButtonPressed(h);
                }
            });

            View toggleViewTarget = convertView.findViewById(R.id.toggleView);
            toggleViewTarget.setTag(h);
            toggleViewTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder h = (ViewHolder) v.getTag();
                    groupToggleViewPressed(h);
                }
            });

            h.bannerIndicator = convertView.findViewById(R.id.bannerIndicator);

            h.leftToggleButton = (ToggleButton) convertView.findViewById(R.id.leftToggleButton);
            h.rightToggleButton = (ToggleButton) convertView.findViewById(R.id.rightToggleButton);

            convertView.setTag(h);
        }


        ViewHolder h = (ViewHolder) convertView.getTag();

        View leftIndicatorView = convertView.findViewById(R.id.sidemenu_indicator);

        ToggleButton toggleButton;

        // The unused toggle is hidden; the chosen one is stored in the holder further down.
        if (indicatorResourceId == R.id.rightToggleButton) {
            toggleButton = h.rightToggleButton;
            h.leftToggleButton.setVisibility(View.GONE);
        } else {
            toggleButton = h.leftToggleButton;
            h.rightToggleButton.setVisibility(View.GONE);
        }

        // Groups without children show no toggle; otherwise its checked state mirrors whether the
        // group is expanded.
        if (getChildrenCount(groupPosition) == 0) {
            toggleButton.setVisibility(View.GONE);
        } else {
            toggleButton.setVisibility(View.VISIBLE);
            toggleButton.setChecked(isExpanded);
        }

        // Set on every bind, not only on creation, because it captures this bind's isExpanded and
        // groupPosition.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isExpanded) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }
            }
        });

        SideMenuItem sideMenuItem = menuItems.get(groupPosition);
        boolean selected = sideMenuItem.getSelected();
        leftIndicatorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        // Banner rows take a background from the item's banner resource id; other rows hide the
        // banner view entirely.
        if (sideMenuItem.shouldShowBannerIndicator()) {
            int id = sideMenuItem.getBannerResourceId();
            h.bannerIndicator.setBackgroundResource(id);
            h.bannerIndicator.setVisibility(View.VISIBLE);
            log.debug("Enabling banner for %s, id = %d", sideMenuItem, id);
        } else {
            h.bannerIndicator.setVisibility(View.GONE);
            log.debug("Disabling banner for %s", sideMenuItem);
        }

        Button menuButton = (Button) convertView.findViewById(R.id.menuButton);
        // Stored here so the toggle-area and group-button handlers click the toggle chosen for
        // this bind.
        h.toggleButton = toggleButton;
        h.groupPosition = groupPosition;
        menuButton.setText(sideMenuItem.getTitle());
        menuButton.setCompoundDrawablesWithIntrinsicBounds(sideMenuItem.getMenuIconResourceId(), 0, 0, 0);
        return convertView;
    }

    @Override
    public SideMenuItem getChild(int groupPosition, int childPosition) {
        return menuItems.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return menuItems.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return menuItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
