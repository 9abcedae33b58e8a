package se.ixdazo.sportbladet.hockey;

import se.ixdazo.sportbladet.SportBaseFragment;

/**
 * A hockey screen that can reach the main screen it is shown in.
 */
public abstract class BaseFragment extends SportBaseFragment {

    /**
     * Null when the fragment is not attached to MainActivity.
     */
    public MainActivity getMainActivity() {
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }
}
