/*
 * Supplies the hockey overlay layout resource to the shared start overlay base class.
 */
package se.ixdazo.sportbladet.hockey;

import se.ixdazo.sportbladet.StartOverlayActivityBase;

public class StartOverlayActivity extends StartOverlayActivityBase {

    @Override
    protected int getOverlayLayout() {
        return R.layout.activity_start_overlay;
    }

}
