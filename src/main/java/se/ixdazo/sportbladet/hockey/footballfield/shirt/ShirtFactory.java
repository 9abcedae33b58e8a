/*
 * Renders team shirt bitmaps by tinting mask images and stacking them. A plain main-color base
 * comes first, then optional checkered, horizontal-stripe, vertical-stripe and sleeve layers, then
 * a detail outline on top. Each finished bitmap is cached per PlayerShirt, and the public getShirt
 * picks the keeper or outfield shirt from the team information.
 */
package se.ixdazo.sportbladet.hockey.footballfield.shirt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.HashMap;
import java.util.Map;

import se.ixdazo.android.util.Logger;
import se.ixdazo.sportbladet.data.PlayerShirt;
import se.ixdazo.sportbladet.data.TeamInformation;
import se.ixdazo.sportbladet.data.TeamPlayer;
import se.ixdazo.sportbladet.hockey.R;

public class ShirtFactory {

	private static final Logger log = Logger.getLogger();

	public enum Pattern {
		HORIZONTAL_STRIPES,
		VERTICAL_STRIPES,
		CHECKERED,
		HORIZONTAL_STRIPES_AND_SLEEVED,
		VERTICAL_STRIPES_AND_SLEEVED,
		CHECKERED_AND_SLEEVED,
		SLEEVED,
		PLAIN
	}

	private Resources res;
	
    /**
     * Keyed by the shirt object's equals and hashCode, so equal shirts share one bitmap; entries
     * are never removed.
     */
    private Map<PlayerShirt, Bitmap> shirtRepository = new HashMap<PlayerShirt, Bitmap>();
    /**
     * Decoded on first use and reused for every shirt after that.
     */
    private Bitmap shirtOutline;
    
    /**
     * Shared between calls: getColoredBitmap sets its transfer mode and createShirtBitmap clears
     * it at the end.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    public ShirtFactory(Context context) {
    	res = context.getResources();
	}

    private Bitmap getStencilBitmap(Pattern pattern) {
    	Bitmap stencil;
        switch (pattern) {
        case HORIZONTAL_STRIPES:
            stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_stripes_horizontal);
            break;
        case VERTICAL_STRIPES:
            stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_stripes_vertical);
            break;
        case CHECKERED:
            stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_checkered);
            break;
        case SLEEVED:
            stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_sleeves);
            break;
        case PLAIN:
            stencil = BitmapFactory.decodeResource(res, R.drawable.shirt_mask_maincolor);
            break;
        default:
            stencil = null;
            break;
		}
        return stencil;
    }
    
    private Bitmap getColoredBitmap(ShirtFactory.Pattern pattern, int color) {
        Bitmap stencil = getStencilBitmap(pattern);

        // The tinted layer takes the stencil's size and uses 32-bit ARGB so it can hold the mask's
        // transparency.
        Bitmap colorChart = Bitmap.createBitmap(stencil.getWidth(), stencil.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas colors = new Canvas(colorChart);
        colors.drawColor(color);
        // DST_IN keeps the solid color only where the stencil is opaque, scaled by the stencil's
        // alpha, so the result is the color cut to the mask's shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        colors.drawBitmap(stencil, 0, 0, paint);
        
        return colorChart;
    }
    
    /**
     * Color.rgb always returns a fully opaque color, so any incoming alpha becomes 0xFF:
     * 0x00FF0000 turns into 0xFFFF0000.
     */
    public static int addAlpha(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    private Bitmap createShirtBitmap(PlayerShirt shirt) {
    	log.debug("creating shirt using main color = 0x%x", ShirtFactory.addAlpha(shirt.getMainColor()));
    	
    	//Create bitmap with base color
    	Bitmap shirtBitmap = this.getColoredBitmap(ShirtFactory.Pattern.PLAIN, ShirtFactory.addAlpha(shirt.getMainColor()));

    	Canvas canvas = new Canvas(shirtBitmap);

    	// Later layers draw over earlier ones in this order, so where masks overlap, sleeves cover
    	// stripes and stripes cover checks.
    	if(shirt.hasSquareColor()) {
    		addShirtPart(canvas, ShirtFactory.Pattern.CHECKERED, shirt.getSquareColor());
    	}

    	if(shirt.hasHorizonalStripeColor()) {
    		addShirtPart(canvas, ShirtFactory.Pattern.HORIZONTAL_STRIPES, shirt.getHorizonalStripeColor());
    	}
    	
    	if(shirt.hasVerticalStripeColor()) {
    		addShirtPart(canvas, ShirtFactory.Pattern.VERTICAL_STRIPES, shirt.getVerticalStripeColor());
    	}
    	
    	if(shirt.hasSleeveColor()) {
        	addShirtPart(canvas, ShirtFactory.Pattern.SLEEVED, shirt.getSleeveColor());
    	}
    	
    	// The outline is drawn last so its details sit above all the color layers.
    	addShirtOutline(canvas);
        resetPainterAndFreeSomeMemory();

        return shirtBitmap;
	}

    private void addShirtPart(Canvas shirt, Pattern pattern, int color) {
    	Bitmap shirtPart = getColoredBitmap(pattern, ShirtFactory.addAlpha(color));
		// A null paint draws with default source-over blending, so the shared paint's DST_IN mode
		// does not affect it.
		shirt.drawBitmap(shirtPart, 0f, 0f, null);
	}

	private void addShirtOutline(Canvas shirt) {
		shirt.drawBitmap(getShirtOutline(), 0f, 0f, null);
	}

    private Bitmap getShirtOutline() {
    	if(shirtOutline==null) {
    		shirtOutline = BitmapFactory.decodeResource(res, R.drawable.shirt_details);
    	}
    	return shirtOutline;
	}

    private void resetPainterAndFreeSomeMemory() {
        paint.setXfermode(null);
    }

    private Bitmap getShirt(PlayerShirt shirt) {
    	// A shirt is rendered on its first request. Later requests for an equal shirt get the
    	// cached bitmap, which all callers share.
    	if(!shirtRepository.containsKey(shirt)) {
    		log.debug("creating shirt for player = %s",shirt);
    		shirtRepository.put(shirt, createShirtBitmap(shirt));
    	}
    	return shirtRepository.get(shirt);
    }

    public Bitmap getShirt(TeamPlayer player, TeamInformation teamInfo) {
    	Bitmap bitmap;
    	// Goalkeepers get the team's goalkeeper shirt and every other player gets the outfield
    	// shirt.
    	if (player.isGoalKeeper()) {
    		bitmap = getShirt(teamInfo.getGoalKeeperShirt());
    	} else {
    		bitmap = getShirt(teamInfo.getPlayerShirt());
    	}
    	return bitmap;
    }
}
