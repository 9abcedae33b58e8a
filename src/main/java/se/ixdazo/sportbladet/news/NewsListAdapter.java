/*
 * Binds a list of article summaries to news list rows that show a title, an optional image and an
 * optional description prefixed by a bold, colored publish date. getView reuses a recycled row
 * only when its tag is this adapter's ViewHolder; otherwise it inflates a row, caches its views in
 * a holder and attaches a click listener that passes the row's current article to
 * SelectedArticleListener. The holder's article field is rewritten on every bind, so a click
 * always reports what the row shows now. Images go through ImageDownloader with one placeholder
 * bitmap that is decoded on first use and then reused. cleanText and createDescriptionSpannable
 * are public and static and need no adapter instance.
 */
package se.ixdazo.sportbladet.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.ArticleImage;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.util.DateHandler;
import se.ixdazo.sportbladet.util.ImageDownloader;
import se.ixdazo.sportbladet.util.TextViewHelper;

public class NewsListAdapter extends BaseAdapter {
	
	/**
	 * Kept as passed, not copied; positions given to getView index straight into this list.
	 */
	private final List<? extends BaseArticleInfo> articleList;
	private final SelectedArticleListener listener;
	/**
	 * Drawable resource id that getDownloadDrawable decodes into the placeholder shown while an
	 * image downloads.
	 */
	private int backgroundId;
	private ImageDownloader imageDownloader;
	private LayoutInflater mInflater;
	/**
	 * Null until the first row with an image is bound; after that, the same bitmap is handed to
	 * every download.
	 */
	private Bitmap downloadBitmap;

	public NewsListAdapter(SelectedArticleListener listener, ImageDownloader imageDownLoader, List<? extends BaseArticleInfo> all, int backgroundId)	{
		this.listener = listener;
		imageDownloader = imageDownLoader;
		articleList = all;
		this.backgroundId = backgroundId;
	}

	@Override
	public int getCount() {
		return articleList.size();
	}

	@Override
	public Object getItem(int position) {
		return articleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, not article identities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Checking the tag type means only rows built by this adapter are reused, since those are
		// the only ones whose tag is a ViewHolder.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			view = convertView;
		}
		else {
			view = inflate(parent.getContext(), R.layout.list_item_news);
			
			ViewHolder holder = new ViewHolder();
            holder.listItemBorder = (LinearLayout)view.findViewById(R.id.newsListItemBorder);
			holder.title = (TextView)view.findViewById(R.id.title);
			TextViewHelper.setCustomFont(parent.getContext(), holder.title);
			holder.description = (TextView)view.findViewById(R.id.description);
			holder.imageHolder = view.findViewById(R.id.imageHolder);
			holder.imageLoader = view.findViewById(R.id.imageLoader);
			holder.imageLoaderHolder = view.findViewById(R.id.imageLoaderHolder);
			holder.imageView =(ImageView)view.findViewById(R.id.imageView);
			
			view.setTag(holder);
			
			// Attached once per inflated row. It reads the holder when the click happens, so it
			// reports the article bound most recently rather than the one present at inflation.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					ViewHolder holder = (ViewHolder) v.getTag();
					showArticle(holder.article);
				}
			});
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		BaseArticleInfo article = articleList.get(position);
		holder.article = article;
		
		// Both texts are hidden first so a recycled row does not keep an earlier article's
		// description. The title is shown again below, but the description is shown only when the
		// new article has one.
		holder.title.setVisibility(View.GONE);
		holder.description.setVisibility(View.GONE);
		
		if (article.hasImage()) {
			ArticleImage image = article.getImage();
			
			holder.imageHolder.setVisibility(View.VISIBLE);
			holder.imageLoaderHolder.setVisibility(View.VISIBLE);
			holder.imageLoader.setVisibility(View.VISIBLE);

            // With no downloader, the image area and loader are still made visible, but no
            // download starts.
            if (imageDownloader != null) {
                imageDownloader.download(ImageDownloader.createUri(image.getImageUrl()), holder.imageView, holder.imageLoader, getDownloadDrawable(parent));
            }
        }
		else {
			holder.imageHolder.setVisibility(View.GONE);
		}

		holder.title.setText(cleanText(article.getTitle()));
		holder.title.setVisibility(View.VISIBLE);

		if (article.hasDescription()) {
			holder.description.setText(createDescriptionSpannable(parent.getContext(), article));
			holder.description.setVisibility(View.VISIBLE);
        }

        // Runs on every bind because a recycled row may move between the first position and later
        // ones.
        adjustPadding(holder.listItemBorder, position);

		return view;
	}

    /**
     * Uses the left padding as the row's padding unit and applies it to the left, right and
     * bottom. The top is zero only at position 0. For example, a left padding of 8 gives 8,0,8,8
     * for the first row and 8,8,8,8 for every other row, so a first row that is reused lower down
     * gets its top padding back.
     */
    private void adjustPadding(View listItemBorder, int position){
        int current = listItemBorder.getPaddingLeft();

        int expectedPadding = (position == 0) ? 0 : current;
        listItemBorder.setPadding(current, expectedPadding, current, current);
    }

    /**
     * Decoded with the resources of the parent passed on the first call; later calls return the
     * cached bitmap.
     */
    private Bitmap getDownloadDrawable(ViewGroup parent){
        if(downloadBitmap == null){
            downloadBitmap = BitmapFactory.decodeResource(parent.getResources(), backgroundId);
        }
        return downloadBitmap;
    }
	
	private void showArticle(BaseArticleInfo article) {
		// Clicks are ignored when no listener was given.
		if (listener != null) {
			listener.articleSelected(article);
		}
	}
	
	/**
	 * The inflater is created lazily from the first parent's context. Inflating with a null root
	 * means the layout's root parameters are not resolved against a parent here.
	 */
	private View inflate(Context context, int layout) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		return mInflater.inflate(layout, null);
	}
	
	/**
	 * Caches the row's child views; article is the item currently bound to the row, read by the
	 * click listener.
	 */
	private static class ViewHolder {
		TextView title;
		TextView description;
		View imageLoaderHolder;
		View imageLoader;
		View imageHolder;
		ImageView imageView;
		BaseArticleInfo article;
        LinearLayout listItemBorder;
    }

	public interface SelectedArticleListener {
		void articleSelected(BaseArticleInfo articleInfo);
	}

	/**
	 * With an empty date, returns the cleaned description alone. Otherwise it builds "date
	 * description" and applies the color and bold spans to the date characters only: a 5-character
	 * date is styled over 0 to 5, and the space and description stay plain. Concatenating with a
	 * String turns the description into its string form, so spans from cleanText are not kept in
	 * that case.
	 */
	public static Spannable createDescriptionSpannable(Context context, BaseArticleInfo articleInfo) {
		String date = getArticleTitleFormattedPublishedDate(context, articleInfo);
		CharSequence description = cleanText(articleInfo.getDescription());
		
		Spannable spannable = null;
		
		if (StringUtils.isEmpty(date)) {
			spannable = Spannable.Factory.getInstance().newSpannable(description);
		}
		else {
			int color = context.getResources().getColor(R.color.article_date_color);
			spannable = Spannable.Factory.getInstance().newSpannable(date + " " + description);
			spannable.setSpan(new ForegroundColorSpan(color), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * Html.fromHtml is applied again until the result no longer changes, so double-escaped text is
	 * fully resolved. "&amp;amp;" becomes "&amp;", then "&". Only the last pass keeps its spans.
	 */
	public static CharSequence cleanText(String text) {
		CharSequence cleaned = Html.fromHtml(text);
		
		if (cleaned.toString().equals(text) == false) {
			// The recursion ends on the first pass whose output string equals its input.
			cleaned = cleanText(cleaned.toString());
		}
		
		return cleaned;
	}

	/**
	 * Returns an empty string when the article's date is not meant to be shown, which makes
	 * createDescriptionSpannable drop the date prefix.
	 */
	private static String getArticleTitleFormattedPublishedDate(Context context, BaseArticleInfo article) {
		String date = "";

		if (article.isPublishedDateVisible()) {
			DateHandler dh = new DateHandler(context, article.getPublishedDate());
			date = dh.getDisplayableDate();
		}

		return date;
	}

}
