/*
 * Article reference whose fields are all read by BaseArticleInfo's JSON constructor; this type
 * adds only a factory and a toString listing the quoted title, type, published date and id.
 */
package se.ixdazo.sportbladet.data;

import org.json.JSONObject;

public class RelatedArticle extends BaseArticleInfo {
    
    public static RelatedArticle createArticleFromJson(JSONObject jsonObject) {
        return new RelatedArticle(jsonObject);
    }
    
    private RelatedArticle(JSONObject jsonObject) {
        super(jsonObject);
    }

    
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("{\"");
        b.append(getTitle()).append("\", type=");
        b.append(getType()).append(", date=");
        b.append(getPublishedDate()).append(", id=");
        b.append(getId());
        b.append('}');

        return b.toString();
    }
}
