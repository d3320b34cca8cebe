/*
 * Leanplum calls one of the two customize methods while building a push, depending on which
 * builder it uses. Both set the app's launcher icon as the small icon and dismiss the notification
 * when it is tapped.
 */
package via.rider.util;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.leanplum.LeanplumPushNotificationCustomizer;

import via.rider.infra.ViaInfra;

/**
 * Shapes Leanplum's push notifications like the app's own: the app's icon as the small icon, and
 * the message text expanded when it is long.
 */
public class LeanplumPushCustomizer implements LeanplumPushNotificationCustomizer {

    private static final String MESSAGE_KEY = "lp_message";

    @Override
    public void customize(NotificationCompat.Builder builder, Bundle notificationPayload) {
        Context context = ViaInfra.getContext();
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setAutoCancel(true);
        // A null payload or a missing lp_message key leaves Leanplum's default style in place.
        String message = notificationPayload != null ? notificationPayload.getString(MESSAGE_KEY) : null;
        if (message != null) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
    }

    @Override
    public void customize(Notification.Builder builder, Bundle notificationPayload, Notification.Style notificationStyle) {
        Context context = ViaInfra.getContext();
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setAutoCancel(true);
        // No payload text is read for the platform builder, so it only keeps the style Leanplum
        // passed.
        if (notificationStyle != null) {
            builder.setStyle(notificationStyle);
        }
    }
}
