/*
 * Supplies the header and footer rows for a sectioned match lineup list, and turns off row
 * selection for every position. Each header shows the section's left caption in a custom font.
 * When the section has an image uri, the header also hands that uri to the image downloader for
 * the team logo view.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;

public class MatchLineupListSectionedAdapter extends SectionedAdapter {
    private static final Logger log = Logger.getLogger();
    
    private ImageDownloader imageDownLoader;
    
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public MatchLineupListSectionedAdapter(ImageDownloader imageDownLoader) {
        this.imageDownLoader = imageDownLoader;
    }

    @Override
    protected View getHeaderView(Section section, int sectionIndex, View convertView, ViewGroup parent) {

        // A new header is inflated on each call, and convertView is not used.
        View headerView = inflate(parent, R.layout.list_match_lineup_section_header);

        TextView headerCaption = (TextView) headerView.findViewById(R.id.textView);
        ImageView teamLogo = (ImageView) headerView.findViewById(R.id.teamLogoImage);

        TextViewHelper.setCustomFont(parent.getContext(), headerCaption);

        headerCaption.setText(section.leftCaption);
        
        if (section.imageUri != null) {
            imageDownLoader.downloadImage(section.imageUri, teamLogo);
        }
        
        return headerView;
    }
    
    /** Debug helper: log entire views hierarchy.
     * @param parentView root view to log.
     * @param prefix String to write before num-level spaces.
     */
    private void debugShowHierarchy(View parentView, String prefix) {
        // Walks the tree depth first, logging each child's index, id and view and indenting by
        // four more spaces per level. A view that is not a ViewGroup logs nothing.
        if (parentView instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) parentView;
            int num = parent.getChildCount();
            
            for (int i = 0; i < num; i++) {
                View childView = parent.getChildAt(i);
                
                log.debug("%schild(%d), id = %d = %s", prefix, i, childView.getId(), childView);
                
                debugShowHierarchy(childView, prefix + "    ");
            }
        }
    }

    @Override
    protected View getFooterView(Section section, int sectionIndex, View convertView, ViewGroup parent) {
        // Footers hold no per-section data, so a recycled view is returned as it is.
        if (convertView == null) {
            convertView = inflate(parent, R.layout.list_section_footer);
        }
        return convertView;
    }

    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
    }

}
