/*
 * Shows one row for each match statistic that both teams have a value for. Each row holds the
 * label, both values and a bar split between the two teams in their shirt colours. The constructor
 * picks the keys and fixes their order once. getCount, getItem and getView all index that key
 * list, and getView reads the values from the match's home and away maps.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Match;
import se.ixdazo.sportbladet.data.TeamInformation;
import se.ixdazo.sportbladet.hockey.footballfield.shirt.ShirtFactory;

public class MatchStatisticsListAdapter extends BaseAdapter {
   
	private Map<String, String> homeStatisticsMap;
	private Map<String, String> awayStatisticsMap;
    /**
     * Maps each statistic key to the label shown in its row; its key order decides the row order.
     */
    private Map<String, String> matchStatisticsKeys;
    private List<String> statisticsKeysOrder;
    private LayoutInflater mInflater;
    private int homeColor;
    private int awayColor;
    private static final String BALL_POSSESSION = "ballPossession";

    public MatchStatisticsListAdapter(Map<String, String> matchStatisticsKeys, Match match) {
        this.matchStatisticsKeys = matchStatisticsKeys;
        homeStatisticsMap = match.getHomeStatisticsMap();
        awayStatisticsMap = match.getAwayStatisticsMap();
        homeColor = getColor(match.getHomeTeamInformation());
        awayColor = getColor(match.getAwayTeamInformation());
        
        List<String> listHelper = new ArrayList<String>();
        
        // Keys missing from either team's map are skipped, and a null map on either side leaves
        // the list empty. Row order follows this map's key iteration order.
        for (String key : matchStatisticsKeys.keySet()) {
            if (homeStatisticsMap != null && homeStatisticsMap.containsKey(key)
                    && awayStatisticsMap != null && awayStatisticsMap.containsKey(key)) {
            	
                listHelper.add(key);
            }
        }

    	statisticsKeysOrder = listHelper;
    }
    
    private int getColor(TeamInformation teamInformation) {
        // Each team colour comes from that team's main shirt colour passed through
        // ShirtFactory.addAlpha; the team information and its shirt must be non-null.
        return ShirtFactory.addAlpha(teamInformation.getPlayerShirt().getMainColor());
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        
        // Any recycled view that carries this adapter's holder can be reused, since every row uses
        // the same layout.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            view = convertView;

        } else { 
            view = inflate(parent.getContext(), R.layout.list_item_match_statistics);
            holder = new ViewHolder();

            holder.statisticsType = (TextView) view.findViewById(R.id.statisticsType);
            holder.homeStatisticValue = (TextView) view.findViewById(R.id.homeStatistics);
            holder.awayStatisticValue = (TextView) view.findViewById(R.id.awayStatistics);
            holder.progresBar = (ProgressBar) view.findViewById(R.id.progressBar); 
            
            view.setTag(holder);
        }
        
        holder = (ViewHolder) view.getTag();
        
        String key = statisticsKeysOrder.get(position);
     
        String homeStringValue = homeStatisticsMap.get(key);
        String awayStringValue = awayStatisticsMap.get(key);
        // Both values must parse as integers, or Integer.valueOf throws. The parse happens before
        // any percent sign is added.
        int homeIntValue = Integer.valueOf(homeStringValue);
        int awayIntValue = Integer.valueOf(awayStringValue);
        
        holder.statisticsType.setText(matchStatisticsKeys.get(key));
        
        if (BALL_POSSESSION.equals(key)) {
        	homeStringValue = homeStringValue + "%";
        	awayStringValue = awayStringValue + "%";
        }
        
        holder.homeStatisticValue.setText(homeStringValue);
        holder.awayStatisticValue.setText(awayStringValue);

        // Example: home 60 and away 40 give a maximum of 100 and progress 60, so 60 percent of the
        // bar shows the home colour and the rest the away colour.
        holder.progresBar.setMax(homeIntValue + awayIntValue);
        holder.progresBar.setProgress(homeIntValue);
        
        // Assumes the bar's progress drawable is a LayerDrawable with the background at layer 0,
        // tinted with the away colour, and the progress at layer 1, tinted with the home colour.
        LayerDrawable progressLayerDrawable = (LayerDrawable) holder.progresBar.getProgressDrawable();
        Drawable progress = progressLayerDrawable.getDrawable(1);
        Drawable background = progressLayerDrawable.getDrawable(0);
        progress.setColorFilter(homeColor, PorterDuff.Mode.SRC_ATOP);
        background.setColorFilter(awayColor, PorterDuff.Mode.SRC_ATOP);
        
        return view;
    }
    
    private View inflate(Context context, int resourceId) {
        if (mInflater == null) {
            mInflater = LayoutInflater.from(context);
        }
            
        return mInflater.inflate(resourceId, null);
    }
    
    @Override
    public int getCount() {
        return statisticsKeysOrder.size();
    }

    @Override
    public Object getItem(int position) {
        return statisticsKeysOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    private static class ViewHolder {
        TextView statisticsType;
        TextView homeStatisticValue;
        TextView awayStatisticValue;
        ProgressBar progresBar;
    }
}
