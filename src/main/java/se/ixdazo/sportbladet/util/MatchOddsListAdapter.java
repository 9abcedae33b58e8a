/*
 * Lists odds rows from the given list. Each row shows the same prematch banner image and the home,
 * draw and away odds, formatted by OddsUtils. The adapter keeps a reference to the list it was
 * given.
 */
package se.ixdazo.sportbladet.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.R;
import se.ixdazo.sportbladet.data.Odds;

public class MatchOddsListAdapter extends BaseAdapter {
    
    private List<Odds> oddsList;
    private LayoutInflater inflater;
    /**
     * Drawable resource id shown as the banner in every row.
     */
    private int prematchBannerId;
    
    public MatchOddsListAdapter(List<Odds> oddsList, int prematchBannerId) {
        super();
        this.oddsList = oddsList;
        this.prematchBannerId = prematchBannerId;
    }

    @Override
    public int getCount() {
        return oddsList.size();
    }

    @Override
    public Object getItem(int position) {
        return oddsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash code of the odds' id, so getId must not return null.
        Odds odds = (Odds) getItem(position);
        return odds.getId().hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        
        // A fresh row is inflated for every position, and convertView is not reused.
        view = inflate(parent, R.layout.list_match_comeon_odds_item);
        
        ImageView bannerView = (ImageView) view.findViewById(R.id.oddsPrematchBanner);
        TextView homeWin = (TextView) view.findViewById(R.id.oddsHomeWin);
        TextView draw = (TextView) view.findViewById(R.id.oddsDraw);
        TextView awayWin = (TextView) view.findViewById(R.id.oddsAwayWin);
        
        bannerView.setImageResource(prematchBannerId);
                
        Odds odds = (Odds) getItem(position);
        
        setOddsString(homeWin, odds.getHomeOdds());
        setOddsString(draw, odds.getDrawOdds());
        setOddsString(awayWin, odds.getAwayOdds());
        
        return view;
    }

    private View inflate(ViewGroup parent, int layoutId) {
        // The inflater is made from the first parent's context and cached for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return inflater.inflate(layoutId, null);
    }
    
    private void setOddsString(TextView view, String oddsValue) {
        view.setText(OddsUtils.formatOddsValue(oddsValue));
    }   

}
