/*
 * Loads remote images into ImageViews through three cache levels: an in-memory LRU map of strong
 * references that spills evicted entries into a map of soft references, PNG files on disk, and
 * finally an HTTP download. There are two entry paths. download() hands misses to
 * BitmapDownloaderTask and keys its cache lookups at -1/-1, meaning full size. downloadImage()
 * pushes requests onto a shared deque served by one or two background threads, which decode at a
 * reduced size, cache the result and post it to the main thread. A per-view map of the last
 * requested key stops a late result from overwriting a view that has since been given another
 * image.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import se.ixdazo.android.util.IoUtils;
import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;

public class ImageDownloader {
    private final static Logger log = Logger.getLogger();
    /**
     * Parent of the disk cache folder and of the download temp files; it is static, so each
     * createImageDownloader call replaces it for every instance.
     */
    private static File cacheDir;

    /**
     * Shared by every DownloadThread; requests are added and taken at the front, so the newest
     * request is served first.
     */
    private static BlockingDeque<ImageData> imageLoadingQueue = new LinkedBlockingDeque<ImageData>();
    /**
     * Filled once, on the first memory-cache miss in downloadImage(), and never emptied; pause and
     * continue act on whatever threads it holds.
     */
    private static List<DownloadThread> downloadThreads = new ArrayList<DownloadThread>();
    /**
     * Bound to the main looper so results posted from worker threads can touch views; it is
     * created in the same step that starts the threads.
     */
    private static Handler postHandler;
    /** Cache key of the image each view last asked for; read and written on the main thread. */
    private static final Map<ImageView, Integer> requestedImages = new WeakHashMap<ImageView, Integer>();

    /**
     * The strong-reference cache holds 100 bitmaps when SDK_INT is above 10 and 25 otherwise; the
     * soft map's initial size is half that.
     */
    private static final int HARD_CACHE_CAPACITY = android.os.Build.VERSION.SDK_INT > 10 ? 100 : 25;
    /**
     * Entries pushed out of the hard cache land here and stay only until the garbage collector
     * clears the soft references; lookups prune cleared entries.
     */
    private static final ConcurrentHashMap<Integer, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<Integer, SoftReference<Bitmap>>(
                    HARD_CACHE_CAPACITY / 2);

    /**
     * accessOrder is true, so iteration runs from least to most recently used and
     * removeEldestEntry sees the least recently used bitmap.
     */
    private final HashMap<Integer, Bitmap> sHardBitmapCache =
            new LinkedHashMap<Integer, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Integer, Bitmap> eldest) {
                    // Called after each put; once the 101st entry (or 26th on older SDKs) is
                    // added, the eldest moves to the soft cache and is dropped here.
                    if (size() > HARD_CACHE_CAPACITY) {
                        // Entries push-out of hard reference cache are transferred to soft reference
                        // cache
                        sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest
                                .getValue()));
                        return true;
                    } else
                        return false;
                }
            };

    /** Delay before the memory cache is cleared. */
    private static final int DELAY_BEFORE_PURGE = 2 * 60 * 1000; // in milliseconds

    /**
     * This Handler runs the cache purger after a delay.
     */
    private final Handler purgeHandler = new Handler();

    /**
     * Clears both memory caches; it runs only if DELAY_BEFORE_PURGE passes with no download()
     * call, since each call reposts it.
     */
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    private static final String FOOTBALL_CACHE_DIRECTORY = "fotboll_bitmap_cache";

    /**
     * Sets the static cacheDir before returning an instance. The instance creates a Handler with
     * no explicit looper, so it must be built on a thread that has a Looper, normally the main
     * thread.
     */
    public static ImageDownloader createImageDownloader(File cacheDir) {
        ImageDownloader.cacheDir = cacheDir;
        return new ImageDownloader();
    }

    /**
     * Only takes effect between queue items: a thread already blocked in takeFirst or running a
     * download goes on until it next calls waitIfPaused.
     */
    public static void pauseImageLoading() {
        log.debug("pauseImageLoading");

        for (DownloadThread downloadThread : downloadThreads) {
            downloadThread.pause();
        }
    }

    /**
     * Clears the flag on every thread and wakes any that are waiting in waitIfPaused.
     */
    public static void continueImageLoading() {
        log.debug("continueImageLoading");

        for (DownloadThread downloadThread : downloadThreads) {
            downloadThread.unpause();
        }
    }

    /**
     * Creates an URI from a string. Translates &amp; to &.
     *
     * @param urlString
     *            a string representation of the source uri
     * @return the uri, or null if it could not be created.
     */
    public static URI createUri(String urlString) {
        URI uri = null;

        // Both forms come out as the same URI; for example "a?x=1&amp;y=2" becomes "a?x=1&y=2".
        try {
            // URLs taken from HTML may have their ampersands escaped as &amp;. A syntax error
            // returns null, which download() handles by hiding the views.
            uri = new URI(urlString.replaceAll("&amp;", "&"));
        } catch (URISyntaxException e) {
            log.error(e, "Failed create URI from url = %s", urlString);
        }

        return uri;
    }

    /**
     * Download the specified image from the Internet and binds it to the
     * provided ImageView. The binding is immediate if the image is found in the
     * cache and will be done asynchronously otherwise. A null bitmap will be
     * associated to the ImageView if an error occurs.
     *
     * @param urlString
     *            The URL of the image to download.
     * @param imageView
     *            The ImageView to bind the downloaded image to.
     */
    public void download(URI urlString, ImageView imageView, View loaderView) {
        download(urlString, imageView, loaderView, null);
    }

    /**
     * Same as {@link #download(URI, ImageView, View)} except that a bitmap to show
     * while the image loads can be given.
     *
     * @param urlString
     * @param imageView
     * @param defaultBitmap
     */
    public void download(URI urlString, ImageView imageView, View loaderView, Bitmap defaultBitmap) {
        // A null URI hides the image view and the loader view instead of showing a placeholder,
        // and nothing is queued.
        if (urlString == null) {
            log.error(new NullPointerException(), "image url should not be null");
            imageView.setVisibility(View.GONE);
            if (loaderView != null) {
                loaderView.setVisibility(View.GONE);
            }
            return;
        }

        final URI uri = urlString;
        // Each call pushes the automatic cache purge two minutes further out.
        resetPurgeTimer();
        // Width and height of -1 give the same key that downloadToMemoryCache stores under, so
        // full-size bitmaps cached by either path are found here.
        Bitmap bitmap = getBitmapFromCache(new ImageData(uri, imageView, -1, -1));

        if (bitmap == null) {
            log.debug("Bitmap not found in memory cache, loading from url = %s", uri);
            forceDownload(uri, imageView, loaderView, defaultBitmap);
        } else {
            log.debug("Bitmap for url = %s found in memory cache", uri);
            // A task still running for a different URL on this view is cancelled so it cannot
            // replace the cached bitmap set next.
            cancelPotentialDownload(uri, imageView);
            imageView.setImageBitmap(bitmap);
            if (loaderView != null) {
                loaderView.setVisibility(View.GONE);
            }
        }
    }

    public void downloadImage(URI uri, ImageView imageView) {

        // Before layout the measured size is 0, which logs a warning below and makes
        // calculateInSampleSize return 1, so the image is decoded at full size.
        downloadImage(uri, imageView, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }

    public void downloadImage(URI uri, ImageView imageView, int requiredWidth, int requiredHeight) {
        downloadImage(uri, -1, imageView, requiredWidth, requiredHeight);
    }

    public void downloadImage(URI uri, int loadingDrawableId, ImageView imageView, int requiredWidth,
            int requiredHeight) {
        // Only logged; non-positive sizes still go on and later produce an inSampleSize of 1.
        if (requiredHeight <= 0 || requiredWidth <= 0)
            log.debug(new Exception(), "width or height is <= 0, url = %s", uri);

        // Hidden until either a cached bitmap or the loading placeholder has been set, so the
        // view's previous bitmap is not shown for the new request.
        imageView.setVisibility(View.INVISIBLE);

        ImageData data = new ImageData(uri, imageView, requiredWidth, requiredHeight);
        // Records the key this view now wants; postDisplayImage compares against it, so only the
        // latest request for a recycled view is shown.
        requestedImages.put(imageView, data.hashCode());

        // first try to immediately replace by bitmap in cache (without
        // setting loading drawable
        // and starting image load)
        Bitmap bitmap = getBitmapFromCache(data);
        if (bitmap != null) {
            log.debug("found image in memory cache image = %s", data);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            // Lazy start: the first miss starts the threads, and any later call finds the list
            // non-empty and reuses them. The threads keep the instance that started them, and
            // their results go into that instance's hard cache.
            if (downloadThreads.isEmpty()) {
                downloadThreads.add(new DownloadThread(imageLoadingQueue, this));

                if (android.os.Build.VERSION.SDK_INT > 10)
                    downloadThreads.add(new DownloadThread(imageLoadingQueue, this));

                for (DownloadThread downloadThread : downloadThreads) {
                    downloadThread.start();
                }

                // Assigned after start(); a thread reaches postHandler only after a download
                // completes, which normally takes far longer than this step.
                postHandler = new Handler(Looper.getMainLooper());
            }

            try {
                // -1 means no placeholder. Otherwise the placeholder is decoded downsampled to
                // about the target size to limit memory use.
                if (loadingDrawableId != -1) {
                    Context context = imageView.getContext();
                    int bgInSampleSize = calculateInSampleSizeFromResource(context, loadingDrawableId,
                            requiredWidth, requiredHeight);
                    Bitmap bgBitmap = loadBitmapFromResource(context, loadingDrawableId, bgInSampleSize);
                    imageView.setImageBitmap(bgBitmap);
                }
                imageView.setVisibility(View.VISIBLE);
                // The view is made visible before its request is queued, so the placeholder, or
                // the previous image if there is none, shows while the download runs.
                addImageLoadingToQueue(data);
                log.debug("adding image to queue for downloading: %s", data);
            } catch (InterruptedException e) {
                log.error("waiting on image download queue was interrupted");
            }
        }

    }

    private void addImageLoadingToQueue(ImageData data) throws InterruptedException {
        synchronized (imageLoadingQueue) {
            // Locking the deque matches the worker's lock while it scans for stale items, so an
            // add cannot interleave with that scan.
            imageLoadingQueue.addFirst(data);
        }
    }

    /**
     * Shows a placeholder wrapped in a DownloadedDrawable that refers to the task, then starts the
     * task; no work starts when that same URL is already loading for this view.
     */
    private void forceDownload(URI uri, ImageView imageView, View loaderView, Bitmap loadingBitmap) {
        // State sanity: url is guaranteed to never be null in DownloadedDrawable and cache keys.

        if (cancelPotentialDownload(uri, imageView)) {
            log.debug("Creating a new BitmapDownloaderTask for uri = %s", uri);
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, loaderView, this);
            // Falls back to the article preload drawable when the caller gave no bitmap to show
            // while loading.
            if (loadingBitmap == null) {
                loadingBitmap = BitmapFactory.decodeResource(imageView.getResources(),
                        R.drawable.article_image_preload);
            }
            BitmapDownloaderTask.DownloadedDrawable downloadedDrawable =
                    new BitmapDownloaderTask.DownloadedDrawable(task, loadingBitmap, imageView.getResources());
            imageView.setImageDrawable(downloadedDrawable);
            task.execute(uri.toString());
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress on this image view. Returns false if the download in
     * progress deals with the same url. The download is not stopped in that
     * case.
     */
    private static boolean cancelPotentialDownload(URI uri, ImageView imageView) {
        // A view with no running task, or one whose task is for another URL, needs a new download;
        // only an identical URL returns false.
        boolean shouldDownload = true;
        BitmapDownloaderTask bitmapDownloaderTask = BitmapDownloaderTask.getBitmapDownloaderTask(imageView);

        if (bitmapDownloaderTask != null) {
            if (uri.toString().equals(bitmapDownloaderTask.getUrl())) {
                shouldDownload = false;
            } else {
                // Cancelled with interruption allowed; the caller then starts a replacement task
                // for the new URL.
                bitmapDownloaderTask.cancel(true);
            }
        }

        return shouldDownload;
    }

    public static Bitmap loadBitmapFromResource(Context context, int resourceId, int inSampleSize) {
        final Options options = new Options();
        options.inSampleSize = inSampleSize;

        final Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        return bitmap;
    }

    public static Bitmap loadBitmapFromStream(InputStream input, int inSampleSize) {
        Bitmap bitmap = null;

        Options options = new Options();
        options.inSampleSize = inSampleSize;

        bitmap = BitmapFactory.decodeStream(input, null, options);

        return bitmap;
    }

    /**
     * Reads only the header, which consumes the stream, so the caller has to open a new stream
     * before decoding the pixels.
     */
    public static int calculateInSampleSizeFromStream(InputStream input, int requiredwidth,
            int requiredheight) {
        Options options = new Options();
        // With inJustDecodeBounds set, BitmapFactory fills outWidth and outHeight without
        // allocating pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(input, null, options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        return calculateInSampleSize(width, height, requiredwidth, requiredheight);
    }

    public static int calculateInSampleSizeFromResource(Context context, int resourceId,
            int requiredWidth, int requiredHeight) {
        Options options = new Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resourceId, options);

        final int width = options.outWidth;
        final int height = options.outHeight;

        return calculateInSampleSize(width, height, requiredWidth, requiredHeight);
    }

    /**
     * Returns 1 when either required size is not positive or the image already fits. Example: a
     * 1200x800 image with 400x400 required gives widthRatio 3 and heightRatio 2; the smaller
     * value, 2, decodes at 600x400.
     */
    public static int calculateInSampleSize(int width, int height,
            int requiredWidth, int requiredHeight) {
        int inSampleSize = 1;

        if (requiredWidth > 0 && requiredHeight > 0) {
            if (height > requiredHeight || width > requiredWidth) {
                // Calculate ratios of height and width to requested height and
                // width
                final int heightRatio = Math.round((float) height / (float) requiredHeight);
                final int widthRatio = Math.round((float) width / (float) requiredWidth);

                // Choose the smallest ratio as inSampleSize value, this will
                // guarantee
                // a final image with both dimensions larger than or equal to
                // the
                // requested height and width.
                inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            }
        }

        return inSampleSize;
    }

    /**
     * @return The downloaded bitmap or null if the download failed.
     */
    public static Bitmap downloadBitmap(ImageData imageData) {
        // The disk file name is the request hash in hex, so the same URL at two requested sizes is
        // stored as two separate files.
        String hash = Integer.toHexString(imageData.hashCode());
        Bitmap bitmap = getBitmapFromFileCache(hash);

        if (bitmap == null) {
            log.debug("Loading image from url = %s", imageData.urlString);
            bitmap = downloadBitmapFromUrl(imageData);

            if (bitmap == null) {
                log.error("Failed to load bitmap for image = %s", imageData);
            } else {
                try {
                    log.debug("storing image in file cache for url = %s", imageData.urlString);
                    // The bitmap is saved after downsampling, so a later disk hit for this key
                    // returns it at the same reduced size without resampling. A write failure is
                    // logged and the bitmap is still returned.
                    saveBitmapInFileCache(hash, bitmap);
                } catch (IOException e) {
                    log.error(e, "Failed to load bitmap from file cache");
                }
            }
        } else {
            log.debug("Bitmap for image = %s found in disk cache", imageData);
        }

        return bitmap;
    }

    private static Bitmap getBitmapFromFileCache(String hash) {
        // decodeFile returns null when the file is missing or cannot be decoded, which the caller
        // treats as a cache miss.
        return BitmapFactory.decodeFile(getImageCacheFile(hash).getPath());
    }

    private static void saveBitmapInFileCache(String hash, Bitmap bitmap) throws IOException {
        FileOutputStream fos = new FileOutputStream(getImageCacheFile(hash));
        // PNG is lossless, so the quality argument has no effect and nothing is lost by reloading
        // from disk.
        bitmap.compress(CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

    private static File getImageCacheFile(String hash) {
        log.debug("%s/%s.png", getBitmapCacheDirectory(), hash);

        return new File(getBitmapCacheDirectory(), hash + ".png");
    }

    private static File getBitmapCacheDirectory() {
        File bitmapCacheDirectory = new File(cacheDir, FOOTBALL_CACHE_DIRECTORY);
        // Created on demand on each lookup; the mkdir result is ignored because the folder usually
        // exists already.
        bitmapCacheDirectory.mkdir();

        return bitmapCacheDirectory;
    }

    /**
     * Returns null on any non-200 status, a missing entity, or any exception; on an exception the
     * request is aborted.
     */
    private static Bitmap downloadBitmapFromUrl(ImageData imageData) {
        Bitmap bitmap = null;
        log.debug("downloading from url = %s", imageData);
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(imageData.urlString);
        // The server may send gzip-compressed content, which getUngzippedContent unwraps before
        // the body is saved.
        AndroidHttpClient.modifyRequestToAcceptGzipResponse(getRequest);

        try {
            HttpResponse httpResponse = httpclient.execute(getRequest);
            if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return bitmap;
            }

            final HttpEntity entity = httpResponse.getEntity();
            if (entity == null) {
                return bitmap;
            }

            InputStream inputStream = null;
            // The body goes to a temp file because the image is read twice, once for its bounds
            // and once to decode it. The name includes the calling thread's hash so the two
            // download threads write separate files.
            File tmpFile = new File(cacheDir, "image_" + Thread.currentThread().hashCode() + ".tmp");
            try {
                inputStream = AndroidHttpClient.getUngzippedContent(httpResponse.getEntity());
                FileOutputStream fos = new FileOutputStream(tmpFile);

                BufferedInputStream stream = new BufferedInputStream(inputStream);
                IoUtils.copyStreamAndClose(stream, fos);

                inputStream = new FileInputStream(tmpFile);

                // Works out the sample size from the header of the first read of the file.
                int inSampleSize = calculateInSampleSizeFromStream(inputStream,
                        imageData.requiredWidth, imageData.requiredHeight);
                inputStream.close();
                log.debug("width = %d, height = %d, inSampleSize = %d",
                        imageData.requiredWidth, imageData.requiredHeight, inSampleSize);

                // A fresh stream, because the bounds pass above has consumed and closed the
                // previous one.
                inputStream = new FileInputStream(tmpFile);
                bitmap = loadBitmapFromStream(inputStream, inSampleSize);
            } finally {
                IoUtils.close(inputStream);
                // Consuming the entity releases the connection's content; the temp file is deleted
                // whether decoding worked or not.
                entity.consumeContent();

                if (!tmpFile.delete()) {
                    log.warn("Failed to delete temporary image file = %s", tmpFile);
                }
            }
        } catch (IOException e) {
            getRequest.abort();
            log.error(e, "Failed to download image from url = %s", imageData);
        } catch (IllegalStateException e) {
            getRequest.abort();
            log.error(e, "Failed to download image from url = %s", imageData);
        } catch (Exception e) {
            getRequest.abort();
            log.error(e, "Failed to download image from url = %s", imageData);
        } finally {
            // Each download makes its own client, and it is closed here on every path.
            if (httpclient != null) {
                httpclient.close();
            }
        }

        return bitmap;
    }

    /**
     * Downloads at full size, through the disk cache, into the memory cache. The -1/-1 key is the
     * one download() uses for its cache lookup.
     */
    Bitmap downloadToMemoryCache(URI uri) {
        // No view and -1/-1 sizes: stored under the key download() looks up, and decoded at full
        // size because calculateInSampleSize returns 1.
        ImageData imageData = new ImageData(uri, null, -1, -1);
        Bitmap bitmap = downloadBitmap(imageData);
        addBitmapToCache(imageData, bitmap);
        return bitmap;
    }

    /**
     * Same full-size disk-or-network path, but the result is not put in the memory cache.
     */
    static Bitmap downloadBitmap(URI uri) {
        return downloadBitmap(new ImageData(uri, null, -1, -1));
    }

    /**
     * A request: what to load, where to show it and the size to decode for. Its hash is the only
     * key used in the memory and disk caches.
     */
    private static class ImageData {
        final URI urlString;
        final ImageView imageView;
        final int requiredWidth;
        final int requiredHeight;

        public ImageData(URI urlString, ImageView imageView, int requiredWidth, int requiredHeight) {
            this.urlString = urlString;
            this.imageView = imageView;
            this.requiredWidth = requiredWidth;
            this.requiredHeight = requiredHeight;
        }

        @Override
        public String toString() {
            return "ImageData [" + urlString + ", requiredWidth=" + requiredWidth
                    + ", requiredHeight=" + requiredHeight + "] hashCode = " + hashCode();
        }

        /**
         * The view is left out of the hash, so different views asking for the same URL and size
         * share cache entries.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Example with -1/-1: 31*1-1 = 30, then 31*30-1 = 929, then 31*929 plus the URI hash =
            // 28799 + the URI hash.
            result = prime * result + requiredHeight;
            result = prime * result + requiredWidth;
            result = prime * result + ((urlString == null) ? 0 : urlString.hashCode());
            return result;
        }
    }

    /**
     * Null bitmaps are skipped, so a failed download is not cached and the next request tries
     * again.
     */
    private void addBitmapToCache(ImageData imageData, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (sHardBitmapCache) {
                log.debug("saving in memory cache bitmap for image = %s, hash = 0x%x",
                        imageData, imageData.hashCode());
                sHardBitmapCache.put(imageData.hashCode(), bitmap);
            }
        }
    }

    /**
     * @param imageData
     *            The image whose bitmap will be retrieved from the cache.
     * @return The cached bitmap or null if it was not found.
     */
    private Bitmap getBitmapFromCache(ImageData imageData) {
        // Checks the strong map first, then the soft map; a soft hit is returned without being
        // moved back into the strong map.
        int hash = imageData.hashCode();
        Bitmap bitmap = null;

        // First try the hard reference cache
        synchronized (sHardBitmapCache) {
            bitmap = sHardBitmapCache.get(hash);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to first position, so that it is removed last
                sHardBitmapCache.remove(hash);
                // Re-inserting makes this the most recently used entry, so it is the last to be
                // evicted.
                sHardBitmapCache.put(hash, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(hash);
        // A soft entry whose bitmap was collected counts as a miss and is removed.
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(hash);
            }
        }

        return null;
    }

    /**
     * Clears the image cache used internally to improve performance. Note that for memory efficiency
     * reasons, the cache will automatically be cleared after a certain inactivity delay.
     */
    public void clearCache() {
        // Only the hard map is locked; the soft map is a ConcurrentHashMap and needs no lock.
        synchronized (sHardBitmapCache) {
            sHardBitmapCache.clear();
        }
        sSoftBitmapCache.clear();
    }

    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        // Removing first keeps at most one purge pending, so the clear happens two minutes after
        // the last download() call.
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }

    /**
     * Set as a list's scroll listener, it stops downloads while a finger drags the list and
     * resumes them when scrolling stops; a fling leaves the current state as it is.
     */
    public static class OnListScrollAdapter implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                continueImageLoading();
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                pauseImageLoading();
            }
        }
    }

    /**
     * Worker loop: wait while paused, take the newest request, drop older requests for the same
     * view, download, cache, then post to the main thread.
     */
    private static class DownloadThread extends Thread {
        private BlockingDeque<ImageData> queue;
        private transient boolean paused;
        private ImageDownloader imageDownloader;

        public DownloadThread(BlockingDeque<ImageData> queue, ImageDownloader imageDownloader) {
            this.queue = queue;
            this.imageDownloader = imageDownloader;
        }

        @Override
        public void run() {
            // Runs until takeFirst is interrupted; an interrupt during a pause is only logged and
            // the loop goes on.
            while (true) {
                ImageData imageData;

                waitIfPaused();

                log.debug("reading image from queue");

                try {
                    // Blocks until a request arrives; the front holds the most recently added
                    // request.
                    imageData = queue.takeFirst();
                } catch (InterruptedException e) {
                    log.error(e, "Failed to read from image queue. Queue length = %d", queue.size());
                    break;
                }

                // Drop older queued requests for the same image view
                synchronized (queue) {
                    // Any matching items still queued were added before the one just taken, so
                    // only the newest request for a view gets downloaded.
                    for (final ImageData imageLoadingItem : queue) {
                        if (imageLoadingItem.imageView == imageData.imageView) {
                            imageLoadingQueue.remove(imageLoadingItem);
                            log.debug("removed image loading item from queue: %s", imageLoadingItem);
                        }
                    }
                }

                // Goes through the disk cache before the network and decodes at the size the
                // request asked for.
                final Bitmap bitmap = downloadBitmap(imageData);

                // A failed download posts nothing, so the view keeps its placeholder.
                if (bitmap != null) {
                    imageDownloader.addBitmapToCache(imageData, bitmap);
                    postDisplayImage(imageData, bitmap);
                }
            }
        }

        /**
         * Uses the thread's own monitor, the same one pause and unpause lock, so the flag is read
         * consistently and notifyAll wakes this wait.
         */
        private synchronized void waitIfPaused() {
            try {
                if (paused) {
                    log.debug("Image Queue is waiting...");
                    wait();
                    log.debug("Image Queue is running again.");
                }
            } catch (InterruptedException e) {
                log.warn(e, "Image download thread interrupted at wait");
            }
        }

        public synchronized void pause() {
            paused = true;
        }

        public synchronized void unpause() {
            paused = false;
            notifyAll();
        }

        private void postDisplayImage(final ImageData data, final Bitmap bitmap) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread, as the requestedImages writes do; a view recycled
                    // for another key since the request was queued keeps its current image.
                    Integer requested = requestedImages.get(data.imageView);
                    if (requested != null && requested.intValue() == data.hashCode()) {
                        data.imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
