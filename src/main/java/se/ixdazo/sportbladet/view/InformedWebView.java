/*
 * Web view that records its size after each measure pass and hands it to an optional listener. It
 * keeps content from moving sideways by reporting no horizontal scroll extent and by snapping back
 * to x 0 after each touch event.
 */
package se.ixdazo.sportbladet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class InformedWebView extends WebView implements InformedViewInterface {
	
	private int mWidth, mHeight;
	private OnInformationChangedListener listener;

	public InformedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public int computeHorizontalScrollExtent() {
		// A zero extent leaves the horizontal scroll bar with no range to show.
		return 0;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Stores the measured sizes.
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		// The listener fires on every measure pass, even when the size is unchanged, and a single
		// layout can include several passes.
		if (listener != null) {
			listener.onSizeChanged(mWidth, mHeight);
		}
	}
	
	@Override
	public int getRealHeight() {
		return mHeight;
	}

	@Override
	public int getRealWidth() {
		return mWidth;
	}

	/**
	 * Only one listener is held; a later call replaces it, and passing null stops notifications.
	 */
	@Override
	public void setOnInformationChangedListener(
			OnInformationChangedListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		// keep the content pinned horizontally, only vertical scrolling is allowed
		scrollTo(0, getScrollY());
		return result;
	}
}
