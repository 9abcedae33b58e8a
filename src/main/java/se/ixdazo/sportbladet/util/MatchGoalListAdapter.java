/*
 * Shows a list of goals that can't be clicked, each row on the home (left) or away (right) side
 * with the minute, a goal icon and the score. getView reuses a recycled row only when its holder
 * was built for the same side, because the holder is bound to either the left or the right icon
 * and text views when the row is inflated. The inflater is created on first use from the parent's
 * context.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Goal;
import se.ixdazo.sportbladet.hockey.data.HockeyEvent;

public class MatchGoalListAdapter extends BaseAdapter {

	private List<Goal> eventList;
	private LayoutInflater mInflater;

	public MatchGoalListAdapter(List<Goal> eventList) {
		this.eventList = eventList;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so none can be selected or clicked.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goal goal = eventList.get(position);
		View eventView = convertView;

		ViewHolder viewHolder;
		// Only reuse a view whose holder points at the same side as this goal needs
		if (eventView != null && eventView.getTag() instanceof ViewHolder
				&& ((ViewHolder) eventView.getTag()).homeScore == goal.isHomeScore()) {
			viewHolder = (ViewHolder) eventView.getTag();
		} else {
			eventView = inflate(parent.getContext(), R.layout.list_item_match_goals);
			viewHolder = new ViewHolder();
			viewHolder.matchMinute = (TextView) eventView.findViewById(R.id.matchMinute);
			viewHolder.leftView = eventView.findViewById(R.id.leftAlignedView);
			viewHolder.rightView = eventView.findViewById(R.id.rightAlignedView);
			// The side is recorded so the reuse check can compare it later.
			viewHolder.homeScore = goal.isHomeScore();

			if (goal.isHomeScore()) {
				viewHolder.eventType = (ImageView) eventView.findViewById(R.id.leftEventType);
				viewHolder.eventDescription = (TextView) eventView.findViewById(R.id.leftEventDescription);
			} else {
				viewHolder.eventType = (ImageView) eventView.findViewById(R.id.rightEventType);
				viewHolder.eventDescription = (TextView) eventView.findViewById(R.id.rightEventDescription);
			}

			eventView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) eventView.getTag();

		// Only this goal's side is shown; the other half of the row is hidden.
		viewHolder.leftView.setVisibility(goal.isHomeScore() ? View.VISIBLE : View.GONE);
		viewHolder.rightView.setVisibility(goal.isHomeScore() ? View.GONE : View.VISIBLE);

		setMatchMinute(viewHolder.matchMinute, goal.getTime());

		final String description;
		if (goal.hasPlayer()) {
			description = goal.getPlayer();
		} else {
			// A goal without a player name shows the fixed text instead.
			description = "Mål!";
		}

		viewHolder.eventType.setImageResource(HockeyEvent.getDrawableIdForEvent("GOAL"));
		// Example: home 2, away 1 and a player name of P gives "2-1 P".
		viewHolder.eventDescription.setText(goal.getHomeScore() + "-" + goal.getAwayScore() + " " + description);

		return eventView;
	}

	private void setMatchMinute(TextView matchMinute, int minute) {
		// A minute of 0 or less shows nothing; 23 shows "23'".
		if (minute > 0) {
			matchMinute.setText(Integer.toString(minute) + "'");
		} else {
			matchMinute.setText("");
		}
	}

	private View inflate(Context context, int resource) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(context);
		}
		return mInflater.inflate(resource, null);
	}

	@Override
	public int getCount() {
		return eventList.size();
	}

	@Override
	public Object getItem(int position) {
		return eventList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow the row and not the goal.
		return position;
	}

	private static class ViewHolder {
		TextView matchMinute;
		ImageView eventType;
		TextView eventDescription;
		View leftView;
		View rightView;
		boolean homeScore;
	}

}
