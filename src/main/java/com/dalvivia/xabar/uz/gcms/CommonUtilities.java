package com.dalvivia.xabar.uz.gcms;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

	// give your server registration url here
	static final String SERVER_URL = "http://203.0.113.97:8085/Push/registrate";

	// Google project id
	static final String SENDER_ID = "YOUR_SENDER_ID"; // API Project Number

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "AndroidHive GCM";

	/**
	 * Receivers must register for exactly this action string to get displayMessage broadcasts.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.dalvivia.pushsample.DISPLAY_MESSAGE";

	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// The text travels as an extra under EXTRA_MESSAGE. Any receiver registered for the action
		// gets it.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
