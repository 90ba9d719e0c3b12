package com.belnelor.seculog;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public final class DeviceUuid {

	/**
	 * Synchronized so concurrent first calls cannot each create and store a different id. Once
	 * stored, the same id is returned on every call.
	 */
	static synchronized public String getDeviceId3(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("zix_pref",
				Context.MODE_PRIVATE);
		final String id = sharedPrefs.getString("device_id", null);

		UUID uuid;
		if (id != null) {
			// Use the ids previously computed and stored in the prefs file
			uuid = UUID.fromString(id);

		} else {

			final String androidId = Secure.getString(context.getContentResolver(),
					Secure.ANDROID_ID);

			// Use the Android ID unless it's broken, in which case fallback on deviceId,
			// unless it's not available, then fallback on a random number which we store
			// to a prefs file
			try {
				// Order: Android ID, then the telephony device id, then a random UUID. The fixed
				// value compared here is handled like a missing Android ID.
				if ( androidId == null || "9774d56d682e549c".equals(androidId) ) {
					String deviceId = null;
					try {
						deviceId = ((TelephonyManager)
								context.getSystemService(
								Context.TELEPHONY_SERVICE)).getDeviceId();
					} catch (SecurityException se) {
						// Missing phone permission: fall back to a random id
					}

					if ( deviceId != null ) {
						// Name-based UUID, so the same source id always yields the same result.
						uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
					} else {
						// This id survives restarts only because it is stored in the prefs below.
						uuid = UUID.randomUUID();
					}
				} else {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				}
			} catch (UnsupportedEncodingException e) {
				// Same fallback order, but hashing bytes in the platform default charset.
				if ( androidId == null || "9774d56d682e549c".equals(androidId) ) {
					String deviceId = null;
					try {
						deviceId = ((TelephonyManager)
								context.getSystemService(
								Context.TELEPHONY_SERVICE)).getDeviceId();
					} catch (SecurityException se) {
						// Missing phone permission: fall back to a random id
					}

					if ( deviceId != null ) {
						uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
					} else {
						uuid = UUID.randomUUID();
					}
				} else {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes());
				}
			}

			// Write the value out to the prefs file
			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("device_id", uuid.toString());
			// commit writes synchronously, so the id is on disk before it is returned.
			editor.commit();
		}

		return uuid.toString();
	}
}
