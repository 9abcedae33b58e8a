/*
 * Shared string constants naming the keys message, sound, collapse_key, url and several ids, so
 * callers read each field of a message by one agreed name.
 */
package se.ixdazo.sportbladet.util;

public class GcmSportConsts {
    public static final String RESPONSE_KEY_MESSAGE = "message";
    public static final String RESPONSE_KEY_SOUND = "sound";
    public static final String RESPONSE_KEY_COLLAPSE = "collapse_key";
    public static final String RESPONSE_KEY_TOPIC_ID = "topicId";
    public static final String RESPONSE_KEY_TOURNAMENT_ID = "tournamentId";
    public static final String RESPONSE_KEY_MATCH_ID = "matchId";
    public static final String RESPONSE_KEY_ARTICLE_ID = "articleId";
    public static final String RESPONSE_KEY_URL = "url";
}
