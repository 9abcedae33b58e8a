/*
 * Maps integer article type codes to constants; enumFromIntType scans the constants and throws
 * IllegalArgumentException for any code not listed, so 15 gives IMAGE_SLIDESHOW and 1 fails.
 */
package se.ixdazo.sportbladet.data;

public enum ArticleEnum { 

    TEXT(0), 
    TV(3),
    ARTICLE_LIST(10),
    TV_AND_TEXT(8), 
    IMAGE_SLIDESHOW(15), 
    PUFF(24), 
    BLOGG(37);


    private int type;
    private ArticleEnum(int type) {
        this.type = type;
    }

    private int getType() {
        return type;
    }

    public static ArticleEnum enumFromIntType(int type) {
        for (ArticleEnum articleEnum : ArticleEnum.values()) {
            if (articleEnum.getType() == type) {
                return articleEnum;
            }
        }
        throw new IllegalArgumentException("Unsupported enum type value, " + type);
    }
}
