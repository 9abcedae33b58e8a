package se.ixdazo.sportbladet.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The actual AsyncTask that will asynchronously download the image. Used by
 * {@link ImageDownloader} (results go into its memory cache) and by {@link ImageStreamAdapter}
 * (results go into the adapter's map of loaded bitmaps, keyed by url).
 */
public class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private String url;
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<View> imageLoaderReference;
    private final ImageDownloader imageDownloader;
    private final Map<String, WeakReference<Bitmap>> loadedBitmaps;

    public BitmapDownloaderTask(ImageView imageView, Map<String, WeakReference<Bitmap>> loadedBitmaps) {
        this(imageView, null, null, loadedBitmaps);
    }

    BitmapDownloaderTask(ImageView imageView, View loaderReference, ImageDownloader imageDownloader) {
        this(imageView, loaderReference, imageDownloader, null);
    }

    private BitmapDownloaderTask(ImageView imageView, View loaderReference, ImageDownloader imageDownloader,
            Map<String, WeakReference<Bitmap>> loadedBitmaps) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        imageLoaderReference = new WeakReference<View>(loaderReference);
        this.imageDownloader = imageDownloader;
        this.loadedBitmaps = loadedBitmaps;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Actual download method.
     */
    @Override
    protected Bitmap doInBackground(String... params) {
        // url is only set once the task runs in the background. A queued task that has not
        // started still has a null url, so cancelPotentialDownload treats it as a different
        // URL and cancels it.
        url = params[0];
        if (imageDownloader != null) {
            return imageDownloader.downloadToMemoryCache(ImageDownloader.createUri(url));
        }

        WeakReference<Bitmap> loaded = loadedBitmaps.get(url);
        Bitmap bitmap = loaded == null ? null : loaded.get();
        if (bitmap == null) {
            bitmap = ImageDownloader.downloadBitmap(ImageDownloader.createUri(url));
            if (bitmap != null) {
                loadedBitmaps.put(url, new WeakReference<Bitmap>(bitmap));
            }
        }
        return bitmap;
    }

    /**
     * Once the image is downloaded, associates it to the imageView
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            bitmap = null;
        }

        ImageView imageView = imageViewReference.get();
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        // Change bitmap only if this process is still
        // associated with it
        if (this == bitmapDownloaderTask) {
            imageView.setImageBitmap(bitmap);
            View loader = imageLoaderReference.get();
            if (loader != null) {
                loader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * @param imageView
     *            Any imageView
     * @return Retrieve the currently active download task (if any) associated
     *         with this imageView. null if there is no such task.
     */
    public static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        BitmapDownloaderTask result = null;
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                result = downloadedDrawable.getBitmapDownloaderTask();
            }
        }

        return result;
    }

    /**
     * A fake Drawable that will be attached to the imageView while the download is in progress.
     *
     * <p>
     * Contains a reference to the actual download task, so that a download task can be stopped if a new
     * binding is required, and makes sure that only the last started download process can bind its result,
     * independently of the download finish order.
     * </p>
     */
    public static class DownloadedDrawable extends BitmapDrawable {
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask, Bitmap bitmap, Resources resources) {
            super(resources, bitmap);
            bitmapDownloaderTaskReference =
                    new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
        }

        public BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
}
