/*
 * Supplies gallery item views for a list of image URL strings, one per position. getView reuses a
 * recycled view through the holder kept in its tag. For a non-empty URL it hands the image and
 * progress views to the shared ImageDownloader, and for an empty one it clears the image and hides
 * the progress bar.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;

public class GalleryAdapter extends BaseAdapter {

    private final ImageDownloader imageDownloader;
    /**
     * Kept as passed in, not copied, so the count and items follow later changes to the caller's
     * list.
     */
    private ArrayList<String> imageURLs;

    public GalleryAdapter(ArrayList<String> URLs, ImageDownloader imageDownloader) {
        this.imageDownloader = imageDownloader;
        this.imageURLs = URLs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        // A null convertView means there is nothing to recycle, so a new view is inflated and its
        // holder stored as the tag for later reuse.
        if (convertView == null) {
            view = inflate(parent.getContext(), R.layout.gallery_item);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.loader = (ProgressBar) view.findViewById(R.id.loader);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.loader.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(imageURLs.get(position))) {
            holder.image.setVisibility(View.VISIBLE);
            holder.loader.setVisibility(View.VISIBLE);
            imageDownloader.download(
                    ImageDownloader.createUri(imageURLs.get(position)), holder.image, holder.loader);
        } else {
            // Clearing the drawable stops a recycled view from still showing the image of the row
            // it held before.
            holder.image.setImageDrawable(null);
            holder.loader.setVisibility(View.GONE);
        }

        return view;
    }

    private static class ViewHolder {
        ImageView image;
        ProgressBar loader;
    }

    private LayoutInflater mInflater;
    private View inflate(Context context, int id) {
        // The inflater is created lazily from the first parent's context and reused on every later
        // call.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
        return mInflater.inflate(id, null);
    }

    @Override
    public int getCount() {
        return imageURLs.size();
    }

    @Override
    public Object getItem(int position) {
        return imageURLs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever items before it are added or removed.
        return position;
    }

}
