/*
 * Loads the data for push-notification settings off the UI thread. It first fetches tournaments
 * from a JSON feed, ordered by a configured id list, then fetches subscribed and unsubscribed
 * topics from an authenticated HTTP endpoint. Topics are grouped per team in TopicsHolder objects,
 * and only tournaments with at least one such team are kept; both go into a
 * PushNotificationConfiguration. doInBackground returns an error message String, a Throwable or
 * the configuration, and onPostExecute turns that Object into the matching listener call on the UI
 * thread unless the task was cancelled.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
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
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;

public class NotificationsLoaderTask extends AsyncTask<Void, Void, Object> {

    private static final Logger log = Logger.getLogger(NotificationsLoaderTask.class);

    /**
     * onError(String) receives messages for fetches that returned nothing, and onError(Throwable)
     * receives exceptions from loading or parsing.
     */
    public interface NotificationsLoaderListener {

        void onError(Throwable throwable);

        void onError(String string);

        void onSuccessfulResponse(PushNotificationConfiguration conf);

    }

    private String            tournamentUrl;
    private NotificationsLoaderListener listener;
    private String topicUrl;
    private Cache cache;

    /**
     * Tournament ids in preferred order, read once from properties in the constructor.
     */
    private List<Integer> sortOrder;
    
    
    /**
     * Holds the topics of one team. The topics reference is final, but the list is mutable and
     * filled during parsing, and subscribed is rewritten for each topic added.
     */
    public static class TopicsHolder {

    	public final int teamId;
        public boolean subscribed;
        public final List<Topic> topics;
        
        /**
         * Copies the list, so adding or removing topics on the copy leaves the original unchanged,
         * but the Topic objects themselves are shared.
         */
        public TopicsHolder(TopicsHolder original) {
        	teamId = original.teamId;
        	subscribed = original.subscribed;
        	topics = new ArrayList<Topic>(original.topics);
        }
        
        public TopicsHolder(int teamId, List<Topic> topics) {
        	this.teamId = teamId;
        	this.topics = topics;
        	// A null or empty list starts as subscribed; otherwise the flag is the inverse of the
        	// first topic's flag. getTopicHolderForTeam passes an empty list, so its holders start
        	// true until extractData overwrites the flag.
        	subscribed = topics == null || topics.size() == 0 || !topics.get(0).subscribed;
        }
        
        @Override
        public String toString() {
            return "{teamId=" + teamId + ", subscribed=" + subscribed + ", topics=" + topics+"}";
        }

		/**
		 * Uses subscribed and topics, which both change after construction, so a holder must not
		 * be mutated while it is a key in a hash-based collection. 1231 and 1237 are the values
		 * Boolean.hashCode uses.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (subscribed ? 1231 : 1237);
			result = prime * result + teamId;
			result = prime * result + ((topics == null) ? 0 : topics.hashCode());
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
			TopicsHolder other = (TopicsHolder) obj;
			if (subscribed != other.subscribed)
				return false;
			if (teamId != other.teamId)
				return false;
			if (topics == null) {
				if (other.topics != null)
					return false;
			} else if (!topics.equals(other.topics))
				return false;
			return true;
		}
    }
    
	/**
	 * Allows 15 seconds to connect and 20 seconds of read inactivity for the topic request.
	 */
	private static final int CONNECTION_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(15);
	private static final int SOCKET_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(20);

    public NotificationsLoaderTask(Context context, String topicUrl, String tournamentUrl, NotificationsLoaderListener teamLoaderListener) {
        this.listener = teamLoaderListener;
        this.topicUrl = topicUrl;
        this.tournamentUrl = tournamentUrl;
        cache = Cache.getCacheForDir(context.getCacheDir());
        sortOrder = PropertiesHelper.getPushConfigTournamentSortOrder();
    }

    @Override
    protected Object doInBackground(Void... o) {
        List<Tournament> tournaments = Collections.<Tournament> emptyList();
        
        try {
            log.debug("Loading tournament data from url = %s", tournamentUrl);
            
            JSONObject jsonObject = JSONFetcher.getObject(tournamentUrl, cache);

            // A null fetch result gives an error message rather than an exception and skips the
            // topic request.
            if (jsonObject == null) {
                return "Failed to fetch tournament data from url = " + tournamentUrl;
            }
            
            tournaments = Tournament.createTournamentListFromJson(jsonObject, PropertiesHelper.getSportProperties());
            tournaments = Tournament.sortTournaments(tournaments, sortOrder);
            
        } catch (Exception e) {
            // Any failure in the tournament phase is returned as the result, so topics are not
            // fetched.
            return e;
        }

        try {
            log.debug("Loading topic data from url = %s", topicUrl);
            String str = readTopics(topicUrl);

            if (str == null) {
                return "Failed to fetch topic data from url = " + topicUrl;
            }

            // A malformed or non-JSON body throws JSONException here, which the catch below
            // returns.
            JSONObject data = new JSONObject(str);

            List<TopicsHolder> topicHolders = extractLeaguesData(data);

            Set<Integer> teamIds = createTeamIdSet(topicHolders);

            // Drops tournaments where no team has topics, keeping the configured order.
            tournaments = filterTournaments(tournaments, teamIds);
            
            PushNotificationConfiguration conf = new PushNotificationConfiguration(tournaments, topicHolders);

            return conf;
        } catch (Exception e) {
            return e;
        }
    }

    private Set<Integer> createTeamIdSet(List<TopicsHolder> topicHolders) {
        Set<Integer> ids = new HashSet<Integer>();
        for (TopicsHolder holder : topicHolders) {
            ids.add(holder.teamId);
        }
        return ids;
    }

    /**
     * Keeps a tournament, in its existing order, when any of its team ids is in teamIds.
     * Tournaments A with teams 1 and 2 and B with team 3, checked against ids {2}, give [A]. A
     * tournament with no teams is dropped.
     */
    private List<Tournament> filterTournaments(List<Tournament> tournaments, Set<Integer> teamIds) {
        List<Tournament> filtered = new ArrayList<Tournament>();
        for (Tournament tournament : tournaments) {
            if (tournamentHasAvailableTeam(tournament.getTeams(), teamIds)) {
                filtered.add(tournament);
            }
        }
        return filtered;
    }

    private boolean tournamentHasAvailableTeam(List<Team> teams, Set<Integer> ids) {
        for (Team team : teams) {
            if (ids.contains(team.getId())) {
                return true;
            }
        }
        return false;
    }

    private List<Tournament> sortTournaments(List<Tournament> tournaments) {
        log.debug("Using sort order = %s", sortOrder);
        Collections.sort(tournaments, new Comparator<Tournament>() {

            @Override
            public int compare(Tournament o1, Tournament o2) {
                int i1 = sortOrder.indexOf(o1.getId());
                int i2 = sortOrder.indexOf(o2.getId());
                
                if (i1 == -1 && i2 == -1)
                    return o1.getName().compareTo(o2.getName());
                
                if (i1 != -1 && i2 != -1)
                    return Integer.valueOf(i1).compareTo(i2);
                
                return i1 == -1 ? 1 : -1;
            }

        });
        return tournaments;
    }

    /**
     * Subscribed topics are processed before unsubscribed ones, which decides each holder's final
     * flag. A missing array counts as empty.
     */
    private static List<TopicsHolder> extractLeaguesData(JSONObject data) {
        List<TopicsHolder> holders = new ArrayList<TopicsHolder>();

        JSONArray subscribedTopics = data.optJSONArray("subscribedTopics");
        JSONArray unsubscribedTopics = data.optJSONArray("unsubscribedTopics");

        extractData(holders, subscribedTopics, true);
        extractData(holders, unsubscribedTopics, false);
        return holders;
    }

    /**
     * Skips a topic when it is not an object, has no "attributes" array, or lacks a "type" or
     * "teamId" attribute.
     */
    private static void extractData(List<TopicsHolder> holders, JSONArray jTopics, boolean subscribed) {
        if (jTopics == null || jTopics.length() == 0) {
            return;
        }
        
        for(int i = 0; i < jTopics.length(); i++) {
            JSONObject jTopic = jTopics.optJSONObject(i);
            if (jTopic == null) {
                continue;
            }

            JSONArray attributes = jTopic.optJSONArray("attributes");
            if (attributes == null) {
                continue;
            }
            int id = jTopic.optInt("topicId");
            String desc = jTopic.optString("topicDesc");
            String key = jTopic.optString("extKey");

            String type = null;
            int teamId = -1;

            int n = attributes.length();
            // When an attribute name repeats, the later one wins. A "teamId" attribute without a
            // numeric value reads as 0, which is not the -1 sentinel, so the topic is kept.
            for (int j = 0; j < n; j++) {
                JSONObject attr = attributes.optJSONObject(j);
                if (attr == null) {
                    continue;
                }

                String name = attr.optString("name");

                if ("type".equals(name)) {
                    type = attr.optString("value");
                } else if ("teamId".equals(name)) {
                    teamId = attr.optInt("value");
                }
            }

            // -1 marks a missing teamId, so a topic whose real teamId is -1 is skipped as well.
            if (type == null || teamId == -1) {
                continue;
            }
            TopicsHolder currentHolder = getTopicHolderForTeam(holders, teamId);
            // The last topic added sets the holder's flag. A team with one subscribed and one
            // unsubscribed topic ends with subscribed false, because unsubscribed topics are
            // processed last.
            currentHolder.subscribed = subscribed;
            currentHolder.topics.add(new Topic(id, desc, type, "", key, subscribed));
        }
    }

    /**
     * Get the correct topic holder by using teamId as key for lookup. If no match is found, create a new instance, add to list 
     * and return new instance as result.
     */
    private static TopicsHolder getTopicHolderForTeam(List<TopicsHolder> holders, int teamId) {
        // Linear scan, so the holders list keeps teams in first-seen order.
        for (TopicsHolder holder : holders) {
            if (holder.teamId == teamId) {
                return holder;
            }
        }
        TopicsHolder holder = new TopicsHolder(teamId, new ArrayList<Topic>());
        holders.add(holder);
        return holder;
    }

    /**
     * Returns the response body for any status code, leaving the JSON parsing in doInBackground to
     * decide whether it is usable. Transport failures become TopicReadException. The client is
     * shut down in finally only after the body has been read.
     */
    private static String readTopics(String url) throws TopicReadException {
    	HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);

        DefaultHttpClient client = new DefaultHttpClient(params);
        HttpGet request = new HttpGet(url);
        // AuthScope(null, -1) applies the credentials to any host and port.
        client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD"));

        request.setHeader("Accept", "application/json");

        String str = null;

        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            str = StringUtils.inputStreamToString(entity.getContent());
        } catch (ClientProtocolException e) {
            throw new TopicReadException("Failed to read topics from url = " + url, e);
        } catch (IOException e) {
            throw new TopicReadException("Failed to read topics from url = " + url, e);
        } catch (IllegalStateException e) {
            throw new TopicReadException("Failed to read topics from url = " + url, e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return str;
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task makes no listener call at all.
        if (isCancelled()) {
            return;
        }
        // A null result is reported as an error with an empty message.
        if (result == null) {
            listener.onError("");
        } else if (result instanceof String) {
            listener.onError((String)result);
        } else if (result instanceof Throwable) {
            listener.onError((Throwable)result);
        } else if (result instanceof PushNotificationConfiguration) {
        	listener.onSuccessfulResponse((PushNotificationConfiguration)result);
        }
    }
}
