package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * One row that says a list has nothing to show.
 */
public class EmptyAdapter extends ArrayAdapter<String> {

    public EmptyAdapter(Context context, int textResourceId) {
        super(context, android.R.layout.simple_list_item_1, new String[] { context.getString(textResourceId) });
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
