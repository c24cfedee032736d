/*
 * Produces a device id for request headers by trying three sources in order, and stores a random
 * id when the first two give nothing.
 */
package com.fenneLin.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenneLin.app.AppConfig;
import com.fenneLin.storage.ConfigPrefs;

import java.util.UUID;

public class DeviceUtils {
	/**
	 * The device's IMEI where the system still hands it out, else its Android id, else an id made once and kept
	 * in ConfigPrefs. Blank before AppConfig.init.
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String GetImei() {
		Context context = AppConfig.getApplicationContext();
		// Returns an empty string, not null, so header code can use the result as it is.
		if (context == null) return "";
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm != null ? tm.getDeviceId() : null;
		} catch (Throwable e) {
			// no READ_PHONE_STATE, or an Android version that no longer gives it out
		}
		if (StringUtils.isBlank(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (StringUtils.isBlank(id)) {
			id = ConfigPrefs.GetString("device_id", null);
			if (StringUtils.isBlank(id)) {
				// A 32-character hex id, saved under "device_id" so later calls return the same
				// value.
				id = UUID.randomUUID().toString().replace("-", "");
				ConfigPrefs.PutString("device_id", id);
			}
		}
		return id;
	}
}
