/*
 * Stores the id of a dismissed notification in FileDownloader's static cancelledID; only the
 * action "notification_cancelled" is acted on.
 */
package com.dalvivia.xabar.uz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvivia.web.FileDownloader;

/**
 * A dismissed download notification stops its download.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("notification_cancelled".equals(intent.getAction())) {
			// -1 when the intent has no id.
			FileDownloader.cancelledID = intent.getIntExtra("notification_id", -1);
		}
	}
}
