/*
 * Writes a 7x5 PNG with ImageIO, serves it through BackendStandIn and downloads it twice with the
 * application's ImageDownloader. The first download completes asynchronously, so the test polls,
 * sleeping and idling the main looper, until the loader view is gone. The second runs with the
 * backend stopped, so its bitmap can only come from the downloader itself, and it is expected in
 * place with the loader hidden as soon as download returns.
 */
package se.ixdazo.sportbladet.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        File image = new File(data.newFolder("img"), "7x5.png");
        // Width 7 differs from height 5, so a swapped width and height would fail the check below.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", image);
        backend = BackendStandIn.start(data.getRoot());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void imageIsDownloadedOnceAndThenComesFromTheCache() throws Exception {
        // With invalid data disallowed, undecodable bytes give no bitmap instead of a placeholder,
        // so a bitmap of width 7 means the PNG was really decoded.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageDownloader downloader = ((AbSportApplication) RuntimeEnvironment.getApplication()).getImageDownloader();
        URI uri = ImageDownloader.createUri("http://localhost:" + BackendStandIn.PORT + "/img/7x5.png");
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        View loader = new View(RuntimeEnvironment.getApplication());

        downloader.download(uri, first, loader);
        // The loop runs at most 100 rounds of 50 ms, about five seconds. Idling the main looper
        // runs whatever the download posted back.
        for (int i = 0; i < 100 && loader.getVisibility() != View.GONE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap bitmap = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(7, bitmap.getWidth());

        // With the server down, any network attempt by the second download would fail.
        backend.stop();
        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        View secondLoader = new View(RuntimeEnvironment.getApplication());
        downloader.download(uri, second, secondLoader);

        // The same Bitmap object, not just equal content, shows that the decoded bitmap is kept
        // and reused.
        assertSame(bitmap, ((BitmapDrawable) second.getDrawable()).getBitmap());
        assertEquals(View.GONE, secondLoader.getVisibility());
        // Restarted so that the @After method has a running server to stop.
        backend = BackendStandIn.start(data.getRoot());
    }
}
