/*
 * Fetches a topic configuration over HTTP on a background thread and hands it to a listener when
 * done. doInBackground calls readPushTopics for the JSON text. extractPushTopicData then turns its
 * subscribed and unsubscribed arrays into a sorted list of Topic objects wrapped in a
 * PushConfiguration, and stores the ids of topics whose tag NotificationUtils reports as closed
 * through NotificationUtils.setClosedTopicIds. The background result is a single Object that is a
 * PushConfiguration, an error String or the caught exception. onPostExecute picks the listener
 * method by the result's runtime type unless the task was cancelled.
 */
package se.ixdazo.notifications;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

import se.ixdazo.android.util.Base64;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class NotificationsLoaderTask extends AsyncTask<Void, Void, Object> {

    private static final Logger log = Logger.getLogger(NotificationsLoaderTask.class);

    private static final String JSON_KEY_UNSUBSCRIBED_TOPICS = "unsubscribedTopics";
    private static final String JSON_KEY_SUBSCRIBED_TOPICS = "subscribedTopics";
    private static final String JSON_KEY_SUBS_TOPIC_ID = "topicId";
    private static final String JSON_KEY_SUBS_TOPIC_DESC = "topicDesc";
    private static final String JSON_KEY_SUBS_TOPIC_ATTRS = "attributes";
    private static final String JSON_KEY_SUBS_TOPIC_ATTR_NAME = "name";
    private static final String JSON_KEY_SUBS_TOPIC_ATTR_VALUE = "value";
    private static final String JSON_KEY_SUBS_TOPIC_TAG = "topicTag";

    private Context context;
    private NotificationsLoaderListener listener;
    private String topicUrl;

    /**
     * Called from onPostExecute, on the thread AsyncTask delivers results to, at most once per run
     * and not at all when the task was cancelled.
     */
    public interface NotificationsLoaderListener {
        public void onError(Throwable throwable);
        public void onError(String msg);
        public void onSuccessfulResponse(PushConfiguration value);
    }

    /**
     * Keeps the list it is given rather than a copy, so later changes to that list show through
     * getTopics. Equality and hash depend only on the list, and so on each Topic's id and
     * subscribed flag.
     */
    public static class PushConfiguration {
        private final List<Topic> topics;

        public PushConfiguration(List<Topic> topics) {
            this.topics = topics;
        }

        public List<Topic> getTopics(){
            return this.topics;
        }

        /**
         * Builds a new list on every call, keeping the order of getTopics; the list is empty when
         * no topic is subscribed.
         */
        public List<Topic> getSubscribedTopics() {
            List<Topic> subTopics = new ArrayList<Topic>();
            for(Topic topic : getTopics()) {
                if(topic.isSubscribed()) {
                    subTopics.add(topic);
                }
            }
            return subTopics;
        }

        @Override
        public String toString() {
            // Joins each Topic's toString with commas inside brackets, e.g. two topics give
            // [{...},{...}] and an empty list gives [].
            StringBuilder sb = new StringBuilder();
            sb.append('[');
            Iterator<Topic> it = getTopics().iterator();
            if(it.hasNext()) {
                sb.append(it.next());
            }
            while (it.hasNext()) {
                sb.append(',').append(it.next());
            }
            sb.append(']');
            return sb.toString();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((topics == null) ? 0 : topics.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            PushConfiguration other = (PushConfiguration) obj;
            if (topics == null) {
                if (other.topics != null)
                    return false;
            } else if (!topics.equals(other.topics))
                return false;
            return true;
        }
    }



    /**
     * Copies each Topic through Topic.clone, so subscribed flags can be changed on the copy
     * without touching the originals. clone does not carry prettyName over, so copies show their
     * description until a name is set again.
     */
    public static List<Topic> makeDeepCopy(List<Topic> topics) {
        List<Topic> deepCopy = new ArrayList<Topic>(topics.size());
        for(Topic topic : topics) {
            deepCopy.add(Topic.clone(topic));
        }
        return deepCopy;
    }

    /**
     * The context is used on the background thread to read and store closed-topic state through
     * NotificationUtils.
     */
    public NotificationsLoaderTask(Context context, String topicUrl, NotificationsLoaderListener listener) {
        this.context = context;
        this.listener = listener;
        this.topicUrl = topicUrl;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        Object retval;
        String jtopics = null;
        try {
            log.debug("Loading topic data from url = %s", topicUrl);
            jtopics = readPushTopics(topicUrl);
            // A body that StringUtils reports as empty, or the literal text null, yields an error
            // message String instead of a parsed configuration.
            if(!StringUtils.isEmpty(jtopics) && !jtopics.equals("null")) {
                JSONObject jsontopics = new JSONObject(jtopics);
                retval = new PushConfiguration(extractPushTopicData(context, jsontopics));
            } else {
                retval = "Failed to fetch topic data from url = " + topicUrl;
            }
        } catch (Exception e) {
            retval = e;
            log.warn("Failed to convert to json. Content read = %s", jtopics);
            log.error(e, "Failed to read topic data from url = %s", topicUrl);
        }
        return retval;
    }

    /**
     * Subscribed topics are read first, then unsubscribed ones, into one list, and the closed ids
     * from both are merged before being stored. The list is then sorted by description through
     * Topic.compareTo, so input order is not kept.
     */
    private static List<Topic> extractPushTopicData(Context context, JSONObject data) {
        List<Topic> topicHolders = new ArrayList<Topic>();


        // optJSONArray gives null when a key is missing or not an array, and extractData treats
        // null the same as an empty array.
        JSONArray subTopics =  data.optJSONArray(JSON_KEY_SUBSCRIBED_TOPICS);
        JSONArray unsubTopics = data.optJSONArray(JSON_KEY_UNSUBSCRIBED_TOPICS);
        Set<Long> closedTopics = new HashSet<Long>();
        closedTopics.addAll(extractData(context, topicHolders, subTopics, true));
        closedTopics.addAll(extractData(context, topicHolders, unsubTopics, false));

        NotificationUtils.setClosedTopicIds(context, closedTopics);
        Collections.sort(topicHolders);

        return topicHolders;
    }


    /**
     * Appends a Topic, flagged with the given subscribed value, for each entry that has a type
     * attribute, and returns the ids of entries whose tag is closed. The closed check runs before
     * the type check, so an entry dropped for lacking a type still has its id collected.
     */
    private static Set<Long> extractData(Context context, List<Topic> topicHolders, JSONArray jTopics, boolean subbed) {

        Set<Long> closedTopicIds = new HashSet<Long>();
        if(jTopics == null || jTopics.length() == 0) {
            return closedTopicIds;
        }

        int n = jTopics.length();
        for(int i = 0; i < n; i++) {
            JSONObject jTopic =  jTopics.optJSONObject(i);
            // optString gives an empty string rather than null for a missing key, so id, desc and
            // tag are never null here.
            String id = jTopic.optString(JSON_KEY_SUBS_TOPIC_ID);
            String desc = jTopic.optString(JSON_KEY_SUBS_TOPIC_DESC);
            String tag = jTopic.optString(JSON_KEY_SUBS_TOPIC_TAG);
            JSONArray attrs = jTopic.optJSONArray(JSON_KEY_SUBS_TOPIC_ATTRS);
            String type = attrs == null ? null : getTopicType(attrs);

            boolean topicClosed = false;
            if(NotificationUtils.isNotificationClosed(tag)) {
                // Long.parseLong throws NumberFormatException for an empty or non-numeric id; it
                // propagates to doInBackground, which returns it as the error.
                closedTopicIds.add(Long.parseLong(id));
                topicClosed = true;
            }

            // Topics without a type attribute are left out of the list, with only a warning
            // logged.
            if(type == null) {
                log.warn("No type attribute for topicId = %s", id);
            } else {
                topicHolders.add(new Topic(id, desc, type, tag, topicClosed, subbed));
            }
        }

        return closedTopicIds;
    }

    /**
     * Scans the attribute objects for the first one whose name is type and returns its value. The
     * value is an empty string if the value key is missing, and null when no attribute matches,
     * which makes extractData drop the topic.
     */
    private static String getTopicType(JSONArray attrs) {
        int n = attrs.length();
        for(int i = 0; i < n; i++) {
            JSONObject attr = attrs.optJSONObject(i);
            String prop = attr.optString(JSON_KEY_SUBS_TOPIC_ATTR_NAME);
            if("type".equals(prop)) {
                return attr.optString(JSON_KEY_SUBS_TOPIC_ATTR_VALUE);
            }
        }

        return null;
    }

    /**
     * Sends one GET with an Accept: application/json header and returns the body as text. Checked
     * failures of the request, of reading the body and of base64 decoding are wrapped in
     * TopicReadException; the connection manager is shut down in finally on every path, releasing
     * the client's connections.
     */
    private static String readPushTopics(String topicUrl) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(topicUrl);

        try {

            UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
                    StringUtils.base64decode("d3NjbGllbnQ="), StringUtils.base64decode("c3VwZXI0dGhld2lu"));

            httpGet.setHeader("Accept", "application/json");

            // BasicScheme.authenticate builds the Authorization header directly, and false marks
            // it as a non-proxy header. The credentials therefore go out with the first request
            // instead of after a 401 challenge.
            httpGet.addHeader(BasicScheme.authenticate(
                    creds, "UTF-8", false));
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity respEntity = response.getEntity();

            // Only an explicit zero length returns null. A length of -1, meaning unknown such as a
            // chunked body, still reads the stream.
            if (respEntity.getContentLength() == 0) {
                return null;
            }

            return StringUtils.inputStreamToString(respEntity.getContent());

        } catch(ClientProtocolException e) {
            throw new TopicReadException("Failed to read topics", e);
        } catch(IOException e) {
            throw new TopicReadException("Failed to read topics", e);
        } catch(IllegalStateException e) {
            throw new TopicReadException("Failed to read topics", e);
        } catch(Base64.Base64DecoderException e) {
            throw new TopicReadException("Failed convert base 64 strings", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Private checked wrapper, so failures reach doInBackground's catch with the original
     * exception kept as the cause.
     */
    private static class TopicReadException extends Exception {

        private static final long serialVersionUID = 1489256327902254277L;

        public TopicReadException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Runs after doInBackground on the thread that started the task. A null result goes to
     * onError(String) with an empty message; a result of any other unlisted type reaches no
     * callback.
     */
    @Override
    protected void onPostExecute(Object response) {
        if(!isCancelled()) {

            if(response == null) {
                listener.onError("");
            } else if(response instanceof String) {
                listener.onError((String) response);
            } else if(response instanceof Throwable) {
                listener.onError((Throwable) response);
            } else if(response instanceof PushConfiguration) {
                listener.onSuccessfulResponse((PushConfiguration) response);
            }

        }
    }
}
