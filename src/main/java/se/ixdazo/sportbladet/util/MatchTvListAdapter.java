/*
 * Feeds a list with one row per match: the two team names, a start time formatted as hour and
 * minute, and up to eight channel logos. When the list is empty it reports a single row and shows
 * a no-info layout instead. Each bound row keeps its child views in a ViewHolder stored as the
 * view's tag. The match's channels are turned into bitmaps through a ChannelSpriteHandler created
 * on first use. The bitmaps are then laid out in groups of two slots, and the unneeded slots are
 * hidden. No row can be selected.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Channel;
import se.ixdazo.sportbladet.data.MatchTvInfo;

public class MatchTvListAdapter extends BaseAdapter {

    /**
     * Cap on logos per row. It equals the number of slots that
     * createImageViewsTopToBottomRightToLeft returns, so the bitmap list can never index past that
     * array.
     */
    private static final int MAX_NUMBER_OF_CHANNELS = 8;
    /**
     * Visible logo slots are always counted in whole groups of this size.
     */
    private static final int NUMBER_OF_CHANNEL_ROWS = 2;
    private static final Logger log = Logger.getLogger();
    /**
     * Starts empty rather than null, so getView and getCount work before setMatchTvList is called.
     */
    private List<MatchTvInfo> matchTvInfoList = Collections.emptyList();
    private LayoutInflater inflater;
    private ChannelSpriteHandler spriteHandler;

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the shown rows change
     * only when the caller triggers a refresh.
     */
    public void setMatchTvList(List<MatchTvInfo> matchList) {
        this.matchTvInfoList = matchList;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row, the no-info row included, is display only and cannot be clicked.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;

        // getCount reports one row for an empty list, so position 0 lands here and gets the
        // no-info layout.
        if (matchTvInfoList.isEmpty()) {
            view = inflate(parent.getContext(), R.layout.list_item_match_tv_no_info);
        } else {

            if (convertView != null) {
                view = convertView;
            } else {
                view = null;
            }

            // Only a view tagged with a ViewHolder came from the info layout. A recycled no-info
            // view carries no tag, so it is replaced by a fresh inflation.
            if (view != null && view.getTag() instanceof ViewHolder) {
                // OK, re-use this instance
            } else {
                view = inflate(parent.getContext(), R.layout.list_item_match_tv_info);
            }

            MatchTvInfo tvInfo = matchTvInfoList.get(position);

            ViewHolder holder;
            // A freshly inflated view has no tag yet, so its holder is built once here and stored
            // for later reuse.
            if (view.getTag() != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = createNewHolder(view);
                view.setTag(holder);
            }

            holder.homeTeamName.setText(tvInfo.getHomeTeamName());
            holder.awayTeamName.setText(tvInfo.getAwayTeamName());
            // Every slot's visibility is set again on each bind, so a recycled row never keeps
            // logos from the match it showed before.
            setupChannelLogos(holder.imageViews, createBitmapList(parent.getContext(), tvInfo.getChannels()));
            holder.matchStartTime.setText(getStartTime(tvInfo));

        }

        return view;
    }

    private ViewHolder createNewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.matchStartTime = (TextView) view.findViewById(R.id.matchStartTime);
        holder.homeTeamName = (TextView) view.findViewById(R.id.homeTeamName);
        holder.awayTeamName = (TextView) view.findViewById(R.id.awayTeamName);
        holder.imageViews = createImageViewsTopToBottomRightToLeft(view);
        return holder;
    }

    /**
     * Slot order that bitmaps fill by index: the first bitmap goes to image3, the second to
     * image7, and so on down to image4. Reordering this array changes which slot each channel
     * lands in.
     */
    private ImageView[] createImageViewsTopToBottomRightToLeft(View view) {
        return new ImageView[] {
            getImageView(view, R.id.image3),
            getImageView(view, R.id.image7),
            getImageView(view, R.id.image2),
            getImageView(view, R.id.image6),
            getImageView(view, R.id.image1),
            getImageView(view, R.id.image5),
            getImageView(view, R.id.image0),
            getImageView(view, R.id.image4)
        };
    }

    private ImageView getImageView(View view, int id) {
        return (ImageView) view.findViewById(id);
    }

    /**
     * Returns an empty string when the start time cannot be parsed and logs the raw string. A bad
     * value then leaves the time blank instead of failing the row.
     */
    private String getStartTime(MatchTvInfo tvInfo) {
        String startTime = "";
        try {
            startTime = DateUtils.getHourMinute(tvInfo.getStartTime());
        } catch (ParseException ex) {
            log.error(ex, "Failed to get starttime from \"%s\"", tvInfo.getStartTimeString());
        }
        return startTime;
    }

    /**
     * The order matters. Slots are first made visible and filled. Then every slot from the end of
     * the last used group onward is set GONE. Finally the unfilled slots inside that last group
     * are made INVISIBLE.
     */
    private void setupChannelLogos(ImageView[] imageViews, List<Bitmap> bitmapList) {

        setupChannelImageViews(imageViews, bitmapList);

        int imageViewIndexForFirstViewInNextColumn = getImageViewIndexForFirstViewInNextColumn(bitmapList.size());

        makeNotNeededImageViewsGone(imageViewIndexForFirstViewInNextColumn, imageViews);

        makeEmptyImageViewsInLastColumnInvisible(bitmapList.size(), imageViewIndexForFirstViewInNextColumn, imageViews);

    }

    /**
     * Rounds the bitmap count up to a whole group and never goes below one group. Example: 3
     * bitmaps gives round(3, 2) = 4, so slots 0 to 3 stay in the layout; 0 bitmaps gives max(2, 0)
     * = 2.
     */
    private int getImageViewIndexForFirstViewInNextColumn(int numberOfbitmaps) {
        return Math.max(NUMBER_OF_CHANNEL_ROWS, round(numberOfbitmaps, NUMBER_OF_CHANNEL_ROWS));
    }

    private void setupChannelImageViews(ImageView[] imageViews, List<Bitmap> bitmapList) {
        for (int i = 0, numberOfBitmaps = bitmapList.size(); i < numberOfBitmaps; i++) {
            imageViews[i].setVisibility(View.VISIBLE);
            imageViews[i].setImageBitmap(bitmapList.get(i));
        }
    }

    private void makeNotNeededImageViewsGone(int imageViewIndexForFirstViewInNextColumn, ImageView[] imageViews) {
        for (int i = imageViewIndexForFirstViewInNextColumn, len = imageViews.length; i < len; i++) {
            imageViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * Example: with 3 bitmaps and a boundary of 4, slot 3 becomes INVISIBLE; with 0 bitmaps and a
     * boundary of 2, slots 0 and 1 do.
     */
    private void makeEmptyImageViewsInLastColumnInvisible(
            int numberOfbitmaps,
            int imageViewIndexForFirstViewInNextColumn,
            ImageView[] imageViews) {

        // Runs for an odd count, and for zero. INVISIBLE keeps the slot's space where GONE would
        // collapse the column.
        for (int i = numberOfbitmaps; i < imageViewIndexForFirstViewInNextColumn; i++) {
            imageViews[i].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rounds to the nearest multiple with half-up rounding, which for a step of 2 turns each odd
     * count into the next even one: 5 / 2.0 = 2.5 rounds to 3, giving 6.
     */
    private int round(int n, int roundUpTo) {
        return (int) Math.round((double) n / roundUpTo) * roundUpTo;
    }

    /**
     * The sprite handler is built from the first context passed in and kept afterwards. Channels
     * whose bitmap comes back null are skipped without taking a slot. Collection stops once eight
     * bitmaps are gathered, so any later channels are dropped.
     */
    private List<Bitmap> createBitmapList(Context context, List<Channel> channels) {
        List<Bitmap> list = new ArrayList<Bitmap>(channels.size());
        if (spriteHandler == null) {
            spriteHandler = new ChannelSpriteHandler(context);
        }
        for (Channel channel : channels) {
            Bitmap image = spriteHandler.createChannelBitmap(channel.getIconName());
            if (image == null) {
                continue;
            }
            log.debug("channel = %s", channel.getIconName());
            list.add(image);
            if (list.size() == MAX_NUMBER_OF_CHANNELS) {
                break;
            }
        }
        return list;
    }

    /**
     * The inflater is cached from the first context, and rows are inflated without a parent.
     */
    private View inflate(Context context, int resourceId) {
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        return inflater.inflate(resourceId, null);
    }

    @Override
    public int getCount() {
        // Never less than one, so an empty or null list still yields the single no-info row.
        return matchTvInfoList == null || matchTvInfoList.isEmpty() ? 1 : matchTvInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return matchTvInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        ImageView[] imageViews;
        TextView matchStartTime;
        TextView homeTeamName;
        TextView awayTeamName;

        ViewHolder() {
            imageViews = new ImageView[MAX_NUMBER_OF_CHANNELS];
        }
    }

}
