/*
 * Runs JSONFetcher against a Cache kept in one temporary folder, with BackendStandIn serving
 * table/1.json from another folder that each test rewrites through serve. The tests check three
 * things: a cached answer is reused after the served file changes, an entry older than
 * Cache.EXPIRY_MILLIS is fetched again, and a failed fetch leaves nothing cached.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendStandIn;

/**
 * JSONFetcher with a Cache, fetching from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * Port and path match BackendStandIn.PORT and the file that serve writes, data/table/1.json.
     */
    private static final String URL = "http://localhost:8765/table/1.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File data;
    private File cacheDir;
    private BackendStandIn backend;
    private Cache cache;

    @Before
    public void setUp() throws IOException {
        data = folder.newFolder("data");
        // The table folder must exist before serve writes into it, since Files.write does not
        // create parent folders.
        new File(data, "table").mkdir();
        // The backend binds a fixed port, so tearDown must stop it before the next test starts
        // another.
        backend = BackendStandIn.start(data);
        cacheDir = folder.newFolder("cache");
        cache = Cache.getCacheForDir(cacheDir);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void aMissIsFetchedAndAHitIsServedFromTheCache() throws Exception {
        serve("{\"Name\":\"first\"}");
        assertEquals("first", JSONFetcher.getObject(URL, cache).getString("Name"));

        serve("{\"Name\":\"second\"}");
        assertEquals("first", JSONFetcher.getObject(URL, cache).getString("Name"));
        // A fresh cache over an empty folder misses and sees the new content, which proves that
        // the previous line's "first" came from the cache.
        assertEquals("second", JSONFetcher.getObject(URL, Cache.getCacheForDir(folder.newFolder())).getString("Name"));
    }

    @Test
    public void anExpiredEntryIsFetchedAgain() throws Exception {
        serve("{\"Name\":\"first\"}");
        JSONFetcher.getObject(URL, cache);
        serve("{\"Name\":\"second\"}");
        // Takes the first entry of the cache folder and back-dates each file in it to one second
        // past EXPIRY_MILLIS.
        for (File entry : cacheDir.listFiles()[0].listFiles()) {
            entry.setLastModified(System.currentTimeMillis() - Cache.EXPIRY_MILLIS - 1000);
        }

        assertEquals("second", JSONFetcher.getObject(URL, cache).getString("Name"));
    }

    @Test
    public void aFailedFetchKeepsNothing() throws Exception {
        // Nothing is served yet, so the backend answers 404 and null is expected. The next call
        // must then reach the backend rather than a kept failure.
        assertNull(JSONFetcher.getJSONString(URL, cache));

        serve("{\"Name\":\"first\"}");
        assertEquals("{\"Name\":\"first\"}", JSONFetcher.getJSONString(URL, cache));
    }

    private void serve(String json) throws IOException {
        Files.write(new File(data, "table/1.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
