/*
 * Holds one shared instance that posts news and download-progress notifications. News posts happen
 * only while the push preference is on, and they use the static defaults that setDefaults derives
 * from the beep and vibration preferences. setDefaults runs from initializeInstance, so it must be
 * called again after those preferences change. getInstance returns null until initializeInstance
 * or newInstance has run, and again after destroyInstance. For progress, newProgressBuilder makes
 * a builder, and notifyProgress posts it with a delete broadcast.
 */
package com.dalvivia.xabar.uz;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    private static NotificationHelper instance;
    private Context mContext;
    public static final String FROM_NOTIFICATON = "from_notification";
    /**
     * Static, so the flags are shared by every instance; they start at DEFAULT_ALL until
     * setDefaults runs.
     */
    private static int defaults = Notification.DEFAULT_ALL;
    /**
     * Incremented for each builder-based news post, so each PendingIntent has its own request code
     * and FLAG_UPDATE_CURRENT does not rewrite an earlier notification's extras.
     */
    private int mRequestCode = 0;

    public static void initializeInstance(Context context) {
        // Always replaces any existing instance, whereas newInstance keeps one that already
        // exists.
        instance = new NotificationHelper(context);

        setDefaults(context);

    }

    public static void setDefaults(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as on.
        boolean onBeepsNotification = sharedPreferences.getBoolean(context.getResources().getString(R.string.settings_notification_beeps_key), true);
        boolean onVibrationNotification = sharedPreferences.getBoolean(context.getResources().getString(R.string.settings_notification_vibration_key), true);

        // Lights are always on; for example, beeps on with vibration off gives lights plus sound,
        // and both off gives lights only.
        if (onBeepsNotification && onVibrationNotification) {
            defaults = Notification.DEFAULT_ALL;
        } else if (onBeepsNotification && !onVibrationNotification) {
            defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        } else if (!onBeepsNotification && onVibrationNotification) {
            defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
        } else {
            defaults = Notification.DEFAULT_LIGHTS;
        }

    }

    public static void destroyInstance() {
        instance = null;
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    public static NotificationHelper newInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public NotificationHelper(Context context) {
        mContext = context;
    }

    /**
     * Uses the older Notification API with request code 0 and no flags, so an existing matching
     * PendingIntent is reused with its earlier extras; this overload also leaves out the
     * FROM_NOTIFICATON extra.
     */
    public void notifyNews(int unicId, String tickerText, String contentTitle, String contentText, Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean onPushNotification = sharedPreferences.getBoolean(mContext.getResources().getString(R.string.settings_push_notification_key), true);

        if (onPushNotification) {
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = new Notification(R.drawable.ic_launcher, tickerText, System.currentTimeMillis());
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
            notification.setLatestEventInfo(mContext, contentTitle, contentText, pendingIntent);
            notification.defaults = defaults;
            notificationManager.notify(unicId, notification);
        }
    }

    /**
     * Uses the app name as the title and hands off to the builder-based overload.
     */
    public void notifyNews(int unicId, String contentText, Intent intent) {
        String appName = mContext.getResources().getString(R.string.app_name);
        notifyNews(unicId, appName, contentText, intent);
    }

    public void notifyNews(int unicId, String contentTitle, String contentText, Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean onPushNotification = sharedPreferences.getBoolean(mContext.getResources().getString(R.string.settings_push_notification_key), true);

        if (onPushNotification) {
            // Marks the intent so that the opened activity can tell it was started from a
            // notification.
            intent.putExtra(FROM_NOTIFICATON, true);
            NotificationManager notificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, mRequestCode++, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext).setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(contentText).setContentTitle(contentTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText)).setContentText(contentText);

            // Tapping the notification removes it.
            builder.setAutoCancel(true);
            // Posting under an id already in use replaces that notification instead of adding one.
            builder.setDefaults(defaults);
            builder.setContentIntent(pendingIntent);

            notificationManager.notify(unicId, builder.build());
        }
    }

    /**
     * The bar is determinate, on a scale of 0 to 100, and starts at 0.
     */
    public NotificationCompat.Builder newProgressBuilder(String title, String content) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setProgress(100, 0, false);

        return builder;
    }

    /**
     * Posts the builder in its current state under id, so repeated calls with the same id update
     * one notification in place.
     */
    public void notifyProgress(int id, NotificationCompat.Builder builder, int proc) {

        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(mContext, NotificationDeleteReceiver.class);
        intent.setAction("notification_cancelled");
        intent.putExtra("notification_id", id);
        // The id as request code keeps one delete broadcast per notification; FLAG_CANCEL_CURRENT
        // drops only that notification's previous one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setDeleteIntent(pendingIntent);

        notificationManager.notify(id, builder.build());

    }

}
