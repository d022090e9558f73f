/*
 * Reads identifying and contact details from platform services. Each method turns a missing value
 * into an empty string, so callers never need a null check. The id comes from the secure settings,
 * the number from the telephony service and the e-mail from the account list.
 */
package com.dalvivia.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

/**
 * What the device tells about itself: its id for the portal's counters, and the phone number and
 * e-mail that prefill the feedback form. Each answers "" when the device has none.
 */
public class DeviceUtils {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static String getCurrentPhoneNumber(Context context) {
		String number = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone-state permission this throws SecurityException, which is swallowed;
			// the method then answers "".
			number = tm.getLine1Number();
		} catch (SecurityException e) {
		}
		return number == null ? "" : number;
	}

	/**
	 * The first account whose name is an e-mail address.
	 */
	public static String getCurrentEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			// Accounts are checked in the order AccountManager returns them, so the first name
			// shaped like an address wins.
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}
}
