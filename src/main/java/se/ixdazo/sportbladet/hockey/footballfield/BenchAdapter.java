/*
 * Flattens two substitute lists into one list sequence: a home heading, the home players, an away
 * heading, then the away players. getCount, getItem and getView all map a position onto that same
 * four-part layout, so the lists must keep their sizes while the adapter is in use.
 */
package se.ixdazo.sportbladet.hockey.footballfield;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.ixdazo.sportbladet.data.TeamPlayer;

public class BenchAdapter extends BaseAdapter {

    private String homeTitle;
    private String awayTitle;
    private List<TeamPlayer> homeSubstitutions;
    private List<TeamPlayer> awaySubstitutions;

    public BenchAdapter(String homeTitle, String awayTitle, List<TeamPlayer> homeSub, List<TeamPlayer> awaySub) {
        this.homeTitle = homeTitle;
        this.awayTitle = awayTitle;
        this.homeSubstitutions = homeSub;
        this.awaySubstitutions = awaySub;
    }

    @Override
    public int getCount() {
        // There is one heading row per team plus every player, so 3 home and 2 away players give a
        // count of 7.
        return homeSubstitutions.size() + awaySubstitutions.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // With 3 home players, position 0 is the home title and 1 to 3 map to home indexes 0 to 2.
        // Position 4 is the away title, and 5 and 6 map to away indexes 0 and 1 through position -
        // 2 - 3.
        if (position == 0)
            return homeTitle;
        else if(position <= homeSubstitutions.size())
            return homeSubstitutions.get(position - 1);
        else if(position == homeSubstitutions.size() + 1)
            return awayTitle;
        else if(position <= homeSubstitutions.size() + awaySubstitutions.size() + 1)
            return awaySubstitutions.get(position - 2 - homeSubstitutions.size());
        else
            throw new IndexOutOfBoundsException("Position "+position+" does not exist. Must be between 0 and "+(homeSubstitutions.size() + awaySubstitutions.size()+1));
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions offset by one, so they start at 1.
        return position + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = null;
        if(position < 0 || (homeSubstitutions.size() + awaySubstitutions.size() + 2 )< position)
            throw new IndexOutOfBoundsException("Position "+position+" does not exist. Must be between 0 and "+(homeSubstitutions.size() + awaySubstitutions.size()+1));
        else if (position == 0)
            text = homeTitle;
        else if(position <= homeSubstitutions.size())
            text = homeSubstitutions.get(position - 1).getName();
        else if(position == homeSubstitutions.size() + 1)
            text = awayTitle;
        else if(position <= homeSubstitutions.size() + awaySubstitutions.size() + 1)
            text = awaySubstitutions.get(position - 2 - homeSubstitutions.size()).getName();

        // A new TextView is built on every call instead of reusing convertView, and it shows only
        // the heading or the player name.
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        return view;
    }
}
