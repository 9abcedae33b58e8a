/*
 * Value object for one notification topic parsed from the topic JSON, with a changeable subscribed
 * flag and an optional display name. equals and hashCode use only id and subscribed, while
 * compareTo orders by description alone. Two topics with the same description therefore compare as
 * 0 without having to be equal.
 */
package se.ixdazo.notifications;

import java.io.Serializable;

public class Topic implements Comparable<Topic>, Serializable {

    private static final long serialVersionUID = 6449363726729573877L;

    private final String id;
    private final String desc;
    private final String type;
    private final String tag;
    private final boolean closed;
    private String prettyName;
    /**
     * Part of equals and hashCode, so changing it while the Topic sits in a hash set or map
     * changes its hash there.
     */
    private boolean subscribed;

    public Topic(String id, String desc, String type, String tag, boolean closed, boolean subscribed) {
        this.id = id;
        this.desc = desc;
        this.type = type;
        this.tag = tag;
        this.closed = closed;
        setSubscribed(subscribed);
    }

    /**
     * Copies every field except prettyName, so the copy falls back to its description until
     * setPrettyName is called.
     */
    public static Topic clone(Topic topic) {
        return new Topic(topic.id, topic.desc, topic.type, topic.tag, topic.closed, topic.subscribed);
    }

    public String getId() {
        return id;
    }
    public String getDescription() {
        return desc;
    }
    public boolean isSubscribed() {
        return subscribed;
    }
    public String getType() {
        return type;
    }
    public String getTag() {
        return tag;
    }
    public boolean isClosed() { return closed; }
    public String getPrettyName() {
        // A null prettyName, whether never set or reset to null, makes this return the
        // description.
        return prettyName == null ? getDescription() : prettyName;
    }
    public void setPrettyName(String prettyName) {
        this.prettyName = prettyName;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    @Override
    public int compareTo(Topic compared) {
        // Case-sensitive natural String order, so, for example, uppercase "Sport" sorts before
        // lowercase "ekonomi".
        return this.getDescription().compareTo(compared.getDescription());
    }
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (subscribed ? 1231 : 1237);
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
        Topic other = (Topic) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (subscribed != other.subscribed)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints the id and each field in a fixed order; prettyName appears as null when unset,
        // unlike getPrettyName.
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        sb.append(id).append(',');
        sb.append('"').append(getDescription()).append("\",");
        sb.append("type:").append(type).append(',');
        sb.append("subscribed:").append(isSubscribed()).append(',');
        sb.append("tag:").append(tag).append(',');
        sb.append("closed:").append(closed).append(',');
        sb.append("prettyname:").append(prettyName);
        sb.append('}');
        return sb.toString();
    }
}
