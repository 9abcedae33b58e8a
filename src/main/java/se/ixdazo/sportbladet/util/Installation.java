/*
 * Builds a device identifier once per instance from the telephony device id, the SIM serial and
 * the Android id, and keeps it in uuid for later calls.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.util.UUID;

import se.ixdazo.android.util.Logger;

public class Installation {

	private static final Logger log = Logger.getLogger(Installation.class);
	private String uuid = null;

	public String getId(Context context) {
		if (uuid == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			String simSerialId = tm.getSimSerialNumber();
			String androidId = getAndroidId(context);

			log.debug("device id = %s, SIM serial id = %s, android id = %s", deviceId, simSerialId, androidId);

			// The device id hash fills the upper 32 bits and the SIM serial hash the lower 32. The
			// mask stops a negative hash from sign-extending over the upper half. A missing value
			// adds 0.
			long most = deviceId == null ? 0 : ((long) deviceId.hashCode() << 32);
			long least = simSerialId == null ? 0 : ((long) simSerialId.hashCode() & 0xffffffffL);
			// The Android id is parsed as hex, and its low 64 bits become the most significant
			// half of the UUID; a null id gives 0.
			UUID deviceUuid = new UUID(androidId == null ? 0 : new BigInteger(androidId, 16).longValue(), most | least);

			uuid = deviceUuid.toString();

			log.debug("device UUID = %s", uuid);
		}
		return uuid;
	}

	/**
	 * Protected, so a subclass can supply a different Android id.
	 */
	protected String getAndroidId(Context context) {
		return android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
