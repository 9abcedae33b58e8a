/*
 * Receives dashboard child focus, scroll position, and scroll start and end events.
 */
package se.ixdazo.sportbladet.util;

public interface OnDashboardNavigationChangedListener {

	void onChildFocused(int index, int leftPosition);

	void onScrollTo(int scrollLeft, int dx);

    void onStartScroll();

    void onEndScroll();
}
