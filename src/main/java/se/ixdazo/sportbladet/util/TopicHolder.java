/*
 * Associates a team id with its list of topic groups, with equality and hashing over both fields.
 * getOrCreateTopicHolderForTeam finds a holder by team id in a list, or appends a new one with an
 * empty group list.
 */
package se.ixdazo.sportbladet.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.ixdazo.sportbladet.data.TopicGroup;

public class TopicHolder
{
    public final int teamId;
    public final List<TopicGroup> topicGroups;

    public TopicHolder(final TopicHolder holder)
    {
        this.teamId = holder.teamId;
        // Copies into a new list, so adding or removing groups in the copy leaves the source
        // unchanged; the TopicGroup objects themselves are shared.
        this.topicGroups = new ArrayList<TopicGroup>(holder.topicGroups);
    }

    public TopicHolder(final int teamId, final List<TopicGroup> groups)
    {
        this.teamId = teamId;
        // Keeps the caller's list itself, so later changes to it show here.
        topicGroups = groups;
    }

    /**
     * Linear search that returns the first holder with a matching teamId. If none matches, it
     * mutates topicHolders by appending, so the list must be modifiable.
     */
    public static TopicHolder getOrCreateTopicHolderForTeam(final int teamId, final List<TopicHolder> topicHolders)
    {
        final Iterator<TopicHolder> iterator = topicHolders.iterator();

        TopicHolder holder;
        while (iterator.hasNext())
        {
            holder = iterator.next();
            if (holder.teamId == teamId)
            {
                return holder;
            }
        }

        holder = new TopicHolder(teamId, new ArrayList<TopicGroup>());
        topicHolders.add(holder);
        return holder;
    }

    @Override
    public String toString()
    {
        return "{teamId=" + teamId + ", topicGroups=" + topicGroups + "}";
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + teamId;
        // The hash depends on the list contents, so it changes when groups are added or removed.
        result = prime * result + ((topicGroups == null) ? 0 : topicGroups.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final TopicHolder other = (TopicHolder) obj;
        if (teamId != other.teamId)
        {
            return false;
        }
        if (topicGroups == null)
        {
            if (other.topicGroups != null)
            {
                return false;
            }
        }
        else if (!topicGroups.equals(other.topicGroups))
        {
            return false;
        }
        return true;
    }
}
