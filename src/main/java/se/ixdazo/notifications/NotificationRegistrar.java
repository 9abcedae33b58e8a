/*
 * Subscribes this device to a set of message topics on a remote message server. The public entry
 * points look up the device's GCM registration id and hand the work to a new background thread.
 * That thread builds a subscription URL from a string resource, choosing production or stage by
 * the stored app type. It then sends an authenticated GET with up to three attempts and
 * exponential backoff, and reports the outcome to an optional listener on that same thread.
 */
package se.ixdazo.notifications;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

import se.ixdazo.android.R;
import se.ixdazo.android.util.AppType;
import se.ixdazo.android.util.Base64;
import se.ixdazo.android.util.Installation;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.notifications.NotificationsLoaderTask.PushConfiguration;

public class NotificationRegistrar {
	
	/**
	 * Base wait between failed attempts, doubled for each attempt already made: 3000 ms after the
	 * first attempt and 6000 ms after the second.
	 */
	private final static int THROTTLE_DELAY_MILLIS = 3 * 1000; // 3 seconds  
	private final static int MAX_REGISTER_ATTEMPS = 3;
	private final static int STATUS_CODE_OK = 200;
	
	private static final Logger log = Logger.getLogger(NotificationRegistrar.class);
	
	public static void registerNotifications(Context context, String applicationId, List<Topic> topics) throws NotRegisteredException {
		registerNotifications(context, applicationId, topics, null);
	}
	
	public static void registerNotifications(Context context, String applicationId,
			List<Topic> topics, NotificationResultListener listener) throws NotRegisteredException {
		// An empty id means GCM registration has not completed yet, so nothing is sent and
		// NotRegisteredException tells the caller to register first.
		String reg = GCMRegistrar.getRegistrationId(context);
		if (!StringUtils.isEmpty(reg)) {
			registerNotifications(context, reg, applicationId, topics, listener);			
		} else {
			throw new NotRegisteredException();
		}
	}
	
	/**
	 * Returns at once without waiting for the request, so callers must not expect the listener to
	 * have run, and the listener's callbacks arrive on the new thread rather than the caller's.
	 */
	public static void registerNotifications(final Context context, final String registrationId, final String applicationId, final List<Topic> topics, final NotificationResultListener listener) {
		log.debug("register notification: registrationId = %s, applicationId = %s, topics = %s", registrationId, applicationId, topics);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				performTopicRegistration(context, registrationId, applicationId, topics, listener);
			}
			
		}).start();		
	}

	private static void performTopicRegistration(Context context, String registrationId,
			String applicationId, List<Topic> topics, NotificationResultListener listener) {
		String topicParam = context.getString(R.string.base_url_message_server_topic_param);
		// The resource string is formatted with three values in this order: registration id,
		// application id, then installation id.
		String baseUrl = context.getString(getServerUrl(NotificationUtils.getAppType(context)), registrationId, applicationId, new Installation().getId(context));
		log.debug("topics length = %d", topics.size());
		// Each topic id is appended after its own copy of the topic parameter, so topics 5 and 7
		// give baseUrl + param + "5" + param + "7". An empty list sends the bare base URL.
		StringBuilder b = new StringBuilder(baseUrl);
		for (Topic topic : topics) {
			log.debug("topic = %s", topic);
			b.append(topicParam).append(topic.getId());
		}
		log.debug("Subscription url = %s", b);
		boolean result = makeRequest(b.toString());
		log.info("Notifications registration was %s", result ? "succesful" : "not successfull");
		// The listener is optional; with null the result is only logged.
		if (listener != null) {
			if (result) {
				listener.savedOk();
			} else {
				listener.errorOccurred("Failed to store push notification configuration");
			}
		}
	}

	private static int getServerUrl(AppType appType) {
		return appType == AppType.PROD ? R.string.base_url_message_server_register : R.string.base_url_message_server_register_stage;
	}
	
	/**
	 * Returns true on the first attempt that answers with status 200. If credentials cannot be
	 * built, no request is made and the result is false.
	 */
	private static boolean makeRequest(String url) {
		UsernamePasswordCredentials credentials = getCredentials();			
		if (credentials != null) {
			int tries = 0;
			int statusCode = 0;
			while (tries++ < MAX_REGISTER_ATTEMPS) {
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// The loop condition has already incremented tries, so attempts are numbered 1
					// to 3. Each URL carries the status code of the previous answer: 0 on the
					// first attempt, and still the older value if the previous attempt threw. The
					// base URL must already hold a query string, because these values are joined
					// with "&".
					String requestUrl = url + "&scode=" + statusCode + "&attempt=" + tries;
					log.debug("Fetching attempt = %d, url = %s", tries, requestUrl);
					HttpGet request = new HttpGet(requestUrl);
					request.setHeader("Accept", "application/json");
					request.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
					HttpResponse response = client.execute(request);
					statusCode = response.getStatusLine().getStatusCode();
					log.debug("returned status code = %s", statusCode);
					if (statusCode == STATUS_CODE_OK) {
						return true;
					} else if (tries < MAX_REGISTER_ATTEMPS) {
						throttleExecution(tries);
					}
				} catch (ClientProtocolException e) {
					log.error(e, "Failed to execute request");
				} catch (IOException e) {
					log.error(e, "Failed to execute request");
				} catch (IllegalStateException e) {
					log.error(e, "Failed to execute request");
				} finally {
					// A new client is created for every attempt, and its connections are closed
					// here whether the attempt succeeded, failed or threw.
					client.getConnectionManager().shutdown();
				}
			}
			log.error("Failed to call url = %s", url);
		}
		return false;
	}
	
	/**
	 * Builds the Basic-auth credentials from two base64-encoded strings. If decoding fails it
	 * returns null, which makes makeRequest give up before sending anything.
	 */
	private static UsernamePasswordCredentials getCredentials() {
		UsernamePasswordCredentials credentials = null;
		try {
			String name = StringUtils.base64decode("d3NjbGllbnQ=");
			String pw = StringUtils.base64decode("c3VwZXI0dGhld2lu");
			credentials = new UsernamePasswordCredentials(name, pw);
		} catch (Base64.Base64DecoderException e) {
			log.error(e, "Failed to parse base64 string: %s", e.getMessage());
		}
		return credentials;
	}
	
	private static void throttleExecution(int attempts) {
		// attempts 1 gives 2^0 * 3000 = 3000 ms, and attempts 2 gives 2^1 * 3000 = 6000 ms.
		double exp = attempts - 1;
		try {
			int millis = (int) Math.pow(2, exp) * THROTTLE_DELAY_MILLIS;
			log.debug("throttle time = %d millis", millis);
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			log.warn("Sleep interrupted");
		}
	}
	
	/**
	 * savedOk and errorOccurred are called by this class after a subscription request.
	 * pushConfiguration is called from NotificationUtils with the fetched topic list, before
	 * subscriptions are stored.
	 */
	public interface NotificationResultListener {
		
		public void savedOk();
		
		public void errorOccurred(String msg);
		
		public void pushConfiguration(PushConfiguration pushConfiguration);
		
	}
 
	
}
