/*
 * Fetches a device's push-notification topics from a message server, groups them for display, and
 * sends the chosen subscriptions back. readTopics registers this manager on the application event
 * bus and starts an AsyncTask that downloads JSON and parses it into Topic objects. The task posts
 * a sticky TopicReadResultEvent, and onEvent unregisters and turns it into either HasTopicEvent or
 * FailedToReadTopicEvent. saveTopics builds a register URL with one topic parameter per subscribed
 * topic and sends it from a plain thread, trying up to three times. createTopicGroups buckets
 * topics by team id into match groups and news groups.
 */
package se.ixdazo.sportbladet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.TopicAttribute;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.event.FailedToReadTopicEvent;
import se.ixdazo.sportbladet.event.HasTopicEvent;
import se.ixdazo.sportbladet.event.TopicReadResultEvent;

public class TopicsManager {

    private static final Logger log = Logger.getLogger();

    /**
     * The connection timeout is 30 seconds and the socket read timeout is 5 seconds; only the
     * topic fetch in readTopics uses them, while makeRequest builds its clients with default
     * parameters.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(30);
    private static final int DATA_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(5);

    /**
     * Upper bound on GET attempts in makeRequest; a 200 response on any attempt ends the loop
     * early.
     */
    private static final int MAX_REGISTER_ATTEMPS = 3;
    private static final int STATUS_CODE_OK = 200;

    /**
     * Both fragments begin with '&' and are appended after the formatted register template, one
     * deviceKey at most and one topic fragment per subscribed topic.
     */
    private static final String DEVICE_KEY_PARAM = "&deviceKey=";
    private static final String TOPIC_ARGUMENT = "&topic=";

    private static final String PUSH_TYPE_GCM = "android_gcm";

    /**
     * Group names passed to TopicGroup: match groups come from a topic's teamId attribute, news
     * groups from the external-key-to-team map.
     */
    private static final String MATCH_RESULT_GROUP_NAME = "Matchnotiser";
    private static final String NEWS_GROUP_NAME = "Nyhetsnotiser";
    private static final String NEWS_TOPIC_TYPE_PREFIX = "sportbladet_hockey";

    private SportProperties sportProperties;

    public TopicsManager(SportProperties sportProperties) {
        this.sportProperties = sportProperties;
    }

    /**
     * Registering before the task starts ensures that the sticky result event reaches onEvent.
     * String.format fills the list URL template with registrationId first and sportId second.
     */
    public void readTopics(Context context, String registrationId, String sportId) {
        AbSportApplication.getApplicationEventBus().register(this);

        String topicUrl = String.format(sportProperties.getMessageServerListUrl(), registrationId, sportId);
        new TopicsLoaderTask(topicUrl).execute();
    }

    /**
     * Receives the task's result from the event bus. Unregistering first means each readTopics
     * call produces one outcome event. When topics are present they go out in HasTopicEvent.
     * Otherwise the cause is logged, with a throwable taking precedence over a message, and
     * FailedToReadTopicEvent is posted, so listeners get exactly one of the two events.
     */
    public void onEvent(TopicReadResultEvent event) {
        AbSportApplication.getApplicationEventBus().unregister(this);

        if (event.hasTopics()) {
            AbSportApplication.getApplicationEventBus().post(new HasTopicEvent(event.getTopicList()));
        } else {
            if (event.hasThrowable()) {
                log.error(event.getThrowable(), "Something went wrong while fetching topic and tournament data");
            } else if (event.hasErrorMessage()) {
                log.error("Something went wrong while fetching topic and tournament data: %s", event.getErrorMessage());
            }
            AbSportApplication.getApplicationEventBus().post(new FailedToReadTopicEvent());
        }
    }

    /**
     * A static nested task, so it keeps no reference to the manager. Its result is an Object that
     * is a topic List, an error message String or a Throwable, and onPostExecute tells them apart.
     */
    private static class TopicsLoaderTask extends AsyncTask<Void, Void, Object> {

        private String topicUrl;

        public TopicsLoaderTask(String topicUrl) {
            this.topicUrl = topicUrl;
        }

        protected Object doInBackground(Void... values) {

            Object result;

            try {
                log.debug("Loading topic data from url = %s", topicUrl);
                String readTopics = readTopics(topicUrl);
                // A null body, which comes from a non-200 status, becomes an error message string.
                // A body that is not valid JSON becomes an empty list in
                // createTopicListFromJsonString rather than an error.
                result = readTopics != null ? createTopicListFromJsonString(readTopics) : "Failed to fetch topic data from url = " + topicUrl;
            } catch (Exception e) {
                // Any exception, TopicReadException included, is returned as the result instead of
                // thrown, so it can be reported on the UI thread.
                result = e;
            }

            return result;
        }

        /**
         * Returns the response body for status 200 and null for any other status. Transport and
         * entity errors are wrapped in TopicReadException. A new client is built on every call,
         * and its connection manager is shut down in finally, only after the body has been read
         * into a String.
         */
        private static String readTopics(String url) throws TopicReadException {

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_MILLIS);
            HttpConnectionParams.setSoTimeout(httpParameters, DATA_TIMEOUT_MILLIS);
            DefaultHttpClient client = new DefaultHttpClient(httpParameters);
            // AuthScope(null, -1) applies these credentials to any host and port.
            client.getCredentialsProvider()
                  .setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));

            HttpGet request = new HttpGet(url);
            request.setHeader("Accept", "application/json");

            try {
                HttpResponse httpResponse = client.execute(request);
                if (httpResponse.getStatusLine().getStatusCode() != STATUS_CODE_OK) {
                    return null;
                }
                HttpEntity entity = httpResponse.getEntity();
                return StringUtils.inputStreamToString(entity.getContent());

            } catch (ClientProtocolException e) {
                throw new TopicReadException("Failed to read topics from url = " + url, e);
            } catch (IOException e) {
                throw new TopicReadException("Failed to read topics from url = " + url, e);
            } catch (IllegalStateException e) {
                throw new TopicReadException("Failed to read topics from url = " + url, e);
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // A cancelled task posts no event at all.
            if (!isCancelled()) {

                TopicReadResultEvent event;

                // The runtime type of the result picks the event constructor. A String here is
                // always an error message, never a response body.
                if (result instanceof String) {
                    event = new TopicReadResultEvent((String) result);
                } else if (result instanceof Throwable) {
                    event = new TopicReadResultEvent((Throwable) result);
                } else if (result instanceof List) {
                    event = new TopicReadResultEvent(safeConvert(result));
                } else {
                    event = new TopicReadResultEvent("Unknown result");
                }

                // Posted sticky, so a subscriber that registers after the post still receives the
                // last result.
                AbSportApplication.getApplicationEventBus().postSticky(event);
            }
        }

        /**
         * The cast is unchecked. The list comes from createTopicListFromJsonData or
         * Collections.emptyList, so its elements are Topic.
         */
        @SuppressWarnings("unchecked")
        private static List<Topic> safeConvert(Object result) {
            return (List<Topic>) result;
        }
    }

    /**
     * Keeps the topics whose externalKey is in newsTopics, in topicList order; duplicates in
     * topicList stay duplicated.
     */
    public static List<Topic> getNewsTopics(List<Topic> topicList, Set<String> newsTopics) {
        List<Topic> newsTopicList = new ArrayList<Topic>();
        for (Topic topic : topicList) {
            if (newsTopics.contains(topic.externalKey)) {
                newsTopicList.add(topic);
            }
        }
        return newsTopicList;
    }

    /**
     * Builds a new list of the same size and order, with each element passed through the Topic
     * copy constructor.
     */
    public static List<Topic> cloneTopics(List<Topic> topics) {
        List<Topic> clones = new ArrayList<Topic>(topics.size());
        for (Topic topic : topics) {
            clones.add(new Topic(topic));
        }
        return clones;
    }

    /**
     * Precondition: GCM must already have given the device a registration id. An empty id throws
     * NotRegisteredException before any network work starts.
     */
    public void saveTopics(Context context, String deviceKey, List<Topic> topicList, String sportId) throws NotRegisteredException {

        String registrationId = GCMRegistrar.getRegistrationId(context);
        if (StringUtils.isEmpty(registrationId)) {
            throw new NotRegisteredException();
        }

        saveTopics(context, registrationId, deviceKey, topicList, sportId);
    }

    /**
     * Returns at once. The request runs on a new thread, and its outcome is only logged.
     */
    public void saveTopics(final Context context, final String registrationId, final String deviceKey, final List<Topic> topicList, final String sportId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TopicsManager.this.saveInBackground(registrationId, deviceKey, topicList, sportId);
            }
        }).start();
    }

    /**
     * Each topic goes to at most one group. A numeric teamId attribute puts it in that team's
     * match group; otherwise an entry in the external key map puts it in a news group; a topic
     * matching neither is dropped. Example: a topic with teamId "12" whose external key maps to
     * team 5 goes only into match group 12. In the result, match groups come before news groups,
     * and within each part the order follows HashMap iteration.
     */
    @SuppressLint("UseSparseArrays")
    public List<TopicGroup> createTopicGroups(List<Topic> topicList) {
        Map<Integer, TopicGroup> resultTopics = new HashMap<Integer, TopicGroup>();
        Map<Integer, TopicGroup> newsTopics = new HashMap<Integer, TopicGroup>();

        for (Topic topic : topicList) {
            int teamIdFromTopic = getTeamIdFromTopic(topic);
            if (teamIdFromTopic != -1) {
                addTopicToMap(resultTopics, topic, MATCH_RESULT_GROUP_NAME, teamIdFromTopic);
            } else if ((teamIdFromTopic = getTeamIdFromExternalKey(topic)) != -1) {
                addTopicToMap(newsTopics, topic, NEWS_GROUP_NAME, teamIdFromTopic);
            }
        }

        List<TopicGroup> topicGroupList = new ArrayList<TopicGroup>();
        topicGroupList.addAll(resultTopics.values());
        topicGroupList.addAll(newsTopics.values());

        return topicGroupList;
    }

    /**
     * The group for a team id is created with an empty list the first time that id appears, and
     * then appended to, so topics keep their input order within a group.
     */
    private void addTopicToMap(Map<Integer, TopicGroup> map, Topic topic, String groupName, int teamIdFromTopic) {
        if (!map.containsKey(teamIdFromTopic)) {
            map.put(teamIdFromTopic, new TopicGroup(teamIdFromTopic, groupName, new ArrayList<Topic>()));
        }
        map.get(teamIdFromTopic).getTopics().add(topic);
    }

    private int getTeamIdFromExternalKey(Topic topic) {
        Integer teamId = sportProperties.getTopicExternalIdToTeamIdMap().get(topic.externalKey);
        // Returns -1 when the key is absent, the same no-team value that getAttributeIdFromTopic
        // uses.
        return teamId == null ? -1 : teamId;
    }

    private static int getTeamIdFromTopic(Topic topic) {
        return getAttributeIdFromTopic(topic, "teamId");
    }

    /**
     * Returns -1 when the value is not an integer. A null value also makes Integer.parseInt throw
     * NumberFormatException, so it too yields -1.
     */
    private static int getAttributeIdFromTopic(Topic topic, String name) {
        int attributeId = -1;

        try {
            String attributeValue = topic.getAttribute(name);
            attributeId = Integer.parseInt(attributeValue);
        } catch (NumberFormatException e) {
            // Ignore this, just use the default id
        }
        return attributeId;
    }

    private void saveInBackground(String registrationId, String deviceKey, final List<Topic> topicList, String sportId) {

        // String.format fills the template with registrationId, the GCM push type and sportId, in
        // that order. Example: deviceKey "k" with subscribed topics 7 and 9 appends
        // "&deviceKey=k&topic=7&topic=9".
        String templateUrl = String.format(sportProperties.getMessageServerRegisterUrl(), registrationId, PUSH_TYPE_GCM, sportId);

        StringBuilder urlBuilder = new StringBuilder(templateUrl);

        if (StringUtils.isNotEmpty(deviceKey)) {
            urlBuilder.append(DEVICE_KEY_PARAM).append(deviceKey);
        }

        for (Topic topic : topicList) {
            if (topic.subscribed) {
                urlBuilder.append(TOPIC_ARGUMENT).append(topic.topicId);
            }
        }

        String url = urlBuilder.toString();

        log.debug("Subscription url = %s", url);

        // A false result is only logged; it is not reported to the caller or retried later.
        boolean response = makeRequest(url);

        log.info("Notifications registration was %s", response ? "succesful" : "not successfull");
    }

    /**
     * Sends the GET with a fresh client on each attempt and returns true on the first 200. A
     * non-200 status or a caught exception counts as a failed attempt. After MAX_REGISTER_ATTEMPS
     * failures it returns false, and there is no delay between attempts.
     */
    private static boolean makeRequest(final String url) {
        int attemptNumber = 0;

        // Built once and reused for every attempt.
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(new String(Base64.decode("d3NjbGllbnQ=", Base64.DEFAULT)),
                new String(Base64.decode("c3VwZXI0dGhld2lu", Base64.DEFAULT)));

        while (attemptNumber < MAX_REGISTER_ATTEMPS) {

            attemptNumber++;
            log.debug("Doing request number %d for url = %s", attemptNumber, url);
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), credentials);

                HttpGet request = new HttpGet(url);
                request.setHeader("Accept", "application/json");

                final HttpResponse response = client.execute(request);
                if (response.getStatusLine().getStatusCode() == STATUS_CODE_OK) {
                    return true;
                }
            } catch (ClientProtocolException e) {
                // We will log these exceptions but retry anyways
                log.error(e, "Failed to execute request");
            } catch (IOException e) {
                // We will log these exceptions but retry anyways
                log.error(e, "Failed to execute request");
            } catch (IllegalStateException e) {
                // We will log these exceptions but retry anyways
                log.error(e, "Failed to execute request");
            } finally {
                client.getConnectionManager().shutdown();
            }

            // Connection failed or result was not OK
            log.warn("Connection attempt failed");
        }

        return false;
    }

    /**
     * JSON that cannot be parsed is logged and becomes an immutable empty list rather than an
     * exception.
     */
    private static List<Topic> createTopicListFromJsonString(String jsonString) {
        List<Topic> topics;
        try {
            JSONObject jTopics = new JSONObject(jsonString);
            topics = createTopicListFromJsonData(jTopics);
        } catch (JSONException e) {
            log.warn(e, "Failed to parse json string = %s", jsonString);
            topics = Collections.emptyList();
        }
        return topics;

    }

    /* package */ static List<Topic> createTopicListFromJsonData(JSONObject jTopics) {
        // Subscribed topics come first, then unsubscribed ones. Either array may be absent, and an
        // absent array adds nothing.
        List<Topic> topics = new ArrayList<Topic>();
        JSONArray jSubscribedTopics = jTopics.optJSONArray("subscribedTopics");
        JSONArray jUnsubscribedTopics = jTopics.optJSONArray("unsubscribedTopics");
        extractData(topics, jSubscribedTopics, true);
        extractData(topics, jUnsubscribedTopics, false);

        return topics;
    }

    /**
     * Appends one Topic for each JSON object in the array and skips entries that are not objects.
     * Missing fields take the opt defaults: 0 for topicId and an empty string for the text fields.
     * The subscribed flag comes from which array the item was in, not from the item itself.
     */
    private static void extractData(List<Topic> topics, JSONArray jTopics, boolean subscribed) {
        if (jTopics != null && jTopics.length() != 0) {
            JSONObject jItem;
            JSONObject jAttribute;
            JSONArray jAttributes;
            for (int i = 0; i < jTopics.length(); i++) {
                jItem = jTopics.optJSONObject(i);
                if (jItem == null) {
                    continue;
                }
                jAttributes = jItem.optJSONArray("attributes");
                int id = jItem.optInt("topicId");
                String description = jItem.optString("topicDesc");
                String type = jItem.optString("topicType");
                String tag = jItem.optString("topicTag");
                String extKey = jItem.optString("extKey");

                List<TopicAttribute> attributes = new ArrayList<TopicAttribute>();
                // len is 0 when the attributes array is absent, which gives the topic an empty
                // attribute list.
                for (int j = 0, len = jAttributes != null ? jAttributes.length() : 0; j < len; j++) {
                    jAttribute = jAttributes.optJSONObject(j);
                    if (jAttribute == null) {
                        continue;
                    }
                    String name = jAttribute.optString("name");
                    String value = jAttribute.optString("value");
                    attributes.add(new TopicAttribute(name, value));
                }

                topics.add(new Topic(id, description, type, tag, extKey, subscribed, attributes));
            }
        }
    }
}
