/*
 * Handles GCM pushes for the hockey edition: each incoming intent is kept, the base service turns
 * it into a news or tip notification, and the overrides here supply icons, target activity and
 * extras. A news push that carries numeric tournament and match ids gets them added as int extras,
 * so its notification can lead to that match.
 */
package se.ixdazo.sportbladet.hockey;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import se.ixdazo.notifications.GcmBaseIntentService;
import se.ixdazo.notifications.GcmConsts;
import se.ixdazo.notifications.NotificationData;
import se.ixdazo.notifications.Notifier;
import se.ixdazo.sportbladet.util.GcmSportConsts;

/**
 * The app's GCM service; GcmBroadcastReceiver starts it as getPackageName() + ".GcmIntentService".
 * Pushes are shown grouped, and a push that names a tournament and a match opens MainActivity on
 * that match (as its "leagueId" and "matchId").
 */
public class GcmIntentService extends GcmBaseIntentService {

	/**
	 * The push being handled, set in onMessage; sendNotification and displayTipsaNotification read
	 * raw extras from it that the NotificationData does not carry.
	 */
	private Intent pushIntent;

	public GcmIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Stored before the base class runs, so the overrides it calls can reach this push's
		// extras.
		pushIntent = intent;
		super.onMessage(context, intent);
	}

	@Override
	protected boolean supportNotifications() {
		return true;
	}

	@Override
	protected void sendNotification(NotificationData newsFlash) {
		Bundle matchExtras = new Bundle();
		// Each id is added only if the push holds it as a number, so the bundle may hold both, one
		// or neither key.
		putIdIfGiven(matchExtras, "leagueId", GcmSportConsts.RESPONSE_KEY_TOURNAMENT_ID);
		putIdIfGiven(matchExtras, "matchId", GcmSportConsts.RESPONSE_KEY_MATCH_ID);
		Notifier.sendNotification(this, getNotificationIconId(), getNotificationLargeIconId(), getString(R.string.app_name),
				newsFlash.getNewsDate(), newsFlash.getFullNewsFlashText(), newsFlash.getArticleId(), newsFlash.getTopicId(),
				newsFlash.getUrl(), getNotificationActivity(), matchExtras);
	}

	private void putIdIfGiven(Bundle extras, String key, String pushKey) {
		try {
			// A push value of "42" becomes the int 42; a missing key gives parseInt(null) and text
			// like "abc" fails to parse, and both throw NumberFormatException, which skips the
			// key.
			extras.putInt(key, Integer.parseInt(pushIntent.getStringExtra(pushKey)));
		} catch (NumberFormatException e) {
			// Not given: MainActivity then opens no match.
		}
	}

	@Override
	protected void displayTipsaNotification(long tipsaId) {
		Intent intent = new Intent(this, getNotificationActivity());
		String message = pushIntent.getStringExtra(GcmConsts.RESPONSE_KEY_MESSAGE);
		// The long tip id is narrowed to int for the notification id, keeping its low 32 bits; the
		// push message is passed twice, in the second and fourth text slots.
		se.ixdazo.sportbladet.util.Notifier.notify(this, intent, (int) tipsaId, message, getString(R.string.app_name), message, null,
				getTipsaIconId());
	}

	@Override
	protected int getNotificationIconId() {
		return R.drawable.puck;
	}

	@Override
	protected int getTipsaIconId() {
		return R.drawable.puck;
	}

	@Override
	protected Class<?> getNotificationActivity() {
		return MainActivity.class;
	}
}
