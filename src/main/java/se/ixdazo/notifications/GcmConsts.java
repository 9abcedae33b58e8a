/*
 * Intent extra keys that GCM messages are read with.
 */
package se.ixdazo.notifications;

public class GcmConsts {

	public static final String RESPONSE_KEY_TOPICID = "topicId";
	public static final String RESPONSE_KEY_COLLAPSE = "collapse_key";
	public static final String RESPONSE_KEY_SOUND = "sound";
	public static final String RESPONSE_KEY_MESSAGE = "message";
	public static final String RESPONSE_KEY_URL = "url";
	/**
	 * Unlike the other keys, this one is written into the intent by GcmBaseIntentService.onMessage
	 * before NotificationData reads it.
	 */
	public static final String RESPONSE_KEY_RECEIVED_DATE = "timestamp";
	public static final String RESPONSE_KEY_ARTICLEID = "articleId";
	public static final String RESPONSE_KEY_TIPSAID = "tipsaId";
	public static final String RESPONSE_KEY_GROUP_MESSAGES = "group_messages";
	public static final String RESPONSE_KEY_REGISTRATION_ID = "registrationId";

}
