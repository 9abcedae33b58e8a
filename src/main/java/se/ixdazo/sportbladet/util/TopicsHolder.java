/*
 * Holds a team id, a subscription flag and that team's topics, with equality and hashing over all
 * three fields. getOrCreateTopicsHolderForTeam searches a caller-owned list by team id and appends
 * a new empty holder when none matches, so later calls for that id return the same instance.
 */
package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.Topic;

public class TopicsHolder {

	public final int teamId;
	public boolean subscribed;
	/**
	 * The two-argument constructor keeps the caller's list as is, while the copy constructor makes
	 * a new list holding the same Topic objects.
	 */
	public final List<Topic> topics;
	
	public TopicsHolder(TopicsHolder other) {
		this.teamId = other.teamId;
		this.subscribed = other.subscribed;
		this.topics = new ArrayList<Topic>(other.topics);
	}
	
	public TopicsHolder(int teamId, List<Topic> topics) {
		this.teamId = teamId;
		this.topics = topics;
		
		// initial subscription status is taken from the first topic
		this.subscribed = topics != null && (!topics.isEmpty()) && topics.get(0).subscribed;
	}
	
	
	/**
	 * Linear scan; if the list holds two holders with the same id, the first one is returned.
	 */
	public static TopicsHolder getOrCreateTopicsHolderForTeam(int teamId, List<TopicsHolder> topicsHolders) {
		for (TopicsHolder topicsHolder : topicsHolders) {
			if (topicsHolder.teamId == teamId) {
				return topicsHolder;
			}
		}
		
		TopicsHolder topicsHolder = new TopicsHolder(teamId, new ArrayList<Topic>());
		topicsHolders.add(topicsHolder);
		return topicsHolder;			
	}

	@Override
	public String toString() {
		return "{teamId=" + teamId + ", subscribed=" + subscribed
				+ ", topics=" + topics + "}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field is folded in with the prime 31, with a distinct constant for each boolean
		// value, so objects that are equal give equal hashes.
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
