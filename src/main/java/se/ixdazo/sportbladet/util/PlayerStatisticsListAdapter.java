/*
 * Lists a player's statistics as rows of label and value. The constructor fixes the row order
 * once, from the iteration order of the label map's keys, and keeps only keys that also have a
 * value. getView then looks up each row's key in both maps, and each row keeps its two text views
 * in a ViewHolder on its tag.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.R;

public class PlayerStatisticsListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Keys shown, one per row, in row order. The list is built in the constructor and never
     * changed, so later edits to either map do not add or remove rows.
     */
    private List<String> statisticsKeysOrder;
    /**
     * Maps a statistic key to the label shown in the name column.
     */
    private Map<String, String> playerStatisticsKeys;
    private Map<String, String> playerStatisticsMap;
    private static final String TIME_ON_ICE_KEY = "timeOnIce";

    public PlayerStatisticsListAdapter(
            Map<String, String> playerStatisticsKeys,
            Map<String, String> playerStatisticsMap) {
        this.playerStatisticsKeys = playerStatisticsKeys;
        this.playerStatisticsMap = playerStatisticsMap;

        List<String> list = new ArrayList<String>();

        for(String key: playerStatisticsKeys.keySet()){
        	if(playerStatisticsMap.containsKey(key)){
        		list.add(key);
        	}
        }

        statisticsKeysOrder = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view is reused only when its tag is this adapter's ViewHolder; any other view
        // is replaced by a fresh inflation.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            holder = new ViewHolder();
            convertView = inflate(parent.getContext(), R.layout.list_item_playerstatistics);

            holder.statisticsName = (TextView) convertView.findViewById(R.id.statisticsName);
            holder.statisticsValue = (TextView) convertView.findViewById(R.id.statisticsValue);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();

        final String statisticsKey = statisticsKeysOrder.get(position);
        final String value = playerStatisticsMap.get(statisticsKey);

        holder.statisticsName.setText( playerStatisticsKeys.get(statisticsKey));
        
        // Time on ice is stored in seconds and shown as whole minutes, truncated: "125" shows "2".
        // A non-numeric value is shown as it is.
        if(TIME_ON_ICE_KEY.equals(statisticsKey)) {
        	try {
        		// Seconds to minutes
        		holder.statisticsValue.setText( Integer.toString(Integer.parseInt(value) / 60));
        	} catch(NumberFormatException e) {
        		holder.statisticsValue.setText(value);
        	}
        } else {
        	holder.statisticsValue.setText(value);
        }

        return convertView;
    }

    private View inflate(Context context, int resourceId) {
        // The inflater is created from the first context seen and kept for all later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        return inflater.inflate(resourceId, null);
    }

    @Override
    public int getCount() {
        return statisticsKeysOrder.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the statistic key at this position, not its value.
        return statisticsKeysOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class ViewHolder {
        TextView statisticsName;
        TextView statisticsValue;
    }
}
