/*
 * Cancels all of the app's posted notifications through the system notification service.
 */
package com.fenlebex.pixelart.colorbynumber.firebase;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    /**
     * Removes every notification this app has posted.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and the method then does nothing.
        if (notificationManager != null)
            notificationManager.cancelAll();
    }
}
