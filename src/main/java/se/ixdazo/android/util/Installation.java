package se.ixdazo.android.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.util.UUID;

public class Installation {

	private static final Logger log = Logger.getLogger(Installation.class);
	private String uuid;

	/**
	 * Builds an ID from the device ID, the SIM serial number and the Android ID,
	 * and caches it for this instance.
	 */
	public String getId(Context context) {

		// The ID is computed once per instance, and later calls ignore the context.
		if (uuid == null) {
			TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// Either value may be null; a null value leaves its 32 bits as zero.
			String deviceId = tMgr.getDeviceId();
			String simSerialNumber = tMgr.getSimSerialNumber();
			String androidId = getAndroidId(context);

			log.debug("device id = %s, SIM serial id = %s, android id = %s", deviceId, simSerialNumber, androidId);

			// Least significant 64 bits: device id hashcode in the upper 32 bits,
			// SIM serial number hashcode in the lower 32 bits.
			// Most significant 64 bits: Android ID as a hex number.
			long timestampLow = 0;
			long timestampMain = 0;

			if (deviceId != null) {
				timestampLow = deviceId.hashCode();
				timestampMain = timestampLow << 32;  // Upper 32 bits
			}
			if (simSerialNumber != null) {
				// Add lower 32 bits
				timestampLow = simSerialNumber.hashCode();
				// The mask stops sign extension of a negative hash from overwriting the device id
				// bits above.
				timestampMain = timestampMain | (timestampLow & 0xFFFFFFFFL);
			}
			long millisecondsMain = 0;
			if (androidId != null) {
				// Convert to long
				BigInteger bigInt = new BigInteger(androidId, 16);
				millisecondsMain = bigInt.longValue();
			}
			uuid = new UUID(millisecondsMain, timestampMain).toString();

			log.debug("device UUID = %s", uuid);
		}
		return uuid;
	}

	/**
	 * Protected so a subclass can supply another Android ID.
	 */
	protected String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
