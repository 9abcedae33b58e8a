/*
 * Contract for views that expose their last measured size and report size changes to one listener.
 */
package se.ixdazo.sportbladet.view;

public interface InformedViewInterface {
	
	public int getRealWidth();
	public int getRealHeight();
	public void setOnInformationChangedListener(OnInformationChangedListener listener);
	
	public interface OnInformationChangedListener {
		public void onSizeChanged(int newWidth, int newHeight);
	}

}
