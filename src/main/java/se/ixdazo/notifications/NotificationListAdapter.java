/*
 * List adapter that shows one row per Topic, with a checkbox that writes the subscribed state
 * straight into that Topic. getPushConfiguration wraps the list being edited in a new
 * PushConfiguration for the activity to compare with the loaded one. Rows are recycled through a
 * ViewHolder stored as the view tag.
 */
package se.ixdazo.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.android.R;
import se.ixdazo.notifications.NotificationsLoaderTask.PushConfiguration;

public class NotificationListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Topic> topicList;

	public NotificationListAdapter(final Context context, final PushConfiguration pushConfig) {
		inflater = LayoutInflater.from(context);
		// The adapter edits the Topic objects in the list that makeDeepCopy returns. The
		// activity's save check can only see a change if these are not the same objects as the
		// ones in its pushConfig.
		topicList = NotificationsLoaderTask.makeDeepCopy(pushConfig.getTopics());
	}

	public PushConfiguration getPushConfiguration() {
		return new PushConfiguration(topicList);
	}

	@Override
	public int getCount() {
		return topicList.size();
	}

	@Override
	public Object getItem(final int position) {
		return topicList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id; topics have no stable id here.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		final View listItem = convertView == null ? createListItem() : convertView;
		final ViewHolder holder = (ViewHolder) listItem.getTag();
		// The topic must be rebound before setChecked below. On a recycled row, setChecked fires
		// the listener, which writes into holder.topic, so the order ensures the new topic
		// receives its own value instead of changing the previous one.
		holder.topic = topicList.get(position);
		holder.title.setText(holder.topic.getDescription());
		holder.selectedCheckbox.setChecked(holder.topic.isSubscribed());
		return listItem;
	}

	private View createListItem() {
		final View listItem = inflate(R.layout.list_item_notifications);
		final ViewHolder holder = new ViewHolder();
		listItem.setTag(holder);
		holder.title = (TextView) listItem.findViewById(R.id.title);
		holder.selectedCheckbox = (CheckBox) listItem.findViewById(R.id.selectedCheckbox);
		holder.selectedCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				holder.topic.setSubscribed(isChecked);
			}
		});

		listItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Clicking anywhere on the row toggles the checkbox, and that in turn fires
				// onCheckedChanged.
				holder.selectedCheckbox.performClick();
			}
		});
		return listItem;
	}

	private View inflate(final int id) {
		// Inflated without a parent, so the row's root layout parameters from XML are not applied.
		return inflater.inflate(id, null);
	}

	private static class ViewHolder {
		CheckBox selectedCheckbox;
		TextView title;
		Topic topic;
	}
}
