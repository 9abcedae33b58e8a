/*
 * Event carrying a topic list given at construction; toString gives the class name and the topic
 * count, and a null list counts as zero, e.g. "…HasTopicEvent, # topics = 3".
 */
package se.ixdazo.sportbladet.event;

import java.util.List;

import se.ixdazo.sportbladet.data.Topic;

public class HasTopicEvent {

    private List<Topic> topicList;

    public HasTopicEvent(List<Topic> topicList) {
        this.topicList = topicList;
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getClass().getName());
        stringBuilder.append(", # topics = ");
        stringBuilder.append(topicList == null ? 0 : topicList.size());

        return stringBuilder.toString();
    }
}
