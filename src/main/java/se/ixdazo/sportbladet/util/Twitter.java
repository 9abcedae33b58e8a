/*
 * Drives a three-legged OAuth login against Twitter with a signpost consumer and provider, as a
 * process-wide singleton, and makes signed API calls with the resulting token. init() must run
 * before getInstance(), which otherwise throws IllegalStateException; the first getInstance()
 * builds the instance and reloads any token pair saved in private preferences, so isAuthed() holds
 * across restarts. login() launches TwitterLoginActivity and sets START; each continueLogin() call
 * then does the step for the state in mLoginState, fetching a request token, opening the browser,
 * or trading the verifier saved by callback() for an access token. Success stores the token pair
 * and notifies the LoginListener. verifyCredentials() and postUpdate() block while they sign and
 * send requests, then report the parsed JSON to a ResponseListener.
 */
package se.ixdazo.sportbladet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.sportbladet.TwitterLoginActivity;

/**
 * Wrapper around signpost for simplifying the OAuth process so one can easily
 * make twitter api calls.
 */
public class Twitter {

    /**
     * Login states ordered so that login() can test ranges: the negative values (aborted, error)
     * and NONE all count as "no attempt running" and allow a fresh start.
     */
    private static final int LOGIN_STATE_ABORTED = -2;
    private static final int LOGIN_STATE_ERROR = -1;
    private static final int LOGIN_STATE_NONE = 0;
    private static final int LOGIN_STATE_START = 1;
    private static final int LOGIN_STATE_GET_ACCESS_TOKEN = 2;
    private static final int LOGIN_STATE_AUTH = 3;
    private static final int LOGIN_STATE_VERIFY = 4;
    private static final int LOGIN_STATE_DONE = 5;
    /**
     * Preference keys under which the access token and secret are saved by writePersistent() and
     * read back in the constructor.
     */
    private static final String PREFS_TOKEN_SECRET = "tokenSecret";
    private static final String PREFS_TOKEN = "token";
    private static final String PREFS_NAME = "com.pelrabex.twitter.Twitter";

    private static final String REQUEST_URL = "https://api.twitter.com/oauth/request_token";
    private static final String ACCESS_URL = "https://api.twitter.com/oauth/access_token";
    private static final String AUTH_URL = "https://api.twitter.com/oauth/authorize";

    /**
     * Singleton state; sInitialized is set only by init(), and getInstance() refuses to build the
     * instance until then.
     */
    private static Twitter sInstance;
    private static boolean sInitialized = false;
    private static String sCallbackUrl;
    private static String sConsumerKey;
    private static String sConsumerSecret;

    /**
     * Initialize
     */
    public static void init(final String consumerKey, final String consumerSecret,
            final String callback) {
        // Only stores the values; they are read when getInstance() first builds the instance, so
        // calling init() again later does not change an existing instance.
        sConsumerKey = consumerKey;
        sConsumerSecret = consumerSecret;
        sCallbackUrl = callback;
        sInitialized = true;
    }

    /**
     * Get singleton instance.
     */
    public static Twitter getInstance(final Context context) {
        // Created lazily on the first call; the context given then decides which preferences are
        // used, and contexts passed to later calls are ignored.
        if (sInstance == null) {
            if (sInitialized) {
                sInstance = new Twitter(context, sConsumerKey, sConsumerSecret, sCallbackUrl);
            } else {
                // Reached when getInstance() is called before init().
                throw new IllegalStateException();
            }
        }
        return sInstance;
    }

    /**
     * mConsumer holds the current token pair; mAuthUrl is filled by the request-token step and
     * read by the AUTH step; mVerifier is filled by callback() and read by the VERIFY step.
     */
    private CommonsHttpOAuthConsumer mConsumer;
    private CommonsHttpOAuthProvider mProvider;
    private String mCallbackUrl;
    private String mAuthUrl;
    private int mLoginState = LOGIN_STATE_NONE;
    private String mVerifier;
    private LoginListener mLoginListener;
    private SharedPreferences mPreferances;
    private boolean mHasAccessToken = false;

    /**
     * Use {@link #getInstance(Context)} to get the singleton instance.
     */
    private Twitter(final Context context, final String consumerKey, final String consumerSecret,
            final String callback) {
        mPreferances = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mConsumer = new CommonsHttpOAuthConsumer(consumerKey, consumerSecret);
        mProvider = new CommonsHttpOAuthProvider(REQUEST_URL, ACCESS_URL, AUTH_URL);

        mCallbackUrl = callback;

        // Restores a saved token pair; if either value is missing, mHasAccessToken ends up false
        // and the user must log in again.
        updateConsumerWithTokenAndSecret(mPreferances.getString(PREFS_TOKEN, null),
                mPreferances.getString(PREFS_TOKEN_SECRET, null));
    }

    /**
     * The login flow. In default flow, no code have to be written in between
     * <code>login()</code> call and the callback call.
     * 
     * @param loginListener Use to be notified on login success or failure.
     */
    public void login(final Context context, final LoginListener loginListener) {
        // Ignored while an attempt is running. After a successful login (DONE) a new one may start,
        // for instance when the service no longer takes the token.
        if (mLoginState <= LOGIN_STATE_NONE || mLoginState == LOGIN_STATE_DONE) {
            // The verifier is cleared so that one left from an earlier attempt cannot be exchanged
            // in this one.
            mLoginListener = loginListener;
            mVerifier = null;
            mLoginState = LOGIN_STATE_START;
            final Intent intent = new Intent(context, TwitterLoginActivity.class);
            context.startActivity(intent);
        }
    }
    /**
     * Each call performs only the step for the current state; NONE, ERROR and DONE fall through
     * the switch and do nothing.
     */
    public void continueLogin(final Activity activity) {
        switch (mLoginState) {
            // Reached after abortLogin(): closes the login activity and reports an "aborted"
            // failure.
            case LOGIN_STATE_ABORTED:
                activity.finish();
                mLoginState = LOGIN_STATE_ABORTED;
                notifyFailure(new Throwable("aborted"));
                break;
            case LOGIN_STATE_START:
            case LOGIN_STATE_GET_ACCESS_TOKEN:
                // The request-token fetch is a network call, so it runs on a new thread, and the
                // next step is started from that thread.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Sends the callback URL with the request-token request and gets back
                            // the authorization URL the user must visit.
                            mAuthUrl = mProvider.retrieveRequestToken(mConsumer, mCallbackUrl);
                            // If abortLogin() ran during the fetch the state stays ABORTED, so the
                            // recursive call below takes the aborted branch instead of opening the
                            // browser.
                            if (mLoginState != LOGIN_STATE_ABORTED) {
                                mLoginState = LOGIN_STATE_AUTH;
                            }
                            continueLogin(activity);
                        } catch (final Throwable e) {
                            // Any failure closes the activity and sets ERROR; because ERROR is
                            // negative, login() will accept a new attempt.
                            activity.finish();
                            mLoginState = LOGIN_STATE_ERROR;
                            notifyFailure(e);
                        }
                    }
                }.start();
                break;
            case LOGIN_STATE_AUTH:
                // Opens the authorization page in a browser; setting VERIFY right after means the
                // next continueLogin() checks whether callback() supplied a verifier.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mAuthUrl));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
                mLoginState = LOGIN_STATE_VERIFY;
                break;
            case LOGIN_STATE_VERIFY:
                // Getting to VERIFY with no verifier means the user returned without passing
                // through callback(), so this is treated as an abort.
                if (mVerifier == null) {
                    activity.finish();
                    mLoginState = LOGIN_STATE_ABORTED;
                    notifyFailure(new Throwable("aborted"));
                } else {
                    new Thread() {

                        @Override
                        public void run() {
                            try {
                                // Exchanges the request token plus verifier for the access token,
                                // which signpost stores in mConsumer.
                                mProvider.retrieveAccessToken(mConsumer, mVerifier);
                                mHasAccessToken = hasAccessToken(mConsumer);
                                // Saved before DONE and notifySuccess(), so a listener that reads
                                // preferences or creates the instance anew finds the new token.
                                writePersistent();
                                activity.finish();
                                mLoginState = LOGIN_STATE_DONE;
                                notifySuccess();
                                
                            } catch (final Throwable e) {
                                activity.finish();
                                mLoginState = LOGIN_STATE_ERROR;
                                notifyFailure(e);
                            }

                        }
                    }.start();
                }
                break;
        }
    }

    /**
     * Takes the OAuth verifier from the callback URI and moves the login on to
     * verification.
     */
    public void callback(final Uri data) {
        // Verifier from the callback URI's query; if the parameter is missing it is null, which
        // the VERIFY branch treats as an abort. The state is forced to VERIFY whatever it was.
        mVerifier = data.getQueryParameter(OAuth.OAUTH_VERIFIER);
        mLoginState = LOGIN_STATE_VERIFY;
    }

    /**
     * Abort login process.
     */
    public void abortLogin() {
        // Only records the abort; it takes effect at the next continueLogin() or when a pending
        // request-token fetch finishes.
        mLoginState = LOGIN_STATE_ABORTED;
    }

    /**
     * User have to login only once, after a user is logged out user has to
     * login once again for next call to {@link #isAuthed()} to return
     * <code>true</code>.
     */
    public void logout() {
        // Clears the in-memory pair and writes the now null values, so isAuthed() turns false at
        // once and the constructor finds no token next time.
        mLoginState = LOGIN_STATE_NONE;
        clearConsumerTokenAndSecret();
        writePersistent();
    }

    /**
     * Check if user is authed or not. User have to authenticate at least once
     * to get access token.
     */
    public boolean isAuthed() {
        return mHasAccessToken;
    }

    /**
     * Null while no access token is held.
     */
    public String getToken() {
        return mConsumer.getToken();
    }

    public String getTokenSecret() {
        return mConsumer.getTokenSecret();
    }

    private void clearConsumerTokenAndSecret() {
        updateConsumerWithTokenAndSecret(null, null);
    }

    private void updateConsumerWithTokenAndSecret(final String token, final String tokenSecret) {
        mConsumer.setTokenWithSecret(token, tokenSecret);
        mHasAccessToken = hasAccessToken(mConsumer);
    }

    /**
     * Authed only when both token and secret are non-null; one without the other counts as not
     * authed.
     */
    private static boolean hasAccessToken(final CommonsHttpOAuthConsumer consumer) {
        return consumer.getToken() != null && consumer.getTokenSecret() != null;
    }

    /**
     * Synchronized on the instance; commit() writes to storage synchronously before returning.
     */
    private synchronized void writePersistent() {
        final String token = mConsumer.getToken();
        final String tokenSecret = mConsumer.getTokenSecret();

        final SharedPreferences.Editor editor = mPreferances.edit();
        editor.putString(PREFS_TOKEN, token);
        editor.putString(PREFS_TOKEN_SECRET, tokenSecret);
        editor.commit();
    }

    /**
     * Do not call network methods from the UI thread.
     */
    public void verifyCredentials(final ResponseListener responseListener) {
        // Blocks the calling thread and calls the listener on it. statusCode stays 0 if signing or
        // sending fails before a response arrives.
        final HttpGet get = new HttpGet("https://twitter.com/account/verify_credentials.json");
        int statusCode = 0;
        JSONObject result = null;
        try {
            mConsumer.sign(get);
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpResponse response = httpClient.execute(get);
            statusCode = response.getStatusLine().getStatusCode();
            final HttpEntity entity = response.getEntity();
            // The body is parsed before the status is checked, so failures also hand the listener
            // the server's JSON, or null if the body is absent or not a JSON object.
            if (entity != null) {
                final InputStream in = entity.getContent();
                try {
                    result = getJsonObject(in);
                } finally {
                    in.close();
                    entity.consumeContent();
                }
            }

            if (statusCode == HttpStatus.SC_OK) {
                responseListener.onSuccess(statusCode, result);
            } else {
                // Any non-200 status counts as failure, with an empty-message Throwable.
                responseListener.onFailure(statusCode, result, new Throwable(""));
            }
        } catch (final Throwable e) {
            // Catches signing, network and stream errors; result may already be set if closing the
            // stream failed after parsing.
            responseListener.onFailure(statusCode, result, e);
        }
    }

    /**
     * Form-encodes params as UTF-8 and otherwise handles the response exactly as
     * verifyCredentials() does.
     */
    public void postUpdate(final List<NameValuePair> params, final ResponseListener responseListener) {
        final HttpPost post = new HttpPost("https://api.twitter.com/1/statuses/update.json");
        int statusCode = 0;
        JSONObject result = null;
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            // Turns off "Expect: 100-continue", so the body is sent with the headers instead of
            // waiting for an interim reply.
            post.getParams().setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            mConsumer.sign(post);
            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpResponse response = httpClient.execute(post);
            statusCode = response.getStatusLine().getStatusCode();
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                final InputStream in = entity.getContent();
                try {
                    result = getJsonObject(in);
                } finally {
                    in.close();
                    entity.consumeContent();
                }
            }

            if (statusCode == HttpStatus.SC_OK) {
                responseListener.onSuccess(statusCode, result);
            } else {
                responseListener.onFailure(statusCode, result, new Throwable(""));
            }
        } catch (final Throwable e) {
            responseListener.onFailure(statusCode, result, e);
        }
    }

    private void notifySuccess() {
        // Calls the listener stored by the latest login(), on the worker thread that finished the
        // token exchange.
        mLoginListener.onSuccess();
    }

    private void notifyFailure(final Throwable e) {
        // Failures may also be reported on the thread that called continueLogin(); with no
        // listener they are silently dropped.
        if (mLoginListener != null) {
            mLoginListener.onFailure(e);
        }
    }

    private static JSONObject getJsonObject(final InputStream in) throws IOException {
        // Reads the whole stream in 1024-char chunks with the platform default charset, then
        // parses it; an empty or non-JSON body yields null because the JSONException is swallowed.
        final Reader reader = new InputStreamReader(new BufferedInputStream(in));
        int l = 0;
        final char[] buf = new char[1024];
        final StringBuilder buffer = new StringBuilder();
        while ((l = reader.read(buf)) > 0) {
            buffer.append(buf, 0, l);
        }

        JSONObject jo = null;
        try {
            jo = new JSONObject(buffer.toString());
        } catch (final JSONException e) {
        }
        return jo;
    }

    /**
     * Login outcome callbacks; they may arrive on a background thread, not the UI thread.
     */
    public static interface LoginListener {

        public void onSuccess();

        public void onFailure(final Throwable t);
    }

    /**
     * Outcome of a signed API call; result may be null even on success when the body is not a JSON
     * object.
     */
    public static interface ResponseListener {
        public void onSuccess(final int statusCode, final JSONObject result);

        public void onFailure(final int statusCode, final JSONObject result, final Throwable t);
    }
}
