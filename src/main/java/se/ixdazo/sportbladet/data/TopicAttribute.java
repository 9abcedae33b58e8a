package se.ixdazo.sportbladet.data;

/**
 * One name/value pair from a topic's "attributes" array on the message server.
 */
public class TopicAttribute {

	public final String name;
	public final String value;

	public TopicAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
