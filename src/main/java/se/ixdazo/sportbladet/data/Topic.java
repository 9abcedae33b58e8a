/*
 * Holds one subscribable topic: an id, description, type, tag string, external key, a mutable
 * subscribed flag and a list of name/value attributes. Whether it is locked comes from the tag,
 * its ordering from the description, and equality and hashing from the id and subscribed flag
 * only.
 */
package se.ixdazo.sportbladet.data;

import java.util.Collections;
import java.util.List;

public class Topic implements Comparable<Topic> {

	/**
	 * Maps each tag constant to the string form stored in topicTag; isLocked compares against
	 * SPID's string.
	 */
	public enum TopicTag {
		NONE("none"),
		SPID("spid");

		private final String stringRep;

		private TopicTag(String stringName) {
			stringRep = stringName;
		}

		public String getString() {
			return stringRep;
		}
	}

	public static final String ATTRIBUTE_TOURNAMENTID = "idTour";
	public static final String ATTRIBUTE_TEAMID = "teamId";
	public static final String ATTRIBUTE_TYPE = "type";

	public final String desc;
	public int topicId;
	public final String topicType;
	public final String topicTag;
	public final String externalKey;
	public boolean subscribed;
	private List<TopicAttribute> attributes;

	/**
	 * Copies every field, but the attributes list is the same reference, so changes to it show in
	 * both topics.
	 */
	public Topic(Topic topic) {
		super();
		this.topicId = topic.topicId;
		this.desc = topic.desc;
		this.topicType = topic.topicType;
		this.topicTag = topic.topicTag;
		this.externalKey = topic.externalKey;
		this.subscribed = topic.subscribed;
		this.attributes = topic.attributes;
	}

	public Topic(int id, String description, String type, String tag,
			String externalKey, boolean subscribed) {
		this(id, description, type, tag, externalKey, subscribed, Collections.<TopicAttribute> emptyList());
	}

	public Topic(int id, String description, String type, String tag,
			String externalKey, boolean subscribed, List<TopicAttribute> attr) {
		this.topicId = id;
		this.desc = description;
		this.topicType = type;
		this.topicTag = tag;
		this.externalKey = externalKey;
		this.subscribed = subscribed;
		this.attributes = attr;
	}

	/**
	 * Returns the value of the first attribute whose name matches exactly, or null when none does.
	 */
	public String getAttribute(String name) {
		for (TopicAttribute a : attributes) {
			if (name.equals(a.name))
				return a.value;
		}
		return null;
	}

	public boolean isNotLocked() {
		return !isLocked();
	}

	public boolean isLocked() {
		// Calling equals on the constant string makes a null topicTag give false instead of
		// throwing.
		return TopicTag.SPID.getString().equals(topicTag);
	}

	@Override
	public int compareTo(Topic another) {
		return desc.compareTo(another.desc);
	}

	@Override
	public String toString() {
		return "{" + desc + ", id=" + topicId + ", type=" + topicType
				+ ", tag=" + topicTag + ", subscribed=" + subscribed + "}";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Example: topicId 5 and subscribed true give 31 * 1 + 1231 = 1262, then 1262 * 31 + 5 =
		// 39127; a topic whose flag changes while it sits in a HashSet is no longer found there.
		result = prime * result + (subscribed ? 1231 : 1237);
		result = prime * result + topicId;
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

		if (subscribed != other.subscribed)
			return false;
		if (topicId != other.topicId)
			return false;
		return true;
	}


}
