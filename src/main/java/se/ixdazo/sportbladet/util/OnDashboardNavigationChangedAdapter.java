/*
 * Implements every navigation callback as a no-op, so a subclass overrides only the callbacks it
 * needs.
 */
package se.ixdazo.sportbladet.util;

public class OnDashboardNavigationChangedAdapter implements OnDashboardNavigationChangedListener {

	@Override
	public void onChildFocused(int index, int leftPosition) {
	}

	@Override
	public void onScrollTo(int leftPosition, int dx) {
	}

    @Override
    public void onStartScroll() {}

    @Override
    public void onEndScroll() {}
}
