/*
 * Result of a topic read, built from one of three inputs: a topic list, a Throwable or an error
 * message, with the other two fields left null. Callers check hasTopics, hasThrowable and
 * hasErrorMessage to tell which case they have.
 */
package se.ixdazo.sportbladet.event;

import java.util.List;

import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Topic;

public class TopicReadResultEvent {

    private Throwable throwable;
    private List<Topic> topicList;
    private String errorMessage;

    public TopicReadResultEvent(List<Topic> topicList) {
        this.topicList = topicList;
    }

    public TopicReadResultEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public TopicReadResultEvent(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean hasTopics() {
        // An empty list counts as no topics, the same as null.
        return topicList != null && !topicList.isEmpty();
    }

    public List<Topic> getTopicList() {
        return topicList;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public boolean hasThrowable() {
        return getThrowable() != null;
    }

    public boolean hasErrorMessage() {
        return StringUtils.isNotEmpty(getErrorMessage());
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String toString() {
        // Checks in the order topics, throwable, message; an event built from an empty list falls
        // through both checks and returns the null message.
        return hasTopics() ? getTopicList().toString() : hasThrowable() ? getThrowable().toString() :
                getErrorMessage();
    }
}
