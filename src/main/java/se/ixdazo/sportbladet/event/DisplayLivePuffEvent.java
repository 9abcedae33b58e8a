/*
 * Event that wraps one LivePuffArticleInfo, fixed in the constructor and returned unchanged, so a
 * receiver can show it.
 */
package se.ixdazo.sportbladet.event;

import se.ixdazo.sportbladet.data.LivePuffArticleInfo;

public class DisplayLivePuffEvent {

    private LivePuffArticleInfo articleInfo;

    public DisplayLivePuffEvent(LivePuffArticleInfo articleInfo) {
        this.articleInfo = articleInfo;
    }

    public LivePuffArticleInfo getLivePuffArticleInfo() {
        return articleInfo;
    }

}
