/*
 * Points the GCM library at a service class named GcmIntentService in the app's own root package.
 */
package se.ixdazo.notifications;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GcmBroadcastReceiver extends GCMBroadcastReceiver {
	private static final String INTENT_SERVICE_CLASS_NAME = ".GcmIntentService";

	@Override
	protected String getGCMIntentServiceClassName(final Context context) {
		final String packageName = context.getPackageName();
		// For example, package "a.b" gives "a.b.GcmIntentService".
		return packageName + INTENT_SERVICE_CLASS_NAME;
	}
}
