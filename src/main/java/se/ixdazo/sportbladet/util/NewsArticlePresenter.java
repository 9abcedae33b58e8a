/*
 * Opens an item according to its ArticleEnum type. Each handled type first records a statistics
 * hit under statisticsPath, which is shared state that each hit extends and that opening an
 * article list replaces. Most types then post an EventBus event for a subscriber to show the item.
 * For TV items, a new thread fetches the clip's article JSON and hands the parsed Article back
 * through DownloadHandler, which runs on the Looper thread that called showArticleItem. Playback
 * prefers a platform-specific stream in TvClipActivity, then a codec-ranked URL opened with
 * ACTION_VIEW, and posts StartVideoFailedEvent when neither exists.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.TvClipActivity;
import se.ixdazo.sportbladet.data.Article;
import se.ixdazo.sportbladet.data.ArticleEnum;
import se.ixdazo.sportbladet.data.ArticleInfo;
import se.ixdazo.sportbladet.data.BaseArticleInfo;
import se.ixdazo.sportbladet.data.VideoUrl;

public class NewsArticlePresenter {

    private static final Logger log = Logger.getLogger();
    private final Context context;

    /**
     * Codec preference for legacy video URLs, best first; getBestVideoUrl takes the first codec in
     * this list that the article offers.
     */
    private static List<VideoUrl.Codec> CODEC_LIST = Arrays.asList(VideoUrl.Codec.H264_AAC_high, VideoUrl.Codec.H264_AAC,
            VideoUrl.Codec.H264, VideoUrl.Codec.MPEG4_AAC);
    private static final String MP4_SUFFIX = ".mp4";

    /**
     * Prefix that each statistics hit appends its own suffix to. addSectionNameForStatistics
     * extends it and showArticleList replaces it, so its value depends on the order of earlier
     * calls.
     */
    private String statisticsPath;

    public NewsArticlePresenter(Context context, String statisticsPath) {
        this.context = context;
        this.statisticsPath = statisticsPath;
    }

    /**
     * Appends with no separator, so the caller supplies any slash: path "sport" plus "/fotboll"
     * gives "sport/fotboll".
     */
    public void addSectionNameForStatistics(String sectionName) {
        statisticsPath = statisticsPath + sectionName;
    }

    /**
     * TEXT and TV_AND_TEXT share showArticle. Types not handled here are only logged, with no
     * event posted and no statistics hit, so nothing opens.
     */
    public void showArticleItem(BaseArticleInfo articleInfo) {
        if (articleInfo.getType() == ArticleEnum.ARTICLE_LIST) {
            showArticleList((ArticleInfo) articleInfo);
        } else if (articleInfo.getType() == ArticleEnum.BLOGG) {
            showBloggArticle(articleInfo);
        } else if (articleInfo.getType() == ArticleEnum.PUFF) {
            showLivePuffArticle(articleInfo);
        } else if (articleInfo.getType() == ArticleEnum.TEXT || articleInfo.getType() == ArticleEnum.TV_AND_TEXT) {
            showArticle(articleInfo);
        } else if (articleInfo.getType() == ArticleEnum.TV) {
            // The TV hit is recorded before loading starts, so it counts even if the clip later
            // fails to start.
            new Statistics().doStatisticsRequest(context, statisticsPath + "/video", articleInfo.getId());
            showVideoClip(articleInfo);
        } else {
            log.error("No support for article type = %s", articleInfo.getType());
        }
    }

    private void showArticleList(ArticleInfo articleInfo) {
        ArticleInfo article = articleInfo;
        // Replaces rather than extends the path, so later hits from this presenter use the list
        // title as prefix: a list titled "Fotboll" logs "Fotboll/highlights", and a later article
        // logs "Fotboll/artikel".
        statisticsPath = article.getTitle();
        String categoryPrefix = statisticsPath + "/highlights";
        new Statistics().doStatisticsRequest(context, categoryPrefix, articleInfo.getId());

        EventBus.getDefault().post(new LoadArticleListEvent(article));

    }

    private void showLivePuffArticle(BaseArticleInfo articleInfo) {
        String categoryPrefix = statisticsPath + "/livepuff";
        new Statistics().doStatisticsRequest(context, categoryPrefix, articleInfo.getId());

        EventBus.getDefault().post(new LoadLivePuffArticleEvent(articleInfo));
    }

    private void showBloggArticle(BaseArticleInfo articleInfo) {
        String categoryPrefix = statisticsPath + "/blogg";
        new Statistics().doStatisticsRequest(context, categoryPrefix, articleInfo.getId());

        EventBus.getDefault().post(new LoadBloggArticleEvent(articleInfo));

    }

    protected void showArticle(BaseArticleInfo articleInfo) {
        String categoryPrefix = statisticsPath + "/artikel";
        new Statistics().doStatisticsRequest(context, categoryPrefix, articleInfo.getId());

        BaseArticleInfo article = articleInfo;

        // The event carries the same prefix that this hit was logged under.
        EventBus.getDefault().post(new LoadArticleEvent(article, categoryPrefix));
    }

    private void showVideoClip(BaseArticleInfo articleInfo) {
        // An empty URL ends here with no fetch and no StartVideoFailedEvent.
        if (StringUtils.isNotEmpty(articleInfo.getUrl())) {
            loadVideoArticle(articleInfo.getUrl());
        }
    }

    private void loadVideoArticle(final String videoArticleUrl) {
        // Created on the calling thread, so it binds to that thread's Looper and its callbacks run
        // there; the Handler constructor throws if the calling thread has no Looper.
        final Handler handler = new DownloadHandler(this);
        log.debug("Video article Url = %s", videoArticleUrl);

        final Cache cache = Cache.getCacheForDir(context.getCacheDir());

        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonObject = JSONFetcher.getObject(videoArticleUrl, cache);

                    if (jsonObject == null) {
                        sendFailedMessage();
                    } else {
                        final Article article = Article.createArticleFromJson(jsonObject);
                        if (!article.hasVideoUrls() && !article.hasNewVideoUrls()) {
                            log.error("Video article does not have videoUrls");
                            sendFailedMessage();
                        } else {
                            sendArticleMessage(article);
                        }
                    }

                } catch (final IllegalArgumentException e) {
                    // Any exception, not only a parse error, becomes a failure message, so a fetch
                    // that throws still gets a reply to the handler.
                    log.error(e, "Failed to parse article list json from url = %s", videoArticleUrl);
                    sendFailedMessage();
                } catch (final Exception e) {
                    log.error(e, "Failed to parse article list json from url = %s", videoArticleUrl);
                    sendFailedMessage();
                }
            }

            private void sendFailedMessage() {
                sendMessage(null);
            }

            private void sendArticleMessage(Article article) {
                sendMessage(article);
            }

            private void sendMessage(Article article) {
                // what is 1 with the Article as obj on success, and 0 with null on failure;
                // DownloadHandler switches on that code.
                handler.sendMessage(handler.obtainMessage(article == null ? 0 : 1, article));
            }
        };
        thread.start();
    }

    private void failedToStartVideo() {
        log.debug("NewsArticlePresenter.post(StartVideoFailedEvent)");
        EventBus.getDefault().post(new StartVideoFailedEvent());
    }

    /**
     * New-format URLs are tried first. Only if none is found does the legacy codec list decide,
     * and only if that also finds nothing does it post the failure event.
     */
    private void startPlayingVideo(Article videoArticle) {
        String videoUrl = null;
        Intent intent;

        if (videoArticle.hasNewVideoUrls()) {
            videoUrl = getNewVideoUrl(videoArticle);
        }

        if (videoUrl != null) {
            intent = new Intent(context, TvClipActivity.class);
            intent.putExtra("videoUrl", videoUrl);
        } else {
            VideoUrl url = getBestVideoUrl(videoArticle);
            if (url == null) {
                failedToStartVideo();
                return;
            }
            videoUrl = url.getVideoUrl();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        }

        log.debug("Loading url = %s", videoUrl);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity, such as an
        // application context.
        context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static String getNewVideoUrl(Article videoArticle) {
        String key = getAndroidTagForCurrentVersion();
        log.debug("Using url for version = %s", key);

        return getBestStreamFromList(videoArticle.getNewVideoUrls(key));
    }

    /**
     * Prefers the first ".mp4" entry, then the first entry, then null: ["a.m3u8", "b.mp4"] gives
     * "b.mp4", ["a.m3u8"] gives "a.m3u8", and [] gives null.
     */
    private static String getBestStreamFromList(List<String> newVideoUrls) {
        for (String url : newVideoUrls) {
            if (url.endsWith(MP4_SUFFIX)) {
                return url;
            }
        }

        return newVideoUrls.isEmpty() ? null : newVideoUrls.get(0);
    }

    /**
     * Maps the SDK level to the key passed to getNewVideoUrls: 14 and up gives ANDROID4, 11 to 13
     * gives ANDROID3, and anything lower gives ANDROID2. For example, level 13 gives ANDROID3.
     */
    private static String getAndroidTagForCurrentVersion() {
        String tag;
        final int version = Build.VERSION.SDK_INT;
        if (version >= 14) {
            tag = "ANDROID4";
        } else if (version >= 11) {
            tag = "ANDROID3";
        } else {
            tag = "ANDROID2";
        }
        return tag;
    }

    /**
     * Logs every offered URL, then returns the URL for the first codec in CODEC_LIST that the
     * article has. An article offering H264 and MPEG4_AAC gets H264, and the result is null when
     * no codec matches.
     */
    private static VideoUrl getBestVideoUrl(Article videoArticle) {
        for (VideoUrl url : videoArticle.getVideoUrls()) {
            log.debug("Available video = %s", url);
        }

        VideoUrl videoUrl = null;

        for (VideoUrl.Codec codec : CODEC_LIST) {
            if (videoArticle.hasVideoUrl(codec)) {
                videoUrl = videoArticle.getVideoUrl(codec);
                break;
            }
        }

        return videoUrl;
    }

    public static class LoadArticleEvent {
        private BaseArticleInfo articleInfo;
        private String categoryPrefix;

        public LoadArticleEvent(BaseArticleInfo articleInfo, String categoryPrefix) {
            this.articleInfo = articleInfo;
            this.categoryPrefix = categoryPrefix;
        }

        public BaseArticleInfo getArticleInfo() {
            return articleInfo;
        }

        public String getCategoryPrefix() {
            return categoryPrefix;
        }
    }

    public static class LoadBloggArticleEvent {
        private BaseArticleInfo articleInfo;

        public LoadBloggArticleEvent(BaseArticleInfo articleInfo) {
            this.articleInfo = articleInfo;
        }

        public BaseArticleInfo getArticleInfo() {
            return articleInfo;
        }
    }

    public static class LoadLivePuffArticleEvent {
        private BaseArticleInfo articleInfo;

        public LoadLivePuffArticleEvent(BaseArticleInfo articleInfo) {
            this.articleInfo = articleInfo;
        }

        public BaseArticleInfo getArticleInfo() {
            return articleInfo;
        }
    }

    public static class LoadPuffArticleEvent {
        private BaseArticleInfo articleInfo;

        public LoadPuffArticleEvent(BaseArticleInfo articleInfo) {
            this.articleInfo = articleInfo;
        }

        public BaseArticleInfo getArticleInfo() {
            return articleInfo;
        }
    }

    public static class LoadArticleListEvent {
        private ArticleInfo articleInfo;

        public LoadArticleListEvent(ArticleInfo articleInfo) {
            this.articleInfo = articleInfo;
        }

        public ArticleInfo getArticleInfo() {
            return articleInfo;
        }
    }

    public static class StartVideoFailedEvent {

    }

    /**
     * Static, with only a weak reference, so a pending message does not keep the presenter
     * reachable. If the presenter has already been collected, the result is logged and dropped.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<NewsArticlePresenter> presenterRef;

        public DownloadHandler(NewsArticlePresenter presenter) {
            presenterRef = new WeakReference<NewsArticlePresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            final NewsArticlePresenter presenter = presenterRef.get();
            if (presenter == null) {
                log.warn("Got null %s reference for handler", NewsArticlePresenter.class.getName());
                return;
            }

            // Any code other than 1 counts as failure.
            if (msg.what == 1) {
                Article article = (Article) msg.obj;
                presenter.startPlayingVideo(article);
            } else {
                presenter.failedToStartVideo();
            }
        }
    }
}
