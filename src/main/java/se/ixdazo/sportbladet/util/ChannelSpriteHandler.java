package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Gives the logo of a TV channel from the drawable named by the channel's icon name
 * (e.g. "tv4_sport").
 */
public class ChannelSpriteHandler {

    private final Context context;

    public ChannelSpriteHandler(Context context) {
        this.context = context;
    }

    /**
     * Null when the app holds no drawable of that name.
     */
    public Bitmap createChannelBitmap(String iconName) {
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return id == 0 ? null : BitmapFactory.decodeResource(context.getResources(), id);
    }
}
