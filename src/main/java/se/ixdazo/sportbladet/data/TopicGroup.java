/*
 * Groups topics under a team id and name, so lock and subscription state can be read and set for
 * the whole group at once.
 */
package se.ixdazo.sportbladet.data;

import java.util.List;

public class TopicGroup {

	private int teamId;
	private String groupName;
	private final List<Topic> topics;

	public TopicGroup(int teamId, String groupName, List<Topic> topics) {
		this.teamId = teamId;
		this.groupName = groupName;
		this.topics = topics;
	}

	public int getTeamId() {
		return teamId;
	}

	public String getGroupName() {
		return groupName;
	}

	public List<Topic> getTopics() {
		return topics;
	}

	/**
	 * True as soon as any topic is locked; an empty list gives false.
	 */
	public boolean isLocked() {
		boolean locked = false;
		for (Topic topic : topics) {
			if (topic.isLocked()) {
				locked = true;
				break;
			}
		}
		return locked;
	}

	public void setSubscribed(boolean checked) {
		for (Topic item : topics) {
			item.subscribed = checked;
		}
	}

	/**
	 * Reads only the first topic's flag, which stands for the group while setSubscribed keeps all
	 * flags equal; a null or empty list counts as not subscribed.
	 */
	public boolean isSubscribed() {
		return (topics != null) && !topics.isEmpty() && topics.get(0).subscribed;
	}

	@Override
	public String toString() {
		return "{teamId=" + teamId + ", subscribed=" + isSubscribed()
				+ ", topics=" + topics + "}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + teamId;
		// Topic hashes include the subscribed flag, so setSubscribed changes this group's hash;
		// groupName takes no part in equality or hashing.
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
		TopicGroup other = (TopicGroup) obj;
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
