/*
 * Holds the tournaments and the per-team topic holders for push settings. The constructor indexes
 * the holders by team id once, so team lookups need no scan, and the selected topics are rebuilt
 * from the holders' subscribed flags on every call.
 */
package se.ixdazo.sportbladet.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import se.ixdazo.sportbladet.data.Topic;
import se.ixdazo.sportbladet.data.Tournament;
import se.ixdazo.sportbladet.util.NotificationsLoaderTask.TopicsHolder;

public class PushNotificationConfiguration {
	private final List<Tournament> tournaments;
	private final List<TopicsHolder> topics;
	private final SparseArray<TopicsHolder> teamTopics;

	public PushNotificationConfiguration(List<Tournament> tournaments, List<TopicsHolder> topics) {
		this.tournaments = tournaments;
		this.topics = topics;
		teamTopics = createTeamMap(topics);
	}

	public TopicsHolder getTopicsHolderForTeam(int teamId) {
		// Returns null for a team id that has no holder.
		return teamTopics.get(teamId);
	}

	public List<TopicsHolder> getTopics() {
		return topics;
	}

	public List<Tournament> getTournaments() {
		return tournaments;
	}

	private static SparseArray<TopicsHolder> createTeamMap(
			List<TopicsHolder> topicsHolders) {
		SparseArray<TopicsHolder> result = new SparseArray<TopicsHolder>();
		for (TopicsHolder tc : topicsHolders) {
			// Holders that share a team id overwrite each other, so the last one in the list is
			// kept.
			result.put(tc.teamId, tc);
		}
		return result;
	}

	public List<Topic> getSelectedTopics() {
		// Builds a new list on each call by appending the topics of every subscribed holder, in
		// list order.
		List<Topic> topics = new ArrayList<Topic>();
		for (TopicsHolder topicsHolder : getTopics()) {
			if (topicsHolder.subscribed) {
				topics.addAll(topicsHolder.topics);
			}
		}

		return topics;
	}
}
