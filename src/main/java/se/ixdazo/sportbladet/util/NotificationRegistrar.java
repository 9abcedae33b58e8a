/*
 * Registers the device with a message server for push notifications on a chosen set of topics. The
 * first registerNotifications overload reads the GCM registration id and refuses when there is
 * none. The second builds a GET URL from a configured template, the device key and one parameter
 * per topic, then sends it on a new thread. makeRequest tries up to three times, and the outcome
 * is only logged, never returned to the caller.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import se.ixdazo.android.util.Base64;
import se.ixdazo.android.util.Base64.Base64DecoderException;
import se.ixdazo.android.util.Logger;
import se.ixdazo.android.util.StringUtils;
import se.ixdazo.sportbladet.data.Topic;

@SuppressWarnings({ "deprecation" })
public class NotificationRegistrar {

	private static final String DEVICE_KEY_PARAM = "&deviceKey=";
	private static final String TOPIC_ARGUMENT = "&topic=";
	private static final String PUSH_TYPE_GCM = "android_gcm";
	private static final Logger log = Logger.getLogger(NotificationRegistrar.class);
	private static final int MAX_REGISTER_ATTEMPS = 3;

	private static final int STATUS_CODE_OK = 200;

	// Throws NotRegisteredException when GCM has no registration id yet, so no request is made
	// until registration has completed.
	public static void registerNotifications(Context context, String deviceKey, List<Topic> activeTopics) throws NotRegisteredException {
		String regId = GCMRegistrar.getRegistrationId(context);
		if (StringUtils.isEmpty(regId)) {
			throw new NotRegisteredException();
		}
		registerNotifications(context, regId, deviceKey, activeTopics);
	}

	public static void registerNotifications(final Context context, final String registrationId, final String deviceKey, final List<Topic> activeTopics) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The template gets the registration id, the push type and "2", in that order.
				String url = String.format(PropertiesHelper.getMessageServerRegisterUrl(), registrationId, PUSH_TYPE_GCM, "2");
				StringBuilder builder = new StringBuilder(url);
				if (StringUtils.isNotEmpty(deviceKey)) {
					builder.append(DEVICE_KEY_PARAM).append(deviceKey);
				}

				// Each topic adds its own parameter: device key "k1" with topics 5 and 7 gives
				// "...&deviceKey=k1&topic=5&topic=7", and an empty list adds none.
				for (Topic topic : activeTopics) {
					builder.append(TOPIC_ARGUMENT).append(topic.topicId);
				}

				String subscriptinUrl = builder.toString();

				log.debug("Subscription url = %s", subscriptinUrl);

				boolean success = makeRequest(subscriptinUrl);
				
				log.info("Notifications registration was %s", success ? "succesful" : "not successfull");
			}

		}).start();

	}

	private static boolean makeRequest(String url) {
		boolean result = false;
		int count = 0;

		// count++ < 3 allows attempts 1, 2 and 3. Only status 200 stops early; other statuses and
		// caught exceptions retry at once with no delay. Each attempt uses a new client, which is
		// shut down in finally.
		while (count++ < MAX_REGISTER_ATTEMPS) {
			DefaultHttpClient client = null;
			try {

				client = new DefaultHttpClient();
				// AuthScope(null, -1) applies the credentials to any host and port. A Base64
				// decode failure is caught and counts as a failed attempt.
				client.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(new String(Base64.decode("d3NjbGllbnQ=")), new String(Base64.decode("c3JsZHX6uRske0lv"))));

				HttpGet request = new HttpGet(url);
				request.setHeader("Accept", "application/json");

				HttpResponse response = client.execute(request);

				if (STATUS_CODE_OK == response.getStatusLine().getStatusCode()) {
					result = true;
					break;
				}

			} catch (ClientProtocolException e) {
				log.error(e, "Failed to execute request");
			} catch (IOException e) {
				log.error(e, "Failed to execute request");
			} catch (IllegalStateException e) {
				log.error(e, "Failed to execute request");
			} catch (Base64DecoderException e) {
				log.error(e, "Failed parse base64 string");
			} finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}

		return result;

	}
}
