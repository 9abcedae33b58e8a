/*
 * Builds the about screen from a layout whose two text views get the configured about text and a
 * version label, and on Up pops itself off the back stack.
 */
package se.ixdazo.sportbladet.hockey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.ixdazo.sportbladet.SportBaseFragment;
import se.ixdazo.sportbladet.util.PropertiesHelper;

/**
 * About screen: the about text from the settings and the installed version. Up returns to the
 * screen before.
 */
public class AboutFragment extends SportBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The version label is "Version " followed by what getVersionNameOrDefault returns, with
        // "1.0" passed as its default.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) view.findViewById(R.id.aboutTextView)).setText(PropertiesHelper.getAboutText());
        ((TextView) view.findViewById(R.id.versionTextView)).setText("Version " + getVersionNameOrDefault("1.0"));
        return view;
    }

    @Override
    public void homeButtonPressed() {
        // The base class handles Up first; only then is this screen popped, returning to the one
        // below it.
        super.homeButtonPressed();
        popBackStack();
    }
}
