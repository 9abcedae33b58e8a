/*
 * Parses section feeds and articles from JSON strings and checks what the parsers keep, drop and
 * reorder. A feed's entries are split into articles and link entries. Unknown types, incomplete
 * images, blog entries without a link and untitled sections are left out, and a feed without
 * Sections is refused. An article keeps one related entry per id and drops the slideshow entry and
 * an image without a size. It formats the caption, and it reads video addresses either as a codec
 * list or as lists per Android version.
 */
package se.ixdazo.sportbladet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleParsingTest {

    /**
     * Has the same shape as NewsApp.entry, with the title T followed by the id and a short article
     * URL.
     */
    private static String entry(int type, int id, String extra) {
        return "{\"Type\":" + type + ",\"Id\":" + id + ",\"Title\":\"T" + id + "\",\"ArticleUrl\":\"http://a/" + id
                + "?x\",\"PubDate\":\"2014-10-07T13:26:06Z\",\"Description\":\"\",\"ShowRead\":false,"
                + "\"ShowDate\":false,\"SectionUrl\":\"\"" + extra + "}";
    }

    @Test
    public void sectionFeedSplitsLinksFromArticlesAndSkipsBadEntries() throws Exception {
        // Type 10 (id 1) is a link entry, and types 0 and 37 with a link (ids 2 and 6) are
        // articles. Ids 3, 4 and 5 are expected to be dropped.
        String feed = "{\"SectionName\":\"Hockey\",\"Sections\":[{\"StreamerText\":\"Nytt\",\"Articles\":["
                + entry(10, 1, "") + "," + entry(0, 2, ",\"Image\":{\"Url\":\"http://i/2\",\"Photographer\":\"\","
                + "\"Height\":3,\"Width\":4}") + ","
                + entry(99, 3, "") + ","                                    // unknown type
                + entry(0, 4, ",\"Image\":{\"Url\":\"http://i/4\"}") + ","  // incomplete image
                + entry(37, 5, "") + ","                                    // blog entry without LinkUrl
                + entry(37, 6, ",\"LinkUrl\":\"http://blogg/6\"") + "]},"
                + "{\"Articles\":[]}]}";                                     // section without title

        ArticleSectionList list = ArticleSectionList.createArticleListFromJson(new JSONObject(feed));

        // The second, untitled section is dropped, leaving one.
        assertEquals(1, list.getAllArticleSections().size());
        ArticleSection section = list.getAllArticleSections().get(0);
        // getAllArticles lists articles first, in feed order (2, then 6), and then link entries
        // (1). getArticleSections holds only the type-10 entry.
        assertEquals(Arrays.asList(2, 6, 1), ids(section.getAllArticles()));
        assertEquals(Arrays.asList(1), ids(section.getArticleSections()));
        // The width comes from the entry's Image Width field, which is 4.
        assertEquals(4, section.getArticles().get(0).getImage().getWidth());
        assertEquals("http://blogg/6", section.getArticles().get(1).getLinkUrl());
    }

    @Test(expected = IllegalArgumentException.class)
    public void sectionFeedWithoutSectionsIsRefused() throws Exception {
        ArticleSectionList.createArticleListFromJson(new JSONObject("{\"SectionName\":\"Hockey\"}"));
    }

    private static final String ARTICLE_HEAD = "{\"Id\":7,\"Title\":\"Rubrik\",\"Subtitle\":\"\",\"FullText\":\"\","
            + "\"LeadText\":\"Ingress\",\"MobileArticleUrl\":\"\",\"WebArticleUrl\":\"http://web/7\",\"Byline\":\"Av X\","
            + "\"ShowFacebookComments\":false,\"PubDate\":\"2014-10-07T13:26:06Z\",\"Text\":[],";

    @Test
    public void articleDropsSlideshowsAndDuplicatesFromRelatedAndReadsTheCaption() throws Exception {
        Article article = Article.createArticleFromJson(new JSONObject(ARTICLE_HEAD
                + "\"Images\":[{\"Url\":\"http://i/7\",\"Photographer\":\"Foto: A\",\"Caption\":\"Jubel\","
                + "\"CaptionLeadtext\":\"\",\"ImageSize\":{\"Height\":3,\"Width\":4}},{\"Url\":\"http://i/8\"}],"
                + "\"RelatedArticles\":[" + entry(0, 1, "") + "," + entry(0, 1, "") + ",{\"Type\":15,\"Id\":2,"
                + "\"Title\":\"Bildspel\",\"PubDate\":\"2014-10-07T13:26:06Z\"}," + entry(3, 3, "") + "],"
                + "\"VideoUrls\":[]}"));

        // There are four related entries. The repeated id 1 and the type-15 slideshow go, leaving
        // ids 1 and 3. The second image, which has only a Url, is dropped.
        assertEquals(2, article.getRelatedArticles().size());
        assertEquals(1, article.getImages().size());
        // The caption, then the photographer, each followed by a newline. The empty
        // CaptionLeadtext adds nothing.
        assertEquals("Jubel\nFoto: A\n", article.getImages().get(0).getFormattedCaptionText());
    }

    @Test
    public void videoUrlsComeAsCodecListOrAsListsPerAndroidVersion() throws Exception {
        Article old = Article.createArticleFromJson(new JSONObject(ARTICLE_HEAD + "\"Images\":[],\"RelatedArticles\":[],"
                + "\"VideoUrls\":[{\"Url\":\"http://v/1.3gp\",\"Codec\":\"H264\"},{\"Url\":\"http://v/1.mp4\",\"Codec\":\"h264_aac\"}]}"));
        Article current = Article.createArticleFromJson(new JSONObject(ARTICLE_HEAD + "\"Images\":[],\"RelatedArticles\":[],"
                + "\"VideoUrls\":{\"ANDROID4\":[\"http://v/1.m3u8\",\"http://v/1.mp4\"],\"ANDROID2\":\"http://v/1.mp4\"}}"));

        assertEquals("http://v/1.3gp", old.getVideoUrl(Arrays.asList(VideoUrl.Codec.H264_AAC, VideoUrl.Codec.H264)).getVideoUrl());
        // The array form fills only the codec list and leaves the per-version map empty.
        assertTrue(old.getNewVideoUrls().isEmpty());
        assertEquals(Arrays.asList("http://v/1.m3u8", "http://v/1.mp4"), current.getNewVideoUrls("ANDROID4"));
        // Only array values enter the per-version map. ANDROID2 holds a plain string and is left
        // out. The object form leaves the codec list empty.
        assertTrue(!current.getNewVideoUrls().containsKey("ANDROID2"));
        assertTrue(current.getVideoUrls().isEmpty());
    }

    private static List<Integer> ids(List<? extends BaseArticleInfo> articles) {
        // Collects the ids in list order, so the assertions compare order as well as content.
        Integer[] ids = new Integer[articles.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = articles.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
