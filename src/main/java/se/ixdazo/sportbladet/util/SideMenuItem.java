/*
 * Models one entry in a side menu: a title, an optional subtitle, an action to run, child entries,
 * a selection state, and resource ids for an icon and a banner. A resource id of zero means none,
 * which the shouldShow methods test with a greater-than-zero check. The banner has two ids, and
 * the new-indicator flag decides which one is reported, so callers should read getBannerResourceId
 * rather than pick an id themselves.
 */
package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.StringUtils;

public class SideMenuItem {

    private int menuIconResourceId;
    private int bannerResourceId;
    private int newBannerResourceId;
    private String title;
    private Runnable actionCommand;
    private List<SideMenuItem> children;
    private boolean selected;
    private boolean showNewIndicator;
    private String subTitle;

    /**
     * The three shorter constructors each give the item its own modifiable ArrayList of children,
     * copying any list passed in.
     */
    public SideMenuItem(String title, Runnable actionCommand) {
        this(title, Collections.<SideMenuItem>emptyList(), actionCommand);
    }

    public SideMenuItem(String title, String subTitle, Runnable actionCommand) {
        this(title, subTitle, new ArrayList<SideMenuItem>(), actionCommand);
    }

    public SideMenuItem(String title, List<SideMenuItem> children, Runnable actionCommand) {
        this(title, null, new ArrayList<SideMenuItem>(children), actionCommand);
    }

    /**
     * Stores the given children list itself, so addChildren changes the caller's list.
     */
    public SideMenuItem(String title, String subTitle, List<SideMenuItem> children, Runnable actionCommand) {
        this.title = title;
        this.subTitle = subTitle;
        this.actionCommand = actionCommand;
        this.children = children;
    }

    public void showNewIndicator() {
        showNewIndicator = true;
    }

    public void hideNewIndicator() {
        showNewIndicator = false;
    }

    public boolean shouldShowNewIndicator() {
        return showNewIndicator;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setBannerResourceId(int bannerResourceId) {
        this.bannerResourceId = bannerResourceId;
    }

    /**
     * Id used for the banner while the new indicator is shown.
     */
    public void setNewIdicatorResourceId(int newBannerResourceId) {
        this.newBannerResourceId = newBannerResourceId;
    }

    public List<SideMenuItem> getChildren() {
        return children;
    }

    public void addChildren(List<SideMenuItem> children) {
        this.children.addAll(children);
    }

    /**
     * Clears only the plain banner; the new-indicator banner still shows while the flag is set.
     */
    public void clearBannerIndicator() {
        setBannerResourceId(0);
    }

    /**
     * True whenever the new indicator is on, even if its resource id is zero; otherwise true only
     * for a positive plain banner id.
     */
    public boolean shouldShowBannerIndicator() {
        return shouldShowNewIndicator() || getBannerResourceId() > 0;
    }

    /**
     * Example: with banner 5 and new banner 9, this returns 9 while the indicator is shown and 5
     * after hideNewIndicator.
     */
    public int getBannerResourceId() {
        return shouldShowNewIndicator() ? newBannerResourceId : bannerResourceId;
    }

    public void clearMenuIcon() {
        setMenuIconResourceId(0);
    }

    public void setMenuIconResourceId(int menuIconResourceId) {
        this.menuIconResourceId = menuIconResourceId;
    }

    public boolean shouldShowMenuIcon() {
        return getMenuIconResourceId() > 0;
    }

    public int getMenuIconResourceId() {
        return menuIconResourceId;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasSubTitle() {
        return StringUtils.isNotEmpty(getSubTitle());
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Runnable getActionCommand() {
        return actionCommand;
    }

    public String toString() {
        return getTitle();
    }

}
