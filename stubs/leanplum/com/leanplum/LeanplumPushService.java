// Stand-in for the Leanplum SDK's push service: keeps the customizer that notifications would go through.
package com.leanplum;

public class LeanplumPushService {

    private static LeanplumPushNotificationCustomizer customizer;

    public static void setCustomizer(LeanplumPushNotificationCustomizer notificationCustomizer) {
        customizer = notificationCustomizer;
    }

    public static LeanplumPushNotificationCustomizer getCustomizer() {
        return customizer;
    }
}
