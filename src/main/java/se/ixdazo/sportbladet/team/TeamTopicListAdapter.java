/*
 * Shows topic groups as rows with a subscription toggle, reading straight from the list passed to
 * the constructor, so the owner changes that list and calls notifyDataSetChanged. Each row's
 * ViewHolder is the tag of both the row and its toggle, letting click listeners find the topic
 * group currently bound. A row click is forwarded to the toggle; a toggle click stores the new
 * subscription state, or for a locked topic while padlocks are shown posts LockedTopicClickEvent
 * instead. The padlock flag drives both the toggle background and this click rule.
 */
package se.ixdazo.sportbladet.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.TopicGroup;
import se.ixdazo.sportbladet.event.LockedTopicClickEvent;
import se.ixdazo.sportbladet.util.AbSportApplication;

public class TeamTopicListAdapter extends BaseAdapter {
	private static final Logger log = Logger.getLogger();
	private List<TopicGroup> topicGroupList;
	private LayoutInflater inflater;
	/**
	 * When true, locked topics look and behave like unlocked ones.
	 */
	private boolean ignoreThatTopicsAreLocked;

	public TeamTopicListAdapter(List<TopicGroup> topicGroupList) {
		this.topicGroupList = topicGroupList;
	}

	public void dontShowPadlockForLockedTopics() {
		setIgnoreThatTopicsAreLocked(true);
	}

	public void showPadlockForLockedTopics() {
		setIgnoreThatTopicsAreLocked(false);
	}

	private void setIgnoreThatTopicsAreLocked(boolean ignoreThatTopicsAreLocked) {
		this.ignoreThatTopicsAreLocked = ignoreThatTopicsAreLocked;
	}


	@Override
	public int getCount() {
		return topicGroupList.size();
	}

	@Override
	public TopicGroup getItem(int position) {
		return topicGroupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Only rows created by this adapter carry a ViewHolder tag, so other views are never
		// reused.
		if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
			view = convertView;
		} else {
			view = createView(parent, position);
		}

		ViewHolder holder = (ViewHolder)view.getTag();
		// The holder is rebound on every call, so listeners on a recycled row act on the topic now
		// shown.
		holder.topicGroup = getItem(position);
		holder.subscribedToggle.setChecked(holder.topicGroup.isSubscribed());
		holder.topicGroupName.setText(holder.topicGroup.getGroupName());
		// Same rule as checkBoxChecked, so look and behaviour agree.
		if (ignoreThatTopicsAreLocked || !holder.topicGroup.isLocked()) {
			holder.subscribedToggle.setBackgroundResource(R.drawable.followed_checked_toggle_button);
		} else {
			holder.subscribedToggle.setBackgroundResource(R.drawable.check_off_light_locked);
		}
		return view;
	}

	private View createView(ViewGroup parent, int position) {
		View view = inflate(parent.getContext(), R.layout.list_item_team_topic);
		ViewHolder holder = new ViewHolder();
		holder.subscribedToggle = (ToggleButton)view.findViewById(R.id.subscribedToggle);
		holder.topicGroupName = (TextView)view.findViewById(R.id.topicGroupNameTextField);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewHolder holder = (ViewHolder)view.getTag();
				// performClick flips the toggle and then runs its listener, so a row click behaves
				// like a toggle click.
				holder.subscribedToggle.performClick();
			}
		});
		holder.subscribedToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				log.debug("checkbox clicked");
				checkBoxChecked((ToggleButton)view);
			}
		});
		view.setTag(holder);
		holder.subscribedToggle.setTag(holder);

		return view;
	}

	private void checkBoxChecked(ToggleButton buttonView) {
		ViewHolder holder = (ViewHolder)buttonView.getTag();
		// isChecked already holds the new state, since the toggle flips before its listener runs.
		if (ignoreThatTopicsAreLocked || !holder.topicGroup.isLocked()) {
			holder.topicGroup.setSubscribed(buttonView.isChecked());
		} else {
			AbSportApplication.getApplicationEventBus().post(new LockedTopicClickEvent());
		}
	}

	private View inflate(Context context, int res) {
		if (inflater == null) {
			// Created from the first context seen and reused for later rows.
			inflater = LayoutInflater.from(context);
		}
		return inflater.inflate(res, null);
	}

	private static class ViewHolder {
		TopicGroup topicGroup;
		TextView topicGroupName;
		ToggleButton subscribedToggle;
	}
}
