/*
 * Immutable record of one received news flash: its text, date, topic, tipsa and article ids, and
 * an optional URL. The static factories wrap the constructor and return null instead of throwing
 * when the text or date is null. The intent factory reads every field from the extras named in
 * GcmConsts. An id of -1 means absent, and hasTipsaId and hasArticleId test for that.
 */
package se.ixdazo.notifications;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Date;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class NotificationData implements Serializable {
	private static final long serialVersionUID = 7144237682407591416L;

	private static final String BIT_LY_URL_PREFIX = "http://bit.ly/";

	private static final Logger log = Logger.getLogger(NotificationData.class);

	private final String newsText;
	private final Date newsDate;
	private final long topicId;
	private final long tipsaId;
	private final long articleId;
	private final String url;

	/**
	 * This overload swallows the failure silently, while the six-argument overload logs it.
	 */
	public static NotificationData getNewsFlashFromMessageOrNull(final String msg) {
		NotificationData notificationData = null;
		try {
			notificationData = new NotificationData(msg);
		} catch (final NotificationParseException e) {
		}
		return notificationData;
	}

	public static NotificationData getNewsFlashFromMessageOrNull(final String msg, final Date updateDate) {
		// Topic and tipsa ids default to -1 and the URL to "", so hasUrl is false.
		return getNewsFlashFromMessageOrNull(msg, updateDate, -1, -1, -1, "");
	}

	public static NotificationData getNewsFlashFromMessageOrNull(final String msg, final Date updateDate,
			final long articleId) {
		return getNewsFlashFromMessageOrNull(msg, updateDate, -1, -1, articleId, "");
	}

	public static NotificationData getNewsFlashFromMessageOrNull(final String msg, final Date updateDate,
			final long topicId, final long tipsaId, final long articleId, String url) {
		NotificationData notificationData = null;
		try {
			notificationData = new NotificationData(msg, updateDate, topicId, tipsaId, articleId, url);
		} catch (final NotificationParseException e) {
			log.error(e, "Failed to parse news flash: %s", msg);
		}
		return notificationData;
	}

	public static NotificationData getNewsFlashFromIntentOrNull(final Intent intent) {
		// Each id extra that is missing or non-numeric becomes -1. A missing message or date extra
		// makes the factory return null.
		return getNewsFlashFromMessageOrNull(getMessageFromIntent(intent), getDateFromIntent(intent),
				getGivenIdOrMinusOneFromIntent(GcmConsts.RESPONSE_KEY_TOPICID, intent),
				getGivenIdOrMinusOneFromIntent(GcmConsts.RESPONSE_KEY_TIPSAID, intent),
				getGivenIdOrMinusOneFromIntent(GcmConsts.RESPONSE_KEY_ARTICLEID, intent), getUrlFromIntent(intent));
	}

	public NotificationData(final String fullFlashText) throws NotificationParseException {
		// Uses the current time as the date, with no ids and an empty URL.
		this(fullFlashText, new Date(), -1, -1, -1, "");
	}

	public NotificationData(final String fullFlashText, final Date updatedDate, final long topicId, final long tipsaId,
			final long articleId, String url) throws NotificationParseException {
		// Only the text and date are checked; the ids and URL are stored as given.
		verifyNotNullArg(fullFlashText, "Flash text is null");
		verifyNotNullArg(updatedDate, "Time stamp is null");
		this.newsText = fullFlashText;
		this.newsDate = updatedDate;
		this.topicId = topicId;
		this.tipsaId = tipsaId;
		this.articleId = articleId;
		this.url = url;
	}

	public String getFullNewsFlashText() {
		return getNewsText();
	}

	public String getNewsText() {
		return this.newsText;
	}

	public Date getNewsDate() {
		return this.newsDate;
	}

	public long getNewsTime() {
		return newsDate.getTime();
	}

	public long getTopicId() {
		return this.topicId;
	}

	public long getTipsaId() {
		return this.tipsaId;
	}

	public boolean hasTipsaId() {
		// Any id of 0 or more counts as present, so 0 is a valid id and -1 is not.
		return getTipsaId() > -1;
	}

	public long getArticleId() {
		return this.articleId;
	}

	public boolean hasArticleId() {
		return getArticleId() > -1;
	}

	public boolean hasUrl() {
		return !StringUtils.isEmpty(url);
	}

	public boolean isClosed(final Context context) {
		return NotificationUtils.isNotificationClosed(context, topicId);
	}

	public String getUrl() {
		String urlToRet = null;
		if (StringUtils.isEmpty(url)) {
			urlToRet = null;
		} else if (url.startsWith("http")) {
			urlToRet = url;
		} else if (url.startsWith(BIT_LY_URL_PREFIX)) {
			urlToRet = url;
		} else {
			urlToRet = BIT_LY_URL_PREFIX + url;
		}
		return urlToRet;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();
		b.append('{');
		b.append(newsText).append(", ");
		b.append(newsDate.toGMTString()).append(", ");
		b.append(topicId).append(", ");
		b.append(tipsaId).append(',');
		b.append(url).append(',');
		b.append(articleId);
		b.append('}');
		return b.toString();
	}

	private static String getMessageFromIntent(final Intent intent) {
		return intent.getStringExtra(GcmConsts.RESPONSE_KEY_MESSAGE);
	}

	private static String getUrlFromIntent(final Intent intent) {
		return intent.getStringExtra(GcmConsts.RESPONSE_KEY_URL);
	}

	private static Date getDateFromIntent(final Intent intent) {
		// This is the Date that GcmBaseIntentService.onMessage stored; the result is null if the
		// extra is absent.
		return (Date) intent.getSerializableExtra(GcmConsts.RESPONSE_KEY_RECEIVED_DATE);
	}

	private static long getGivenIdOrMinusOneFromIntent(final String idKey, final Intent intent) {
		final String id = intent.getStringExtra(idKey);
		long parsedId = -1;
		try {
			// A missing extra passes null here, and Long.parseLong throws NumberFormatException
			// for it, just as for "abc". In both cases the result stays -1, while "42" gives 42.
			parsedId = Long.parseLong(id);
		} catch (final NumberFormatException e) {
		}
		return parsedId;
	}

	private static void verifyNotNullArg(final Object object, final String errMsg) throws NotificationParseException {
		if (object == null) {
			throw new NotificationParseException(errMsg);
		}
	}
}
