/*
 * Feeds a list view with article images, keeping position 0 for a fixed stream icon and mapping
 * positions 1 to n onto the article list. For each article row, getView picks a normal or wide
 * ImageView, hides whichever one the row showed before, and starts an asynchronous download for
 * the article's image. Each download sets a placeholder drawable that carries its task on the
 * view, so a recycled row can cancel a download for a different url. Every task it creates
 * receives the shared map of weakly held bitmaps. setEntries swaps in a new list and asks the list
 * to redraw.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleEnum;
import se.ixdazo.sportbladet.data.ArticleInfo;

public class ImageStreamAdapter extends BaseAdapter {

	private static final Logger log = Logger.getLogger(ImageStreamAdapter.class);
	private LayoutInflater inflater;
	private Context context;

	private List<ArticleInfo> articles;
	private final Map<String, WeakReference<Bitmap>> loadedBitmaps;
	private Bitmap loadingBitmap;

	public ImageStreamAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		loadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.article_image_small_preload);
		articles = Collections.emptyList();
		loadedBitmaps = new HashMap<String, WeakReference<Bitmap>>();
	}

	public void setEntries(List<ArticleInfo> articles) {
		log.debug("Number of image articles = %d", articles.size());
		this.articles = articles;
		notifyDataSetChanged();
	}

	/**
	 * Does nothing when the view already runs a task for this url; otherwise the placeholder that
	 * wraps the new task is put on the view before the task starts.
	 */
	private void download(String url, ImageView imageView) {
		if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, loadedBitmaps);
			BitmapDownloaderTask.DownloadedDrawable downloadedDrawable = new BitmapDownloaderTask.DownloadedDrawable(task, loadingBitmap, context.getResources());
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}

	/**
	 * Returns false only when the view's current task targets the same url, so rebinding a row
	 * doesn't restart its download. A task for a different or null url is cancelled and true is
	 * returned, as it is when the view has no task. Example: a recycled row still loading url A
	 * and now bound to url B cancels A and gets a new task for B.
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask bitmapDownloaderTask = BitmapDownloaderTask.getBitmapDownloaderTask(imageView);

		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.getUrl();
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = inflater.inflate(R.layout.list_item_stream, parent, false);
			// The tag records which of the two image views the row is showing; a new row starts
			// with the normal one.
			view.setTag(view.findViewById(R.id.imageNormal));
		}

		ImageView imageView;

		// Position 0 is the icon slot, not an article, which matches the +1 in getCount and the -1
		// in getItem.
		if (position == 0) {
			imageView = (ImageView) view.findViewById(R.id.imageNormal);
			imageView.setBackgroundResource(0);
			imageView.setImageResource(R.drawable.ic_image_stream);
		} else {
			ArticleInfo article = getItem(position);

			// TV articles use the wide image view; all other types use the normal one.
			if (article.getType() == ArticleEnum.TV) {
				imageView = (ImageView) view.findViewById(R.id.imageWide);
			} else {
				imageView = (ImageView) view.findViewById(R.id.imageNormal);
			}

			imageView.setBackgroundResource(R.drawable.item_shadow);

			String url = article.getImage().getImageUrl();
			download(url, imageView);
			log.debug("Downloading Url = %s", url);
		}

		// When a row switches between normal and wide, the view it showed before is hidden and
		// emptied so a recycled row never shows two images.
		ImageView previousView = (ImageView) view.getTag();
		if (previousView != imageView) {
			previousView.setVisibility(View.GONE);
			previousView.setImageDrawable(null);
			previousView.setBackgroundResource(0);
			view.setTag(imageView);
		}

		imageView.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Number of articles, without the icon slot that getCount adds.
	 */
	public int getArticleCount() {
		return articles.size();
	}

	@Override
	public int getCount() {
		// One extra slot for the icon, so an empty article list still gives a count of 1.
		return articles.size() + 1;
	}

	@Override
	public ArticleInfo getItem(int position) {
		// Shifts by one; position 0 would index -1 and throw, so callers must handle it first, as
		// getItemId and getView do.
		return articles.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The icon slot has id 0; article rows use the article's own id.
		return position == 0 ? 0 : getItem(position).getId();
	}
}
