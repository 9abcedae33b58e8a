/*
 * Checks under Robolectric that a Facebook login the user turns down finishes the login activity
 * with a failure result and leaves the session without a token. The session's static instance is
 * cleared before the test. The test then calls the activity's WebView client by hand with the
 * redirect address that carries the denial parameters.
 */
package com.pelrabex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FBLoginActivityTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // Clearing the static field makes getInstance build a new session, so a token stored by
        // another test cannot reach the null check at the end.
        ReflectionHelpers.setStaticField(FBSession.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void deniedLoginFailsAndStoresNoToken() {
        Intent intent = new Intent(app, FBLoginActivity.class);
        intent.putExtra(FBActivity.PERMISSIONS, new String[] { FBPermissoins.PUBLISH_STREAM });
        FBLoginActivity activity = Robolectric.buildActivity(FBLoginActivity.class, intent).setup().get();
        WebView webView = ReflectionHelpers.getField(activity, "mWebView");
        // Nothing loads in a WebView on this host, so onPageFinished is called directly with the
        // address a denied login ends on.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.facebook.com/connect/login_success.html"
                + "?error_reason=user_denied&error=access_denied");

        assertTrue(activity.isFinishing());
        assertEquals(FBLoginActivity.RESULT_FAILURE, shadowOf(activity).getResultCode());
        assertNull(FBSession.getInstance(app).getAuthToken());
    }
}
