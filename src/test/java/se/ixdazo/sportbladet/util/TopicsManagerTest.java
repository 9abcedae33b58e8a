/*
 * Parses a fixed subscribedTopics/unsubscribedTopics document into Topic objects and groups them
 * with TopicsManager. Parsing is expected to keep the order, subscribed topics first, and to
 * accept both an empty object and a topic without attributes. Grouping reads the settings
 * preference topicExternalIdToTeamIdMap to tie the news topic to team 7. The groups hold the same
 * Topic objects as the list, so a group's setSubscribed shows on the topics.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.TopicGroup;

@RunWith(RobolectricTestRunner.class)
public class TopicsManagerTest {

    /**
     * Team 7 has a goal topic and a result topic carrying a teamId attribute, plus a newsFlash
     * topic tagged spid and keyed team7_news. Topic 301 has no type, tag or team.
     */
    private static final String TOPICS = "{\"subscribedTopics\":["
            + "{\"topicId\":101,\"topicDesc\":\"Lag 7 - mål\",\"topicType\":\"goal\",\"topicTag\":\"none\",\"extKey\":\"\","
            + "\"attributes\":[{\"name\":\"teamId\",\"value\":\"7\"}]},"
            + "{\"topicId\":201,\"topicDesc\":\"Lag 7 - nyheter\",\"topicType\":\"newsFlash\",\"topicTag\":\"spid\","
            + "\"extKey\":\"team7_news\",\"attributes\":[]},"
            + "{\"topicId\":301,\"topicDesc\":\"Övrigt\",\"extKey\":\"other\",\"attributes\":[]}],"
            + "\"unsubscribedTopics\":["
            + "{\"topicId\":102,\"topicDesc\":\"Lag 7 - slutresultat\",\"topicType\":\"result\",\"topicTag\":\"none\","
            + "\"extKey\":\"\",\"attributes\":[{\"name\":\"teamId\",\"value\":\"7\"}]}]}";

    @Test
    public void topicJsonGivesSubscribedThenUnsubscribedTopics() throws Exception {
        List<Topic> topics = TopicsManager.createTopicListFromJsonData(new JSONObject(TOPICS));

        assertEquals(4, topics.size());
        assertEquals(101, topics.get(0).topicId);
        assertTrue(topics.get(0).subscribed);
        assertEquals("7", topics.get(0).getAttribute(Topic.ATTRIBUTE_TEAMID));
        // The spid-tagged news topic is expected to be locked.
        assertTrue(topics.get(1).isLocked());
        assertEquals("team7_news", topics.get(1).externalKey);
        // Index 3 is the one unsubscribed topic, after the three subscribed ones, which shows that
        // order across the two arrays is kept.
        assertEquals(102, topics.get(3).topicId);
        assertFalse(topics.get(3).subscribed);
        assertTrue(TopicsManager.createTopicListFromJsonData(new JSONObject("{}")).isEmpty());
        // a topic without an attributes array is kept, with no attributes
        assertEquals(1, TopicsManager.createTopicListFromJsonData(new JSONObject("{\"subscribedTopics\":[{\"topicId\":5}]}")).size());
    }

    @Test
    public void topicsAreGroupedPerTeamIntoMatchAndNewsGroups() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Maps external key team7_news to team 7 in the form key:teamId, so the news topic joins
        // team 7 even though it has no teamId attribute.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("topicExternalIdToTeamIdMap", "team7_news:7").commit();
        List<Topic> topics = TopicsManager.createTopicListFromJsonData(new JSONObject(TOPICS));

        List<TopicGroup> groups = new TopicsManager(PropertiesHelper.getSportProperties()).createTopicGroups(topics);

        assertEquals(2, groups.size());
        assertEquals("Matchnotiser", groups.get(0).getGroupName());
        assertEquals(7, groups.get(0).getTeamId());
        // The match group holds the two teamId topics, 101 and 102.
        assertEquals(2, groups.get(0).getTopics().size());
        // Only 101 of the two is subscribed, yet the group counts as subscribed, so one subscribed
        // topic is enough.
        assertTrue(groups.get(0).isSubscribed());
        assertFalse(groups.get(0).isLocked());
        assertEquals("Nyhetsnotiser", groups.get(1).getGroupName());
        assertTrue(groups.get(1).isLocked());

        // Turning the group off writes through to both of its topics, including 101, which was
        // subscribed. topics.get(3) is 102.
        groups.get(0).setSubscribed(false);
        assertFalse(topics.get(0).subscribed);
        assertFalse(topics.get(3).subscribed);
    }
}
