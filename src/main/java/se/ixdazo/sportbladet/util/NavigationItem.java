/*
 * Describes one navigation target: the fragment to show with its code, the action bar title or
 * list of titles with a selected index, whether it is added on top of the back stack, drawer,
 * dialog and options flags, and enter and exit animation resources. The mode flags can only be
 * switched on, and setIsDialog also turns on no-drawers mode.
 */
package se.ixdazo.sportbladet.util;

import java.util.Arrays;
import java.util.List;

import se.ixdazo.sportbladet.SportBaseFragment;

public class NavigationItem {

    /**
     * Minimal TitleAndImageUrlItem; the single-argument constructor leaves the URL null.
     */
    public static class TitleItem implements TitleAndImageUrlItem {
        private String title;
        private String url;

        public TitleItem(String titleString ) {
            this(titleString,null);
        }

        public TitleItem(String titleString, String urlString) {
            this.title = titleString;
            this.url = urlString;
        }

        @Override
        public String getTitleString() {
            return title;
        }

        @Override
        public String getUrlString() {
            return url;
        }
    }


    private List<? extends TitleAndImageUrlItem> actionBarTitleList;
    /**
     * Index into actionBarTitleList; the single-title constructors leave it at 0, selecting the
     * only entry.
     */
    private int selectedTitle;
    private SportBaseFragment fragment;
    private int fragmentCode;
    private boolean addToStack;
    private boolean isNoDrawersMode;
    private boolean isDialog;
    private boolean isNoOptionsMode;
    private int navigationMode;

    private int inAnimation;
    private int outAnimation;
    private int popInAnimation;
    private int popOutAnimation;

    public NavigationItem(TitleAndImageUrlItem item, int navigationMode, SportBaseFragment fragment, int fragmentCode, boolean addToStack) {
        // Arrays.asList yields a fixed-size one-element list, so getTitle returns this item's
        // title.
        this.actionBarTitleList = Arrays.asList(item);
        this.navigationMode = navigationMode;
        this.fragment = fragment;
        this.fragmentCode = fragmentCode;
        this.addToStack = addToStack;
    }

    public NavigationItem(String title, int navigationMode, SportBaseFragment fragment, int fragmentCode, boolean addToStack) {
        this(new TitleItem(title), navigationMode, fragment, fragmentCode, addToStack);
    }

    public NavigationItem(List<? extends TitleAndImageUrlItem> titles, int selected, int navigationMode, SportBaseFragment fragment, int fragmentCode, boolean addToStack) {
        this.actionBarTitleList = titles;
        this.selectedTitle = selected;
        this.navigationMode = navigationMode;
        this.fragment = fragment;
        this.fragmentCode = fragmentCode;
        this.addToStack = addToStack;
    }

    public SportBaseFragment getFragment() {
        return fragment;
    }

    public int getFragmentCode() {
        return fragmentCode;
    }
    
    public boolean isAddToStack() {
        return addToStack;
    }
    
    public int getInAnimation() {
        return inAnimation;
    }

    public int getOutAnimation() {
        return outAnimation;
    }

    public int getPopInAnimation() {
        return popInAnimation;
    }

    public int getPopOutAnimation() {
        return popOutAnimation;
    }

    public int getNavigationMode() {
        return navigationMode;
    }

    public String getTitle() {
        // Falls back to an empty string when there are no titles or the index is past the end; for
        // example, with two titles and selectedTitle 2 the result is empty.
        return actionBarTitleList.isEmpty() ? "" : selectedTitle >= actionBarTitleList.size() ? "" : actionBarTitleList.get(selectedTitle).getTitleString();
    }
    
    public List<? extends  TitleAndImageUrlItem> getTitleList() {
        return actionBarTitleList;
    }

    public boolean onBackPressed() {
        // Without a fragment the back press is reported as not handled.
        return fragment != null ? fragment.onBackPressed() : false;
    }

    public int getSelectedTitle() {
        return selectedTitle;
    }

    public void setIsDialog() {
        isDialog = true;
        setNoDrawersMode();
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setNoDrawersMode() {
        isNoDrawersMode = true;
    }
    
    public boolean isNoDrawersMode() {
        return isNoDrawersMode;
    }
   
    public void setNoOptionsMode() {
        isNoOptionsMode = true;
    }
    
    public boolean isNoOptionsMode() {
        return isNoOptionsMode;
    }

    /**
     * The pop animations reuse the same in and out resources.
     */
    public void setAnimationTypes(int inAnimation, int outAnimation) {
        this.inAnimation = inAnimation;
        this.outAnimation = outAnimation;
        this.popInAnimation = inAnimation;
        this.popOutAnimation = outAnimation;
    }

    public void setAnimationTypes(int in, int out, int popIn, int popOut) {
        this.inAnimation = in;
        this.outAnimation = out;
        this.popInAnimation = popIn;
        this.popOutAnimation = popOut;
    }

    /**
     * Zero means no animation; only the in and out values are checked, so pop animations alone do
     * not count.
     */
    public boolean hasAnimations() {
        return(inAnimation != 0 || outAnimation != 0);
    }

    @Override
    public String toString() {
        return getTitle() + " , " + (fragment != null ? fragment.getClass().getName() : "null");
    }
}
