// Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer), which the registry refuses
// (com.miui.referrer:homereferrer 1.0.0.7, asked again), and which af-android-sdk loads while it starts.
// There is no GetApps store here: the service never comes up.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
