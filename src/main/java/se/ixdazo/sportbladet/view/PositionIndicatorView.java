/*
 * Draws a horizontal row of mLength indicators, centred in the view, with the one at mPosition
 * drawn with the on drawable and the rest with the off drawable. setIndicatorDrawables must come
 * before any indicator is measured or drawn, because it caches the intrinsic sizes that onMeasure
 * and onDraw rely on. setLength, setPosition and setSpacing change state and request a redraw.
 * goToNext and goToPrevious step the position with wrap-around.
 */
package se.ixdazo.sportbladet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class PositionIndicatorView extends View {
	
	/**
	 * These start at 1, are overwritten by onMeasure, and give the area that onDraw centres the
	 * row in.
	 */
	private int mWidth = 1, mHeight = 1;
	private int mIndicatorOnWidth, mIndicatorOnHeight, mIndicatorOffWidth, mIndicatorOffHeight;
	private Drawable mIndicatorOn, mIndicatorOff;
	/**
	 * -1 means no indicator is selected, so every indicator is drawn off.
	 */
	private int mPosition = -1;
	private int mLength = 0;
	private int mSpacing = 0;
	/**
	 * A single rectangle is reused for every indicator so that drawing allocates nothing.
	 */
	private Rect mIndicatorBounds = new Rect();

	public PositionIndicatorView(Context context) {
		this(context, null);
	}
	
	public PositionIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode;
		
		specMode = MeasureSpec.getMode(widthMeasureSpec);
		
		switch (specMode) {
		case MeasureSpec.UNSPECIFIED:
			// With no width constraint, the view asks for one on indicator plus the rest off,
			// without spacing; e.g. 5 indicators, off 10 wide, on 14 wide gives 54.
			mWidth = (mLength - 1) * mIndicatorOffWidth + mIndicatorOnWidth;
			break;
		default:
			mWidth = MeasureSpec.getSize(widthMeasureSpec);
			break;
		}
		
		specMode = MeasureSpec.getMode(heightMeasureSpec);
		
		switch (specMode) {
		case MeasureSpec.AT_MOST:
			// Under a cap, the view takes the taller drawable's height, but never more than the
			// cap.
			mHeight = Math.min(Math.max(mIndicatorOffHeight, mIndicatorOnHeight), MeasureSpec.getSize(heightMeasureSpec));
			break;
		case MeasureSpec.UNSPECIFIED:
			mHeight = Math.max(mIndicatorOffHeight, mIndicatorOnHeight);
			break;
		default:
			mHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
		}
		
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int totalWidth = getIndicatorsTotWidth();
		
		// This is the left edge of the first indicator, which centres the row. It turns negative
		// when the row is wider than the view.
		mIndicatorBounds.left = (mWidth - totalWidth) / 2;
		
		for (int i = 0; i < mLength; i++) {
			if (i == mPosition) {
				// Each indicator is centred vertically on its own height, so on and off drawables
				// of different sizes share a middle line.
				mIndicatorBounds.top = (mHeight - mIndicatorOnHeight) / 2;
				mIndicatorBounds.right = mIndicatorBounds.left + mIndicatorOnWidth;
				mIndicatorBounds.bottom = mIndicatorBounds.top + mIndicatorOnHeight;
				
				mIndicatorOn.setBounds(mIndicatorBounds);
				mIndicatorOn.draw(canvas);
			} else {
				mIndicatorBounds.top = (mHeight - mIndicatorOffHeight) / 2;
				mIndicatorBounds.right = mIndicatorBounds.left + mIndicatorOffWidth;
				mIndicatorBounds.bottom = mIndicatorBounds.top + mIndicatorOffHeight;
				
				mIndicatorOff.setBounds(mIndicatorBounds);
				mIndicatorOff.draw(canvas);
			}
			
			// Spacing follows every indicator, including the last, matching the mLength gaps
			// counted in getIndicatorsTotWidth.
			mIndicatorBounds.left = mIndicatorBounds.right + mSpacing;
		}
	}
	
	private int getIndicatorsTotWidth() {
		int totalWidth;
		
		// The on drawable is counted only when mPosition is a valid index; e.g. length 3, off 10,
		// on 14, spacing 4, position 1 gives 2*10+14+3*4 = 46.
		if (mPosition >= 0 && mPosition < mLength) {
			totalWidth = (mLength - 1) * mIndicatorOffWidth + mIndicatorOnWidth;
		} else { 
			totalWidth = mLength * mIndicatorOffWidth;
		}
		
		totalWidth += mLength * mSpacing;
		
		return totalWidth;
	}
	
	@SuppressWarnings("unused")
	private int getIndicatorsTotHeight() {
		int totalHeight;
		
		if (mPosition >= 0 && mPosition < mLength) {
			totalHeight = Math.max(mIndicatorOffHeight, mIndicatorOnHeight);
		} else { 
			totalHeight = mIndicatorOffHeight;
		}
		
		return totalHeight;
	}

	public void setIndicatorDrawables(Drawable on, Drawable off) {
		this.mIndicatorOn = on;
		this.mIndicatorOff = off;
		
		// The intrinsic sizes are cached here, so a null drawable throws at this point.
		mIndicatorOnWidth = mIndicatorOn.getIntrinsicWidth();
		mIndicatorOnHeight = mIndicatorOn.getIntrinsicHeight();
		mIndicatorOffWidth = mIndicatorOff.getIntrinsicWidth();
		mIndicatorOffHeight = mIndicatorOff.getIntrinsicHeight();
	}
	
	public void setSpacing(int spacing) {
		this.mSpacing = spacing;
		
		invalidate();
	}
	
	public void setLength(int length) {
		this.mLength = length;
		
		invalidate();
	}
	
	public void setPosition(int position) {
		this.mPosition = position;
		
		invalidate();
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	/**
	 * The position wraps from the last index back to 0, and from -1 it moves to 0.
	 */
	public int goToNext() {
		setPosition((mPosition + 1) % mLength);
		
		return mPosition;
	}
	
	public int goToPrevious() {
		// Wraps from 0, and from -1, to the last indicator.
		setPosition(mPosition <= 0 ? mLength - 1 : mPosition - 1);
		
		return mPosition;
	}
}
