package com.talbedex.holdingtaxapps.utility;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Project : Municipal Holding Tax
 * Description: Notification helpers
 */

public class PushNotificationUtils {

    /**
     * Removes every notification the app has shown.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
