/*
 * Sizes an image view so that its height keeps the aspect ratio of an image whose pixel size is
 * set through setImageSize, scaling it to whatever width the parent gives.
 */
package se.ixdazo.sportbladet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArticleImageView extends ImageView {
	
	private int mImageWidth, mImageHeight;

	public ArticleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
 
        int w = mImageWidth;
        int h = mImageHeight;
        
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        float aspectRatio = (float) w / h;
        
        // When the parent fixes or caps the width, the view takes that full width and derives the
        // height from the ratio; e.g. a 400x300 image under an 800 wide spec measures 800x600.
        if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
        	w = MeasureSpec.getSize(widthMeasureSpec);
        	h = (int) (w / aspectRatio);
        }

        setMeasuredDimension(w, h);
	}

	/**
	 * requestLayout makes onMeasure run again with the new ratio, and invalidate redraws the view.
	 */
	public void setImageSize(int width, int height) {
		this.mImageWidth = width;
		this.mImageHeight = height;
		
		requestLayout();
		invalidate();
	}
}
