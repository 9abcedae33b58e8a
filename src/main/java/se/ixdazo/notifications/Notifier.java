/*
 * Builds and posts Android notifications for push messages and groups successive messages into one
 * expandable notification. sendNotification asks NotificationUtils whether the message's topic is
 * closed. If it is not, getGroupedPushMessages appends the message to a JSON record in private
 * SharedPreferences, capped at six entries, and the record's group id becomes the notification id,
 * so later messages replace the same notification. With more than one stored message, the
 * notification uses an inbox style listing them and the tap intent carries the list as JSON;
 * otherwise it uses a big-text style. clearNotifications drops the record so the next message
 * starts a new group.
 */
package se.ixdazo.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.R;

public class Notifier {

    /**
     * Upper bound on messages kept in one stored group, enforced in getGroupedPushMessages.
     */
    private static final int AB_GCM_PUSH_GROUP_MAX_SIZE = 6;

    public static final String KEY_FLASHTEXT = "flashText";
    public static final String KEY_ARTICLEID = "articleId";
    public static final String KEY_URL = "url";
    public static final String KEY_DATE = "date";

    /**
     * Preference key holding the whole group record as JSON text; the next two constants are the
     * keys inside that record for the message array and the group id.
     */
    private static final String ABGCMPushesJsonObject = "ABGCMPushesJsonRootObject";
    private static final String ABGCMPushesJsonObjectList = "ABGCMPushesJsonObjectList";
    private static final String ABGCMPushesJsonObjectGroupId = "ABGCMPushesJsonObjectGroupId";

    /**
     * Name of the private SharedPreferences file holding the group record.
     */
    private static final String AB_GCM_PUSH_GROUPING = "abGCMPushesPrefs";

    /**
     * Adds the message to the stored group and returns the group as saved. An existing non-empty
     * list gets the message appended and keeps its group id. A missing or empty list, or stored
     * text that does not parse, starts a new group with a fresh random id holding only this
     * message. If even building that fails, the empty object is stored and returned, which
     * sendNotification treats as having no messages.
     */
    private static JSONObject getGroupedPushMessages(Context context, String flashText, long articleId, String url, Date date) {

        SharedPreferences preferences = Notifier.getPrefs(context);

        //saving array, when android grouping style shall be used
        JSONObject saving = new JSONObject();

        try {

            // With nothing stored yet, the default {} parses to an empty root, whose missing list
            // sends the first message to the else branch.
            JSONObject root = new JSONObject(preferences.getString(ABGCMPushesJsonObject, "{}"));

            JSONArray messages = root.optJSONArray(ABGCMPushesJsonObjectList);

            if (messages != null && messages.length() > 0) { //to group message(s)

                messages.put(getPushMessage(flashText, articleId, url, date));

                // The list is held to at most AB_GCM_PUSH_GROUP_MAX_SIZE (6) entries. A seventh
                // message drops the oldest.
                if (messages.length() > AB_GCM_PUSH_GROUP_MAX_SIZE) {
                    JSONArray messagesWithoutOldestAdded = new JSONArray();
                    // Messages are appended at the end, so index 0 is the oldest. For example, 6
                    // stored plus 1 new gives 7, and copying indices 1 to 6 leaves 6.
                    for (int i = 1; i < messages.length(); i++) {
                        messagesWithoutOldestAdded.put(messages.get(i));
                    }

                    // Only root is saved and returned, so the trimmed array replaces the list
                    // there; the local messages still refers to the untrimmed array.
                    root.put(ABGCMPushesJsonObjectList, messagesWithoutOldestAdded);
                }

                // Keeping the existing id makes every message in the group post under the same
                // notification id, so each one replaces the shown notification.
                if (!root.has(ABGCMPushesJsonObjectGroupId)) {
                    root.put(ABGCMPushesJsonObjectGroupId, getUniqueInt());
                }

                saving = root;
            } else { //ok, there was no jsonArray with any messages at all

                saving = getNewPushMessageGroupWithMessage(flashText, articleId, url, date);
            }
        } catch (JSONException e) {
            try {
                saving = getNewPushMessageGroupWithMessage(flashText, articleId, url, date);
            } catch (JSONException e1) {
                //Ignore this message
            }
        } finally {
            //Save each time, since we have to save some kind of messages array, when grouping shall be used
            preferences.edit().putString(ABGCMPushesJsonObject, saving.toString()).commit();
        }

        return saving;
    }

    /**
     * Removing the record means the next sendNotification starts a new group with a new id instead
     * of adding to the current one.
     */
    public static void clearNotifications(Context context){
        SharedPreferences preferences = getPrefs(context);
        preferences.edit().remove(ABGCMPushesJsonObject).commit();
    }

    /**
     * Returns null when nothing is stored, when the record has no message list or when the stored
     * text does not parse.
     */
    public static JSONArray getSavedNotifications(Context context) {
        SharedPreferences preferences = getPrefs(context);
        JSONArray messages = null;
        try {

            JSONObject root = new JSONObject(preferences.getString(ABGCMPushesJsonObject, "{}"));

            messages = root.optJSONArray(ABGCMPushesJsonObjectList);
        } catch (JSONException e) {

        }

        return messages;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(AB_GCM_PUSH_GROUPING, Context.MODE_PRIVATE);
    }
    /**
     * Returns a record with a fresh group id and a one-element list; the caller decides whether to
     * store it.
     */
    private static JSONObject getNewPushMessageGroupWithMessage(String flashText, long articleId, String url, Date date) throws JSONException {

        JSONObject saving = new JSONObject();
        saving.put(ABGCMPushesJsonObjectGroupId, getUniqueInt());
        JSONArray messages = new JSONArray();
        messages.put(getPushMessage(flashText, articleId, url, date));
        saving.put(ABGCMPushesJsonObjectList, messages);

        return saving;
    }

    /**
     * Uses the public KEY_ constants as field names, so code reading the group_messages extra can
     * look fields up with them.
     */
    private static JSONObject getPushMessage(String flashText, long articleId, String url, Date date) throws JSONException {

        JSONObject message = new JSONObject();
        message.put(KEY_FLASHTEXT, flashText);
        message.put(KEY_ARTICLEID, articleId);
        message.put(KEY_URL, url);
        message.put(KEY_DATE, date);

        return message;
    }

    /**
     * Uses the system NotificationManager, adds no extra tap extras and discards the returned
     * NotifierResult.
     */
    public static void sendNotification(Context context, int smallIcon, int bigIcon, String title, Date timestamp, String flashText, long articleId, long topicId, String url, Class<?> classToOpenOnTap) {
        sendNotification(null, context, smallIcon, bigIcon, title, timestamp, flashText, articleId, topicId, url, classToOpenOnTap, null);
    }

    /**
     * As above, with extras that the tapped activity gets besides the message's own.
     */
    public static void sendNotification(Context context, int smallIcon, int bigIcon, String title, Date timestamp, String flashText, long articleId, long topicId, String url, Class<?> classToOpenOnTap, Bundle tapExtras) {
        sendNotification(null, context, smallIcon, bigIcon, title, timestamp, flashText, articleId, topicId, url, classToOpenOnTap, tapExtras);
    }

    /**
     * Posts or replaces the notification and returns the id and style class it used.
     */
    public static NotifierResult sendNotification(NotificationManager notificationManager, Context context, int smallIcon, int bigIcon, String title, Date timestamp, String flashText, long articleId, long topicId, String url, Class<?> classToOpenOnTap, Bundle tapExtras) {

        NotifierResult notifierResult = new NotifierResult();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(smallIcon)
                        .setContentTitle(title)
                        .setContentText(flashText);

        // A bigIcon of -1 means no large icon is set.
        if(bigIcon != -1) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), bigIcon));
        }

        int notId;
        JSONObject groupedMsgs;
        if (!NotificationUtils.isNotificationClosed(context, topicId)) { //ok, notification not closed

            groupedMsgs = getGroupedPushMessages(context, flashText, articleId, url, timestamp);
            // optInt falls back to a fresh random id when the record has none, as with the empty
            // object stored after a failed JSON build.
            notId = groupedMsgs.optInt(ABGCMPushesJsonObjectGroupId, getUniqueInt());
        } else { //notification has been closed already, so neither grouped nor grouping shall be used, and also, no groupedMsgs
            // The message is not stored and gets its own id, so it neither joins nor replaces the
            // grouped notification.
            groupedMsgs = new JSONObject();
            notId = getUniqueInt();
        }

        JSONArray messages = groupedMsgs.optJSONArray(ABGCMPushesJsonObjectList);

        Intent notifyIntent = new Intent(context, classToOpenOnTap);
        // CLEAR_TOP with SINGLE_TOP brings a running instance of the target activity forward to
        // receive the intent through onNewIntent, instead of stacking a new one.
        setUpNoNewActivityFlags(notifyIntent);
        notifyIntent.putExtra("message", flashText);
        notifyIntent.putExtra("timestamp", timestamp);
        notifyIntent.putExtra("topicId", Long.toString(topicId));
        notifyIntent.putExtra("articleId", Long.toString(articleId));
        notifyIntent.putExtra("url", url);
        // Added after the message's own extras, so a key in tapExtras overrides the extra of the
        // same name.
        if (tapExtras != null) {
            notifyIntent.putExtras(tapExtras);
        }

        if (messages != null && messages.length() > 1) {
            notifyIntent.putExtra("group_messages", messages.toString());
        }
        // Started when the notification is tapped
        PendingIntent pendingIntent = createPendingIntent(context, notId, notifyIntent);

        mBuilder.setContentIntent(pendingIntent);
        notifierResult.setNotificationGroup(notId);

        notifyIntent.setAction(Integer.toString(notId));

        //Grouping notifications
        if (messages != null && messages.length() > 1) {

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(title);
            // Entries that are not JSON objects are skipped. flashText is parsed as HTML, so
            // markup in it is rendered rather than shown as text.
            for (int arrIndex = messages.length() - 1; arrIndex >= 0; arrIndex--) { //Adding newest messages first (at bottom of expanded "list")
                try {
                    JSONObject msg = messages.getJSONObject(arrIndex);
                    inboxStyle.addLine(Html.fromHtml(msg.optString("flashText", "")));
                } catch (JSONException e) {
                    //Ignore this message, and jump over to the next message
                }
            }
            // The summary and content info pass messages.length() to formatted string resources,
            // e.g. 3 for three grouped messages.
            inboxStyle.setSummaryText(Html.fromHtml(context.getString(R.string.grouped_inbox_summary_text, messages.length())));
            mBuilder.setContentInfo(Html.fromHtml(context.getString(R.string.grouped_inbox_content_info,  messages.length())));
            mBuilder.setStyle(inboxStyle);

            notifierResult.setStyle(inboxStyle.getClass());
        } else {

            // Used for a single stored message or a closed topic, showing the full flashText when
            // the notification is expanded.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.setBigContentTitle(title).bigText(flashText);
            mBuilder.setStyle(bigText);

            notifierResult.setStyle(bigText.getClass());
        }

        // The delete intent starts NotificationDeletedService when the user dismisses the
        // notification; auto-cancel removes the notification when it is tapped.
        Intent intent = new Intent(context, NotificationDeletedService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, intent, 0);
        mBuilder.setDeleteIntent(pi);
        mBuilder.setAutoCancel(true);

        // A null manager falls back to the system notification service.
        if(notificationManager == null) {
            notificationManager = getNotificationManager(context);
        }

        Notification notification = mBuilder.build();

        // Posting under an id already shown replaces that notification, which is how a group stays
        // a single entry.
        notificationManager.notify(notId, notification);

        return notifierResult;
    }

    /**
     * Posts a standalone notification with vibration and the given sound. cancelAll first removes
     * every notification this app is showing, grouped ones included; the stored group record is
     * left as is. Request code 0 with FLAG_UPDATE_CURRENT means intents that match reuse one
     * PendingIntent, with its extras updated on each call.
     */
    @SuppressLint("NewApi")
    public static void notify(Context context, Intent notifyIntent, int notificationId, CharSequence tickerText, CharSequence contentTitle,
                              CharSequence contentText, Uri uri, int icon) {

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Remove all notifications already shown
        notificationManager.cancelAll();

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(tickerText)
                .setWhen(when)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSound(uri)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL; // Set notification to disappear after tap
        notificationManager.notify(notificationId, notification);
    }

    // ------------------HELPER METHODS

    private static int getUniqueInt() {
        // Uses a new Random on each call; Math.abs turns a negative draw positive, e.g. -5 becomes
        // 5.
        return Math.abs(new Random().nextInt());
    }

    protected boolean supportNotifications() {
        return false;
    }

    private static void setUpNoNewActivityFlags(Intent notifyIntent) {
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private static PendingIntent createPendingIntent(Context context, int requestCode, Intent notifyIntent) {
        return PendingIntent.getActivity(context, requestCode, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT); // Only update the PendingIntent. This is the case for notifications with grouped pushes.
    }

    /**
     * Looks up the system NotificationManager from the given context.
     */
    private static NotificationManager getNotificationManager(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

}
