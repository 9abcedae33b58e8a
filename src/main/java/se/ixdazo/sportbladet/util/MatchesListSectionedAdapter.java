/*
 * Builds section headers and footers for a sectioned list in which each section is one
 * tournament's MatchesListAdapter. Adding a tournament registers a section with its name and flag
 * image. It also records, in a list kept parallel to the sections, whether that tournament's odds
 * banner may be shown. Each header shows the upper-cased name in a custom font and a flag
 * downloaded at 26 by 26. It also shows a prematch odds banner when odds are enabled overall,
 * allowed for that tournament and a banner resource exists.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Tournament;

public class MatchesListSectionedAdapter extends SectionedAdapter {

    private ImageDownloader imageDownLoader;
    private static final int FLAG_IMAGE_WIDTH = 26;
    private static final int FLAG_IMAGE_HEIGHT = 26;
    private static final Logger log = Logger.getLogger();
    /**
     * One entry per added tournament, appended in the same order as addSection, so it can be read
     * by section index.
     */
    private List<Boolean> showOddsHeader = new ArrayList<Boolean>();
    private boolean showMatchOdds;

    public MatchesListSectionedAdapter(ImageDownloader imageDownLoader, boolean showMatchOdds) {
        this.imageDownLoader = imageDownLoader;
        this.showMatchOdds = showMatchOdds;
    }

    public void addTournamentSection(Tournament tournament, MatchesListAdapter adapter, URI imageUri, boolean showOddsHeader) {
        addSection(imageUri, tournament.getName(), adapter);
        this.showOddsHeader.add(showOddsHeader);
    }

    @Override
    protected View getHeaderView(Section section, int index, View convertView, ViewGroup parent) {
        // A new header is inflated on every call and convertView is ignored, so the GONE settings
        // below never need undoing.
        View view = inflate(parent, R.layout.list_match_section_header);

        TextView textView = (TextView) view.findViewById(R.id.textView);
        ImageView imageView = (ImageView) view.findViewById(R.id.countryFlagImage);
        // Without the text view the header is returned unfilled, with no banner or flag set up.
        if (textView == null) {
            log.warn("Text view R.id.textView is null");
        } else {
            ImageView oddsView = (ImageView) view.findViewById(R.id.oddsView);
            if (showMatchOdds && !hideOddsForTournament(index)) {
                int imageId = PropertiesHelper.getOddsPrematchBannerId();
                // Zero means no banner resource is configured, so the slot is hidden.
                if (imageId == 0) {
                    oddsView.setVisibility(View.GONE);
                } else {
                    oddsView.setImageResource(imageId);
                }
            } else {
                oddsView.setVisibility(View.GONE);
            }
            TextViewHelper.setCustomFont(parent.getContext(), textView);
            textView.setText(StringUtils.toUpperCase(section.leftCaption));

            // A section without an image URI hides its flag; otherwise the flag is downloaded with
            // -1 as the default resource.
            if (section.imageUri == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageDownLoader.downloadImage(section.imageUri, -1, imageView, FLAG_IMAGE_WIDTH, FLAG_IMAGE_HEIGHT);
            }
        }

        return view;
    }

    /**
     * An index with no recorded entry counts as not hidden, so the banner then depends only on
     * showMatchOdds and the banner resource.
     */
    private boolean hideOddsForTournament(int index) {
        if (index < 0 || index >= showOddsHeader.size()) {
            return false;
        }
        return !showOddsHeader.get(index);
    }

    @Override
    protected View getFooterView(Section section, int index, View convertView, ViewGroup parent) {
        // A recycled footer is returned as is; nothing in it is set per section.
        return convertView == null ? inflate(parent, R.layout.list_section_footer) : convertView;
    }

    /**
     * Inflated without a parent.
     */
    private View inflate(ViewGroup parent, int resource) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(resource, null);
    }
}
