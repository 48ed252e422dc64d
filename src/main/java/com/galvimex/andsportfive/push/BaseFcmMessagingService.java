package com.galvimex.andsportfive.push;

import android.app.NotificationManager;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Base of the app's push service: subclasses handle messages and tokens and can ask whether a
 * notification is already shown.
 */
public abstract class BaseFcmMessagingService extends FirebaseMessagingService {

    /** True when a notification with this id is active; below API 23 this cannot be told: false. */
    protected boolean isNotificationShown(NotificationManager notificationManager, int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
            if (notification.getId() == id) {
                return true;
            }
        }
        return false;
    }
}
