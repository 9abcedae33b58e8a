/*
 * Shows a list of match events that can't be clicked, laid out on the left for home events, on the
 * right for away events and centered otherwise, with a time, an event icon and a phrase. A
 * recycled row is reused only when the event stored in its holder has the same team value as the
 * new event, because the layout is chosen when the row is inflated. Times are shown as minutes
 * with a tick mark, or as mm:ss when the constructor flag says the events are timed in seconds.
 * setEventList swaps in new events and asks the list to redraw.
 */
package se.ixdazo.sportbladet.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Event;
import se.ixdazo.sportbladet.hockey.data.HockeyEvent;

public class MatchHighlightListAdapter extends BaseAdapter {

	private List<Event> eventList = Collections.emptyList();
	private LayoutInflater mInflater;
	private boolean hasSecondsEvents;

	public MatchHighlightListAdapter(List<Event> eventList, boolean hasSecondsEvents) {
		this.hasSecondsEvents = hasSecondsEvents;
		setEventList(eventList);
	}

	public void setEventList(List<Event> eventList) {
		this.eventList = eventList;
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Event event = eventList.get(position);
		View eventView = convertView;

		if (eventView == null || !canReuseView(eventView, event)) {
			eventView = inflate(parent.getContext(), getEventLayout(event));
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.matchMinute = (TextView) eventView.findViewById(R.id.matchMinute);
			viewHolder.eventType = (ImageView) eventView.findViewById(R.id.eventType);
			viewHolder.eventDescription = (TextView) eventView.findViewById(R.id.eventDescription);
			// The holder keeps the event it was inflated for; canReuseView compares it, and reuse
			// never updates it.
			viewHolder.event = event;
			eventView.setTag(viewHolder);
		}

		ViewHolder viewHolder = (ViewHolder) eventView.getTag();

		setMatchTime(viewHolder.matchMinute, event.getMatchMinute());
		viewHolder.eventType.setImageResource(HockeyEvent.getDrawableIdForEvent(event.getEventType()));
		viewHolder.eventDescription.setText(event.getPhrase());

		return eventView;
	}

	private int getEventLayout(Event event) {
		// Home is checked before away; any other event gets the centered layout.
		return event.isHomeEvent() ? R.layout.list_item_match_highlights_left :
				event.isAwayEvent() ? R.layout.list_item_match_highlights_right :
						R.layout.list_item_match_highlights_center;
	}

	private boolean canReuseView(View view, Event event) {
		final Object tag = view.getTag();
		if (!(tag instanceof ViewHolder)) {
			return false;
		}

		ViewHolder viewHolder = (ViewHolder) tag;

		// Only reuse view if it was the same view setup as we need for this
		// event.
		return getEventTeam(viewHolder.event).equals(getEventTeam(event));
	}

	private String getEventTeam(Event event) {
		// A null team becomes "none", so equals never receives null and two events without a team
		// match each other.
		return event.getEventTeam() == null ? "none" : event.getEventTeam();
	}

	private void setMatchTime(TextView matchMinute, int matchTime) {
		// A negative time shows nothing; 0 shows "00:00" or "0'".
		if (matchTime < 0) {
			matchMinute.setText("");
		} else {
			if (hasSecondsEvents) {
				// Example: 125 seconds gives "02:" and "05", so "02:05"; %02d only pads, so a
				// minute value over 99 keeps all its digits.
				String minute = formatInteger(matchTime / 60);
				String seconds = formatInteger(matchTime % 60);

				matchMinute.setText(minute + ":" + seconds);
			} else {
				// Here the value is minutes, so 37 shows "37'".
				matchMinute.setText(Integer.toString(matchTime) + "'");
			}
		}
	}

	@SuppressLint("DefaultLocale")
	private String formatInteger(long value) {
		return String.format("%02d", value);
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
		return position;
	}

	private static class ViewHolder {
		TextView matchMinute;
		ImageView eventType;
		TextView eventDescription;
		Event event;
	}

}
