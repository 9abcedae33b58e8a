/*
 * Checks how PropertiesHelper turns a raw XML settings file into its getters after setContext and
 * sync(null). The first test clears the settings preferences and reads the bundled file, whose
 * URLs point at localhost:8765. The second swaps in a Context whose Resources answer every raw
 * resource with a given XML string, to test a map setting and a repeated key.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertiesHelperTest {

    @Test
    public void bundledSettingsFileReachesTheGetters() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses commit rather than apply, so the clear is finished before sync runs and no value
        // left by another test in the same preferences remains.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().clear().commit();

        PropertiesHelper.setContext(app);
        PropertiesHelper.sync(null);

        assertEquals("http://localhost:8765/tournaments.json", PropertiesHelper.getTournamentsUrl());
        assertEquals("http://localhost:8765/sections/livepuff.json", PropertiesHelper.getLivePuffUrl());
        // The URL is built from the tournament id: 1 gives table/1.json, the same path that
        // CacheTest serves.
        assertEquals("http://localhost:8765/table/1.json", PropertiesHelper.getTournamentTableUrl(1));
        assertEquals(Arrays.asList(201), PropertiesHelper.getPreSelectedArticleSections());
        assertEquals(Arrays.asList(1), PropertiesHelper.getDefaultFollowedTournamentIds());
        // a backslash-n in the file is a line break in the value
        assertEquals(2, PropertiesHelper.getAboutText().split("\n").length);
    }

    @Test
    public void containerMapsAreStoredAndALaterValueWins() {
        // allTournamentsUrl appears twice, and the later new.json is expected to win. The urls
        // setting is a container whose map child holds countryFlagUrl.
        PropertiesHelper.setContext(withRawSettings("<settings>"
                + "<setting key=\"doBackendSync\" value=\"false\"/>"
                + "<setting key=\"allTournamentsUrl\" value=\"http://localhost:8765/old.json\"/>"
                + "<setting key=\"urls\"><map key=\"countryFlagUrl\" value=\"http://localhost:8765/flags\"/></setting>"
                + "<setting key=\"allTournamentsUrl\" value=\"http://localhost:8765/new.json\"/>"
                + "</settings>"));

        PropertiesHelper.sync(null);

        assertEquals("http://localhost:8765/new.json", PropertiesHelper.getTournamentsUrl());
        // The flag URL is the countryFlagUrl base, a slash, the country name with its space turned
        // into an underscore, and .png, so Nya Zeeland gives .../flags/Nya_Zeeland.png.
        assertEquals("http://localhost:8765/flags/Nya_Zeeland.png", PropertiesHelper.getCountryFlagUrl("Nya Zeeland"));
    }

    /** The application, with the given XML as its raw settings file. */
    private static Context withRawSettings(final String xml) {
        final Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // A Resources over the application's own assets, metrics and configuration, changed only
        // in openRawResource. It ignores the id and builds a new stream on each call, so the XML
        // can be read more than once.
        final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
            }
        };
        // Only getResources is overridden; everything else, including SharedPreferences, goes to
        // the application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
