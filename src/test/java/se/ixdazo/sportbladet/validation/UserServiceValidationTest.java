/*
 * Starts SocialStandIn and calls UserServiceValidation.hasValidPlusAccess, whose answer arrives
 * later through a callback. The test expects IS_LOGGED_OUT and checks the one request recorded:
 * login host, service name in the path, and session key as a query parameter. A second test uses
 * the main looper's fake clock to find where IdleDetector's limit lies.
 */
package se.ixdazo.sportbladet.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.ixdazo.sportbladet.MainLooperWait;
import standin.SocialStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserServiceValidationTest {

    @Test
    public void validationReportsTheLoginServersAnswerNotLoggedIn() throws Exception {
        SocialStandIn standIn = SocialStandIn.start();
        try {
            // Carries the result from the callback to the test. Null means no answer yet, and the
            // wait below ends once it is set.
            final AtomicReference<UserServiceValidation.Status> status = new AtomicReference<UserServiceValidation.Status>();
            UserServiceValidation.hasValidPlusAccess(new UserServiceValidation.ValidatorListener() {
                @Override
                public void onValidationResonse(UserServiceValidation.Status result, String sessionKey) {
                    status.set(result);
                }
            }, "session-1", "spidsportbladetfotboll");
            MainLooperWait.until(() -> status.get() != null);

            assertEquals(UserServiceValidation.Status.IS_LOGGED_OUT, status.get());
            // Method, host and URI are compared together as one string.
            SocialStandIn.Request request = standIn.requests.get(0);
            assertEquals("GET login.sportsnews.example /appservice/spidsportbladetfotboll?sessionKey=session-1",
                    request.method + " " + request.host + " " + request.uri);
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void idleDetectorFiresAfterItsIdleTime() {
        Context context = RuntimeEnvironment.getApplication();
        // After invalidate for key plus, exactly 30 minutes of idled looper time is expected not
        // to count, and one more millisecond to count, so the limit lies just past 30 minutes.
        IdleDetector.invalidate(context, "plus");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(IdleDetector.hasIdledOut(context, "plus"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(IdleDetector.hasIdledOut(context, "plus"));
    }
}
