/*
 * Event pairing a selected Team with a list of TopicGroup entries; both are stored as given in the
 * constructor and returned unchanged by the getters.
 */
package se.ixdazo.sportbladet.event;

import java.util.List;

import se.ixdazo.sportbladet.data.Team;
import se.ixdazo.sportbladet.data.TopicGroup;

public class TopicTeamSelectedEvent {

    private Team team;
    private List<TopicGroup> topicGroups;

    public TopicTeamSelectedEvent(Team team, List<TopicGroup> topicGroups) {
        this.team = team;
        this.topicGroups = topicGroups;
    }

    public Team getTeam() {
        return team;
    }

    public List<TopicGroup> getTopicGroups() {
        return topicGroups;
    }
}
