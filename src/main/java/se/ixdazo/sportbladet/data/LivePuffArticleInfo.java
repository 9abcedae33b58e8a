/*
 * Pairs an ArticleInfo with the title of a dialog, giving access to the article's id, title,
 * description and image URL through getters that read from the wrapped ArticleInfo.
 */
package se.ixdazo.sportbladet.data;

import se.ixdazo.android.util.StringUtils;

public class LivePuffArticleInfo {

    private ArticleInfo articleInfo;
    private String dialogTitle;

    public LivePuffArticleInfo(String dialogTitle, ArticleInfo articleInfo) {
        this.dialogTitle = dialogTitle;
        this.articleInfo = articleInfo;
    }

    public ArticleInfo getArticleInfo() {
        return articleInfo;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public int getArticleId() {
        return articleInfo.getId();
    }

    public String getPuffTitle() {
        return articleInfo.getTitle();
    }

    public String getPuffText() {
        return articleInfo.getDescription();
    }

    public boolean hasPuffText() {
        return StringUtils.isNotEmpty(getPuffText());
    }

    public String getImageUrl() {
        // An article without an image yields null here, and so does an image whose URL is null;
        // hasImageUrl treats both cases as no image.
        final ArticleImage image = articleInfo.getImage();
        return image == null ? null : image.getImageUrl();
    }

    public boolean hasImageUrl() {
        return getImageUrl() != null;
    }

    @Override
    public String toString() {
        return "[dialogTitle=" + dialogTitle + ", articleInfo=" + articleInfo + "]";
    }
}
