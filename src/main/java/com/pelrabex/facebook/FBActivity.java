package com.pelrabex.facebook;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base activity that places a header image at the top of a vertical root view. Subclass content is
 * added below the header rather than replacing the window content.
 */
public class FBActivity extends Activity {

	/**
	 * STYLE is an option when opening a new SDK window that will describe the way the content is presented in the
	 * container.
	 * 
	 * STYLE_NONE: will simply present the content view with no style
	 * 
	 * STYLE_BORDER: will add a border around the content view giving it a dialog look. The content needs to be
	 * rendered only with partially transparent colors and with transparent background or else this borde will not
	 * show up.
	 */
	public static final String STYLE = "com.pelrabex.facebook.FBLoginActivity.STYLE";
	public static final int STYLE_NONE = 0x1;
	public static final int STYLE_BORDER = 0x2;

	public static final int STYLE_OPTION_FULLSCREEN = 0x10;
	public static final int STYLE_OPTION_WRAP_CONTENT = 0x20;

	/**
	 * PERMISSIONS is used for LoginActivity and should be followed by an Extras with a String[] containing the
	 * permissions as string.
	 */
	public static final String PERMISSIONS = "com.pelrabex.facebook.FBLoginActivity.PERMISSIONS";

	private LinearLayout mRootView;
	private View mHeaderView;
	private int mStyle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The style is a bit field: STYLE_NONE or STYLE_BORDER combined with one STYLE_OPTION_*
		// flag. Without the extra, the default is no border and full screen.
		mStyle = getIntent().getIntExtra(STYLE, STYLE_NONE | STYLE_OPTION_FULLSCREEN);

		FrameLayout main = new FrameLayout(this);
		main.setWillNotDraw(true);

		mRootView = new LinearLayout(this);
		mRootView.setOrientation(LinearLayout.VERTICAL);

		// This must run after mRootView exists, because it sets mRootView's layout params and
		// background.
		applyStyle(mStyle);

		// Header with the logo loaded from the class path
		Resources r = getResources();
		// Converts dip to pixels, and the cast truncates. For example, 28dip at density 1.5 gives
		// 42 px.
		int logoHight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, r.getDisplayMetrics());
		int logoVerticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
		int logoHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

		String logoPath = "com/pelrabex/facebook/resources/fb_logo.png";
		InputStream logoIs = getClassLoader().getResourceAsStream(logoPath);
		Drawable logo;
		try {
			logo = Drawable.createFromStream(logoIs, logoPath);
		} finally {
			if (logoIs != null) {
				try {
					logoIs.close();
				} catch (IOException e) {
					// nothing more to do with the stream
				}
			}
		}

		ImageView header = new ImageView(this);
		header.setBackgroundColor(0xff42599b);
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, logoHight));
		header.setScaleType(ImageView.ScaleType.FIT_START);
		header.setPadding(logoHorizontalPadding, logoVerticalPadding, logoHorizontalPadding, logoVerticalPadding);
		header.setImageDrawable(logo);

		mHeaderView = header;
		mRootView.addView(mHeaderView);

		main.addView(mRootView);
		// Calls super directly because the overrides below append to mRootView instead of setting
		// the window content.
		super.setContentView(main);
	}

	@Override
	public void setContentView(final int layoutResID) {
		// Passing mRootView as parent without attaching gives the view LinearLayout params from
		// its XML. setContentView(View) then adds it exactly once.
		View v = getLayoutInflater().inflate(layoutResID, mRootView, false);
		setContentView(v);
	}

	@Override
	public void setContentView(View view) {
		// A view without its own background gets opaque white, and a view with one keeps it.
		if (view.getBackground() == null) {
			view.setBackgroundColor(0xffffffff);
		}

		mRootView.addView(view);
	}

	public void setHeaderEnabled(boolean enable) {
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	private void applyStyle(int style) {
		// Full screen wins when both options are set. With neither option, the layout also falls
		// back to full screen.
		if (STYLE_OPTION_FULLSCREEN == (style & STYLE_OPTION_FULLSCREEN)) {
			mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
		} else if (STYLE_OPTION_WRAP_CONTENT == (style & STYLE_OPTION_WRAP_CONTENT)) {
			mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		} else {
			mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
		}

		if (STYLE_BORDER == (style & STYLE_BORDER)) {
			applyBorderStyle();
		}
	}

	private void applyBorderStyle() {

		// Runs from onCreate before super.setContentView attaches the root to the window.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);

		Resources r = getResources();
		int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, r.getDisplayMetrics());
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

		// The transparent outer layer only contributes padding. LayerDrawable insets the rounded
		// panel by 10dip and the content by both paddings, 20dip in total.
		PaintDrawable outerDrawable = new PaintDrawable(Color.TRANSPARENT);
		outerDrawable.setPadding(new Rect(padding, padding, padding, padding));

		// Black at alpha 0x66, about 40% opacity.
		PaintDrawable innerDrawable = new PaintDrawable(0x66000000);
		innerDrawable.setCornerRadius(radius);
		innerDrawable.setPadding(new Rect(padding, padding, padding, padding));

		LayerDrawable d = new LayerDrawable(new Drawable[] { outerDrawable, innerDrawable });
		mRootView.setBackgroundDrawable(d);
	}

	/**
	 * Hides the whole root, including the header.
	 */
	public void hideContentView() {
		mRootView.setVisibility(View.GONE);
	}

	public void showContentView() {
		mRootView.setVisibility(View.VISIBLE);
	}
}
