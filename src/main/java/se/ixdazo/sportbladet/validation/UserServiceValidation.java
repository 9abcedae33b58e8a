/*
 * Asks a login server whether a session key grants "plus" access for a named service, and builds
 * that server's login, validation and logout URLs. The session key and a has-logged-in flag live
 * in private preferences. Validation runs either blocking, through getPlusAccessStatus(), or as an
 * AsyncTask through hasValidPlusAccess(), whose result reaches the ValidatorListener together with
 * the key. A 200 reply is decided by its JSON body, 401 or 403 means EXPIRED_SESSION, and any
 * other status or an I/O error gives COMMUNICATION_ERROR.
 */
package se.ixdazo.sportbladet.validation;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;

public class UserServiceValidation extends AsyncTask<Void, Void, UserServiceValidation.Status> {

    /**
     * EXPIRED_SESSION also covers having no key at all; IS_LOGGED_OUT comes from a 200 reply whose
     * JSON says the user is not logged in.
     */
    public enum Status {
        HAS_PLUS, NO_PLUS, EXPIRED_SESSION, IS_LOGGED_OUT, COMMUNICATION_ERROR
    }

    public interface ValidatorListener {
        public void onValidationResonse(Status status, String sessionKey);
    }

    private static final Logger log = Logger.getLogger(UserServiceValidation.class);

    private static final String SERVER = "https://login.sportsnews.example";
    private static final String PROD_SERVER = "https://login.sportsnews.example";
    private static final String PLUS_VALIDATION_PATH = "/appservice/";
    private static final String LOGOUT_PATH = "/logout";

    private static final String SERVICE_ARG = "service=";
    private static final String RETURN_PATH_ARG = "returnPath=";
    private static final String SESSION_KEY_ARG = "sessionKey=";
    private static final String AUTH_SUFFIX = "://auth";

    private static final String HAS_LOGGED_IN_WITH_PLUS_KEY = "loggedInKey";
    private static final String LOGGED_IN_JSON_KEY = "loggedIn";

    private static final String SESSION_KEY_KEY = "sessionKey";

    private static final String SESSION_DATA = "sessionData";

    private final ValidatorListener listener;
    private String sessionKey;
    private String service;

    public static String getLoginUrl(String service) {
        StringBuilder b = new StringBuilder();
        b.append(SERVER);
        b.append('?').append(SERVICE_ARG).append(service);
        b.append('&').append(RETURN_PATH_ARG);
        b.append(service).append(AUTH_SUFFIX);
        return b.toString();
    }

    /**
     * Ends in "sessionKey=" so the caller appends the key, e.g. SERVER +
     * "/appservice/abc?sessionKey=".
     */
    public static String getPlusValidationUrl(String service) {
        StringBuilder b = new StringBuilder();
        b.append(SERVER);
        b.append(PLUS_VALIDATION_PATH).append(service);
        b.append('?').append(SESSION_KEY_ARG);
        return b.toString();
    }

    public static String getLogoutUrl(String service) {
        StringBuilder b = new StringBuilder();
        b.append(SERVER);
        b.append(LOGOUT_PATH);
        b.append('?').append(RETURN_PATH_ARG);
        b.append(service).append(AUTH_SUFFIX);
        b.append('&').append(SESSION_KEY_ARG);
        return b.toString();
    }

    /**
     * Blocking network call; do not run it on the UI thread.
     */
    public static Status getPlusAccessStatus(Context context, String service) {
        String sessionKey = getSessionKey(context);
        return validatePlusAccessForSession(sessionKey, service);
    }

    /**
     * Starts a background check; AsyncTask.execute() must be called on the UI thread, and the
     * listener is then called there.
     */
    public static void hasValidPlusAccess(ValidatorListener listener, String sessionKey, String service) {
        new UserServiceValidation(listener, sessionKey, service).execute();
    }

    public UserServiceValidation(ValidatorListener listener, String sessionKey, String service) {
        this.listener = listener;
        this.sessionKey = sessionKey;
        this.service = service;
    }

    @Override
    protected Status doInBackground(Void... params) {
        return validatePlusAccessForSession(sessionKey, service);
    }

    @Override
    protected void onPostExecute(UserServiceValidation.Status result) {
        // Hands back the key that was checked along with the result.
        listener.onValidationResonse(result, sessionKey);
    }

    private static Status validatePlusAccessForSession(String sessionKey, String service) {
        // Without a key no request is made.
        if (sessionKey == null) {
            return Status.EXPIRED_SESSION;
        }
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        // The key is part of the request URL, while loggedUrl leaves it out, so logs never contain
        // the key.
        String url = getPlusValidationUrl(service) + sessionKey;
        // logged without the session key
        String loggedUrl = getPlusValidationUrl(service);
        HttpGet getRequest = new HttpGet(url);
        log.debug("UserServiceValidation: validation url = %s", loggedUrl);
        // Stays COMMUNICATION_ERROR for unhandled statuses such as 500 and for I/O failures.
        Status status = Status.COMMUNICATION_ERROR;
        try {
            HttpResponse response = client.execute(getRequest);

            int statusCode = response.getStatusLine().getStatusCode();
            log.debug("UserServiceValidation: statusCode = %d", statusCode);
            switch (statusCode) {
            case HttpStatus.SC_OK:
                status = getPlusStatus(response);
                break;
            case HttpStatus.SC_UNAUTHORIZED:
            case HttpStatus.SC_FORBIDDEN:
                status = Status.EXPIRED_SESSION;
                break;
            }
        } catch (IOException e) {
            // Aborting releases the connection held by the failed request.
            getRequest.abort();
            log.error(e, "Failed to make http request for url = %s", loggedUrl);
        } finally {
            if (client != null) {
                client.close();
            }
        }

        return status;
    }

    private static Status getPlusStatus(HttpResponse response) {
        Status status = Status.COMMUNICATION_ERROR;
        HttpEntity httpEntity = response.getEntity();
        // A 200 reply with no body is read as no access.
        if (httpEntity == null) {
            return Status.NO_PLUS;
        } else {
            try {
                JSONObject json = getJSONObject(httpEntity.getContent());
                if (json == null) {
                    // unreadable content, status stays COMMUNICATION_ERROR
                } else if (isLoggedOut(json)) {
                    // Only an explicit "loggedIn": false counts as logged out; if the field is
                    // missing, the hasAccess check decides.
                    status = Status.IS_LOGGED_OUT;
                } else {
                    // A missing or non-boolean "hasAccess" throws JSONException, which leaves
                    // COMMUNICATION_ERROR.
                    status = json.getBoolean("hasAccess") ? Status.HAS_PLUS : Status.NO_PLUS;
                }
            } catch (IllegalStateException e) {
                log.error(e, "Failed to get response content");
            } catch (IOException e) {
                log.error(e, "Failed to get response content");
            } catch (JSONException e) {
                log.error(e, "Failed to read JSON object = %s", "hasAccess");
            } finally {
                try {
                    // Consumed in every case so the connection is released even when parsing
                    // failed.
                    httpEntity.consumeContent();
                } catch (IOException e) {
                    log.error(e, "Failed to consume response content");
                }
            }
        }

        return status;
    }

    private static boolean isLoggedOut(JSONObject json) {
        // {"loggedIn":false} gives true; {} or {"loggedIn":true} gives false.
        return !json.optBoolean(LOGGED_IN_JSON_KEY, true);
    }

    /**
     * Returns null when the stream cannot be read or is not a JSON object; the bad content is
     * logged.
     */
    private static JSONObject getJSONObject(InputStream inputStream) {
        String json;
        try {
            json = StringUtils.inputStreamToString(inputStream);
        } catch (IOException e) {
            log.error("Failed to read response content");
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            log.error("Response content not valid JSON, content = %s", json);
        }
        return jsonObject;
    }

    public static boolean hasStoredSessionKey(Context context) {
        String sessionKey = getSessionKey(context);
        return sessionKey != null;
    }

    public static boolean hasLoggedInWithPlus(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        return prefs.getBoolean(HAS_LOGGED_IN_WITH_PLUS_KEY, false);
    }

    public static String getSessionKey(Context context) {
        SharedPreferences prefs = getSharedPrefs(context);
        return prefs.getString(SESSION_KEY_KEY, null);
    }

    /**
     * Removes only the key; the has-logged-in flag stays set.
     */
    public static void removeSessionKey(Context context) {
        getSharedPrefs(context).edit().remove(SESSION_KEY_KEY).commit();
    }

    /**
     * Two separate commits; the flag is never cleared here, so hasLoggedInWithPlus() stays true
     * after the key is later removed.
     */
    public static void storeSessionKey(Context context, String sessionKey) {
        log.debug("storing session key");
        getSharedPrefs(context).edit().putString(SESSION_KEY_KEY, sessionKey).commit();
        getSharedPrefs(context).edit().putBoolean(HAS_LOGGED_IN_WITH_PLUS_KEY, true).commit();
    }

    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(SESSION_DATA, Context.MODE_PRIVATE);
    }

}
