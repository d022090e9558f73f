/*
 * Holds the one shared SettingsValues in a static field: newInstance and initializeInstance both
 * rebuild it from preferences, and getInstance returns null before either runs or after
 * destroyInstance.
 */
package com.dalvivia.helpers;

import android.content.Context;

public class SettingsHelper {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final int AD_POSITION = 3;

	private static SettingsValues settingsValues;

	public static SettingsValues getInstance() {
		return settingsValues;
	}

	public static SettingsValues newInstance(Context context) {
		settingsValues = new SettingsValues(context);
		return settingsValues;
	}

	public static void initializeInstance(Context context) {
		settingsValues = new SettingsValues(context);
	}

	public static void destroyInstance() {
		settingsValues = null;
	}
}
