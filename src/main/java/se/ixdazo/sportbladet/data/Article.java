/*
 * Builds an article model from a JSON object. The private constructor reads the required scalar
 * fields and hands each nested array to a builder that parses it element by element, logging and
 * skipping any element that fails. Video links arrive in one of two shapes: a JSON array of video
 * objects, or a JSON object that maps a codec name to a list of URL strings. The constructor fills
 * the field for the shape it finds and sets the other to an empty collection. Getters return the
 * parsed lists, and the has methods test them for emptiness.
 */
package se.ixdazo.sportbladet.data;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.android.util.Logger;

public class Article {

    private static final Logger log = Logger.getLogger();

    private String title;
    private String subTitle;
    private String leadText;
    private String fullText;
    private Date publishedDate;
    private String mobileUrl;
    private String webArticleUrl;
    private String byline;
    private boolean facebookCommentsVisible;
    private int articleId;

    private List<TextParagraph> paragraphs;
    private List<ArticleImage> images;
    /**
     * Filled only when VideoUrls is a JSON array and empty otherwise, so one of the two video
     * fields is always an empty collection.
     */
    private List<VideoUrl> videoUrls;
    /**
     * Filled only when VideoUrls is a JSON object, mapping each key to its list of URL strings.
     */
    private Map<String, List<String>> newVideoUrls;
    private List<RelatedArticle> relatedArticles;

    public static Article createArticleFromJson(JSONObject jsonObject) {
        return new Article(jsonObject);
    }

    /**
     * A missing required key, or a VideoUrls value that is neither an array nor an object, raises
     * JSONException, which is logged and rethrown as IllegalArgumentException. An unparseable
     * PubDate is rethrown the same way. A bad image, paragraph, video or related article does not
     * fail the article.
     */
    private Article(JSONObject jsonObject) {
        try {
            title = jsonObject.getString("Title");
            subTitle = jsonObject.getString("Subtitle");
            fullText = jsonObject.getString("FullText");
            leadText = jsonObject.getString("LeadText");
            mobileUrl = jsonObject.getString("MobileArticleUrl");
            webArticleUrl = jsonObject.getString("WebArticleUrl");
            byline = jsonObject.getString("Byline");
            facebookCommentsVisible = jsonObject.getBoolean("ShowFacebookComments");
            articleId = jsonObject.getInt("Id");
            images = createImages(jsonObject.getJSONArray("Images"));
            relatedArticles = createRelatedArticles(jsonObject.getJSONArray("RelatedArticles"));

            // Reading with get instead of a typed getter lets the code check which shape was sent
            // before choosing a parser.
            Object videoUrlObject = jsonObject.get("VideoUrls");
            if (isObjectOldApi(videoUrlObject)) {
                videoUrls = createVideoUrls((JSONArray) videoUrlObject);
                newVideoUrls = Collections.emptyMap();
            } else {
                videoUrls = Collections.emptyList();
                newVideoUrls = createVideoUrlMap(jsonObject.getJSONObject("VideoUrls"));
            }

            paragraphs = createParagraphs(jsonObject.getJSONArray("Text"));
            String dateString = jsonObject.getString("PubDate");
            try {
                publishedDate = DateUtils.parseZuluTimeFromString(dateString);
            } catch (ParseException e) {
                log.error("Failed to parse date = %s", dateString);
                throw new IllegalArgumentException("Failed to parse date " + dateString, e);
            }
        } catch (JSONException e) {
            log.error("Failed to parse article list jsonData = %s", jsonObject);
            throw new IllegalArgumentException("Failed to parse jsonObject", e);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getLeadText() {
        return leadText;
    }

    public String getFullText() {
        return fullText;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public String getWebUrl() {
        return webArticleUrl;
    }

    public Date getPublishedDate() {
        return publishedDate;
    }

    public String getByline() {
        return byline;
    }

    public int getId() {
        return articleId;
    }

    public List<TextParagraph> getParagraphs() {
        return paragraphs;
    }

    public boolean hasParagraphs() {
        return !getParagraphs().isEmpty();
    }

    public List<ArticleImage> getImages() {
        return images;
    }

    public boolean hasImages() {
        return !getImages().isEmpty();
    }

    public List<VideoUrl> getVideoUrls() {
        return videoUrls;
    }

    public boolean hasVideoUrls() {
        return !getVideoUrls().isEmpty();
    }

    public Map<String, List<String>> getNewVideoUrls() {
        return newVideoUrls;
    }

    public boolean hasNewVideoUrls() {
        return !getNewVideoUrls().isEmpty();
    }

    /**
     * Looks up the URL list for one codec key. An unknown key, or array-form data where the map is
     * empty, yields an empty list instead of null.
     */
    public List<String> getNewVideoUrls(final String codec) {
        if (newVideoUrls.containsKey(codec)) {
            return newVideoUrls.get(codec);
        }
        return Collections.<String>emptyList();
    }

    public boolean hasVideoUrl(VideoUrl.Codec codec) {
        return getVideoUrl(codec) != null;
    }

    /**
     * Returns the first array-form video whose codec matches, or null. With object-form data
     * getVideoUrls is empty, so this returns null.
     */
    public VideoUrl getVideoUrl(VideoUrl.Codec codec) {
        for (VideoUrl url : getVideoUrls()) {
            if (url.isCodec(codec)) {
                return url;
            }
        }
        return null;
    }

    /**
     * codecs is read as a preference order: each codec is tried in turn and the first match wins.
     * For example, with [a, b] where only b has a video, the b video is returned.
     */
    public VideoUrl getVideoUrl(List<VideoUrl.Codec> codecs) {
        for (VideoUrl.Codec codec : codecs) {
            VideoUrl url = getVideoUrl(codec);
            if (url != null) {
                return url;
            }
        }
        return null;
    }


    public List<RelatedArticle> getRelatedArticles() {
        return relatedArticles;
    }

    public boolean hasRelatedArticles() {
        return !getRelatedArticles().isEmpty();
    }

    public boolean isFacebookCommentsVisible() {
        return facebookCommentsVisible;
    }

    private static boolean isObjectOldApi(Object videoUrlObject) {
        return videoUrlObject instanceof JSONArray;
    }

    /**
     * Keeps array order. An element that fails to parse is logged and left out, so the list can be
     * shorter than the array.
     */
    private List<TextParagraph> createParagraphs(JSONArray paragraphs) {
        final List<TextParagraph> textParagraphs = new ArrayList<TextParagraph>();
        for (int i = 0; i < paragraphs.length(); i++) {
            try {
                textParagraphs.add(TextParagraph.createParagraphFromArticleJson(
                        paragraphs.getJSONObject(i)));
            } catch (Exception e) {
                log.error(e, "Failed to extract json object at index %d from paragraph array = %s", i, paragraphs);
            }
        }
        return textParagraphs;
    }

    private static List<ArticleImage> createImages(JSONArray images) {
        final List<ArticleImage> articleImages = new ArrayList<ArticleImage>();
        for (int i = 0; i < images.length(); i++) {
            try {
                articleImages.add(ArticleImage.createImageFromArticleJson(
                        images.getJSONObject(i)));
            } catch (Exception e) {
                log.error(e, "Failed to extract json object at index %d from image array = %s", i, images);
            }
        }
        return articleImages;
    }

    /**
     * names() returns null for an empty object, hence the check. A key whose value cannot be read
     * as an array is logged and left out of the map.
     */
    private static Map<String, List<String>> createVideoUrlMap(JSONObject videoUrls) {
        final Map<String, List<String>> videoUrlsMap = new HashMap<String, List<String>>();
        JSONArray jsonNames = videoUrls.names();
        if (jsonNames != null) {
            int lengthOfNamesArray = jsonNames.length();
            for (int i = 0; i < lengthOfNamesArray; i++) {
                try {
                    String name = jsonNames.getString(i);
                    List<String> subList = getVideoUrls(videoUrls.getJSONArray(name));
                    videoUrlsMap.put(name, subList);
                } catch (JSONException e) {
                    log.error("Failed to access index %d in json array = %s", i, videoUrls);
                }
            }
        }
        return videoUrlsMap;
    }
    /**
     * Throws on the first element it cannot read, so createVideoUrlMap drops that whole codec
     * entry instead of keeping a partial list.
     */
    private static List<String> getVideoUrls(JSONArray categorizedVideoUrls) throws JSONException {
        final List<String> urlstrings = new ArrayList<String>();
        int length = categorizedVideoUrls.length();
        for (int i = 0; i < length; i++) {
            urlstrings.add(categorizedVideoUrls.getString(i));
        }
        return urlstrings;
    }
    
    private static List<VideoUrl> createVideoUrls(JSONArray videoUrls) {
        final List<VideoUrl> urlstrings = new ArrayList<VideoUrl>();
        int lengthOfVideoUrlsArray = videoUrls.length();
        for (int i = 0; i < lengthOfVideoUrlsArray; i++) {
            try {
                urlstrings.add(VideoUrl.createUrlFromArticleJson(
                        videoUrls.getJSONObject(i)));
            } catch (Exception e) {
                log.error(e, "Failed to extract json object at index %d from image array = %s", i, videoUrls);
            }
        }
        return urlstrings;
    }

    /**
     * Uses a HashSet, so duplicates (judged by RelatedArticle's equals and hashCode) collapse to
     * one, and the returned order need not follow the JSON array. Image-slideshow entries are
     * skipped, and entries that fail to parse are logged and skipped.
     */
    private List<RelatedArticle> createRelatedArticles(JSONArray relatedArticleJsonData) {
        final Set<RelatedArticle> relatedArticlesList = new HashSet<RelatedArticle>();

        int length = relatedArticleJsonData.length();
        for (int i = 0; i < length; i++) {
            try {
                RelatedArticle article = RelatedArticle.createArticleFromJson(
                        relatedArticleJsonData.getJSONObject(i));
                if (article.getType() == ArticleEnum.IMAGE_SLIDESHOW) {
                    log.warn("Currently ignoring BILDSPEL, article id = %d", article.getId());
                } else {
                    log.debug("Adding %s to the set of related articles", article.getId());
                    relatedArticlesList.add(article);
                }
            } catch (Exception e) {
                log.error(e, "Failed to extract json object at index %d from related article array = %s", i, relatedArticleJsonData);
            }
        }
        log.verbose("related article count = %s", relatedArticlesList.size());
        return new ArrayList<RelatedArticle>(relatedArticlesList);
    }

    @Override
    public String toString() {
        // The related-article and image counts appear only when non-empty; for example, {"T",
        // subTitle="S", date=..., id=7, numberOfImages=2}.
        StringBuilder b = new StringBuilder();
        b.append("{\"");
        b.append(getTitle()).append("\", subTitle=\"");
        b.append(getSubTitle()).append("\", date=");
        b.append(getPublishedDate()).append(", id=");
        b.append(getId());
        if (hasRelatedArticles()) {
            b.append(", numberOfRelatedArticles=");
            b.append(getRelatedArticles().size());
        }
        if (hasImages()) {
            b.append(", numberOfImages=");
            b.append(getImages().size());
        }
        b.append('}');
        return b.toString();
    }
}
