package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The action bar's list navigation: the titles of the items it is given.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    public CustomArrayAdapter(Context context, int layoutResourceId, AbSportApplication application) {
        super(context, layoutResourceId);
    }

    public void setArray(List<? extends TitleAndImageUrlItem> items) {
        setNotifyOnChange(false);
        clear();
        for (TitleAndImageUrlItem item : items) {
            add(item.getTitleString());
        }
        notifyDataSetChanged();
    }
}
