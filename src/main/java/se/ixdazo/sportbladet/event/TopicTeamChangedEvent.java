/*
 * Event class with no fields; receivers react to its type alone.
 */
package se.ixdazo.sportbladet.event;

public class TopicTeamChangedEvent {
}
