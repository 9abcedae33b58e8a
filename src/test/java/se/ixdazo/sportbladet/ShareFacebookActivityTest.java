package se.ixdazo.sportbladet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrabex.facebook.FBPublishHelper;
import com.pelrabex.facebook.FBSession;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BackendStandIn;
import standin.SocialStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShareFacebookActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private BackendStandIn backend;
    private SocialStandIn standIn;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(FBSession.class, "sInstance", null);
        data.newFolder("images");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(data.getRoot(), "images/puck.png"));
        backend = BackendStandIn.start(data.getRoot());
        standIn = SocialStandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
        backend.stop();
    }

    private ShareFacebookActivity startShare(String token) {
        FBSession.getInstance(RuntimeEnvironment.getApplication()).setAuthToken(token);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFacebookActivity.class);
        intent.putExtra(ShareFacebookActivity.EXTRA_DATA, ShareFacebookActivity.mapToBundle(FBPublishHelper.createFeedData(
                "Läs det här!", "http://localhost:8765/images/puck.png", "http://localhost:8765/artikel/1",
                "Luleå tog guldet", "Avgjort i förlängningen.")));
        return Robolectric.buildActivity(ShareFacebookActivity.class, intent).setup().get();
    }

    @Test
    public void shareShowsTheArticleAndPublishesTheMessageToTheFeed() throws Exception {
        final ShareFacebookActivity activity = startShare("fb-token-1");
        assertEquals("Luleå tog guldet", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Avgjort i förlängningen.", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        MainLooperWait.until(() -> ((ImageView) activity.findViewById(R.id.picture)).getDrawable() != null);

        ((EditText) activity.findViewById(R.id.status)).setText("Grattis Luleå!");
        activity.findViewById(R.id.publish).performClick();
        MainLooperWait.until(activity::isFinishing);

        assertEquals(ShareFacebookActivity.RESULT_OK, shadowOf(activity).getResultCode());
        SocialStandIn.Request post = standIn.requests.get(standIn.requests.size() - 1);
        assertEquals("POST graph.facebook.com /me/feed", post.method + " " + post.host + " " + post.uri);
        assertEquals("Grattis Luleå!", SocialStandIn.param(post.body, "message"));
        assertEquals("Luleå tog guldet", SocialStandIn.param(post.body, "name"));
        assertEquals("Avgjort i förlängningen.", SocialStandIn.param(post.body, "description"));
        assertEquals("http://localhost:8765/images/puck.png", SocialStandIn.param(post.body, "picture"));
        assertEquals("http://localhost:8765/artikel/1", SocialStandIn.param(post.body, "link"));
        assertEquals("fb-token-1", SocialStandIn.param(post.body, "access_token"));
    }

    @Test
    public void refusalFromTheServiceAbortsTheShare() throws Exception {
        final ShareFacebookActivity activity = startShare("expired-token");
        activity.findViewById(R.id.publish).performClick();
        MainLooperWait.until(activity::isFinishing);

        assertEquals(ShareFacebookActivity.RESULT_ABORTED, shadowOf(activity).getResultCode());
    }
}
