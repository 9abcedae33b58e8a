package com.pelrabex.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.SocialStandIn;

@RunWith(RobolectricTestRunner.class)
public class FBLoginActivityTest {

    private SocialStandIn standIn;
    private Context app;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(FBSession.class, "sInstance", null);
        FBSettings.setup("app-id", null);
        app = RuntimeEnvironment.getApplication();
        standIn = SocialStandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private FBLoginActivity startLogin() {
        Intent intent = new Intent(app, FBLoginActivity.class);
        intent.putExtra(FBActivity.PERMISSIONS, new String[] { FBPermissoins.PUBLISH_STREAM });
        return Robolectric.buildActivity(FBLoginActivity.class, intent).setup().get();
    }

    @Test
    public void loginTakesTheTokenFromTheRedirectAndStoresIt() throws Exception {
        FBLoginActivity activity = startLogin();
        WebView webView = ReflectionHelpers.getField(activity, "mWebView");
        String loginPage = shadowOf(webView).getLastLoadedUrl();
        assertEquals("https://graph.facebook.com/oauth/authorize?client_id=app-id"
                + "&redirect_uri=http://www.facebook.com/connect/login_success.html"
                + "&type=user_agent&display=touch&scope=publish_stream", loginPage);

        // The web view is sent on from the login page to the redirect address, token in its fragment.
        String redirect = SocialStandIn.redirectOf(loginPage);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, redirect);

        assertTrue(activity.isFinishing());
        assertEquals(FBLoginActivity.RESULT_SUCCESS, shadowOf(activity).getResultCode());
        assertEquals("fb-token-1", FBSession.getInstance(app).getAuthToken());
        assertEquals("fb-token-1", app.getSharedPreferences(FBSession.class.getName(), Context.MODE_PRIVATE)
                .getString("auth_token", null));
    }

    @Test
    public void deniedLoginFailsAndStoresNoToken() {
        FBLoginActivity activity = startLogin();
        WebView webView = ReflectionHelpers.getField(activity, "mWebView");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.facebook.com/connect/login_success.html"
                + "?error_reason=user_denied&error=access_denied");

        assertTrue(activity.isFinishing());
        assertEquals(FBLoginActivity.RESULT_FAILURE, shadowOf(activity).getResultCode());
        assertNull(FBSession.getInstance(app).getAuthToken());
    }
}
