/*
 * Expands short links through ShortenedUrlToUrl. SocialStandIn is started before and stopped after
 * each test, and its short-link table maps one code to an article address. A known code must give
 * that address, and an unknown code must give null.
 */
package se.ixdazo.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.ixdazo.sportbladet.MainLooperWait;
import standin.SocialStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShortenedUrlToUrlTest {

    private SocialStandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = SocialStandIn.start();
        standIn.shortLinks.put("hkY1", "http://localhost:8765/artikel/1");
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private String expand(String shortLink) throws Exception {
        // The marker "none yet" differs from every result the test expects, null included, so the
        // wait can tell a delivered null from a callback that has not come yet.
        final AtomicReference<String> url = new AtomicReference<String>("none yet");
        ShortenedUrlToUrl.toUrlFromShortenedUrl(shortLink, new ShortenedUrlToUrl.ShortenedUrlToUrlCallback() {
            @Override
            public void onUrl(String result) {
                url.set(result);
            }
        });
        // The callback is posted to the main looper, so the looper is idled until the marker is
        // replaced. MainLooperWait fails the test if that takes too long.
        MainLooperWait.until(() -> !"none yet".equals(url.get()));
        return url.get();
    }

    @Test
    public void shortLinkGivesTheAddressItRedirectsToAndOtherAnswersGiveNull() throws Exception {
        assertEquals("http://localhost:8765/artikel/1", expand("http://bit.ly/hkY1"));
        assertNull(expand("http://bit.ly/unknown"));
    }
}
