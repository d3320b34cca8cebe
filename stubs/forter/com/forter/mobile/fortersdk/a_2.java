// The registry serves no version of com.forter.mobile:fortersdk.
// Stand-in for the Forter fraud-prevention SDK's entry point, under the minified names the app calls
// (h() gives the client). It records what it is told in memory and sends nothing.
package com.forter.mobile.fortersdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.forter.mobile.fortersdk.interfaces.c;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.forter.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance from h() keeps the ids given to e(); once the site id is non-null, g() and the
 * created and resumed activity callbacks append entries to an in-memory list that trackedEvents()
 * returns as a copy, and nothing is sent anywhere.
 */
public final class a_2 implements c {

    private static final a_2 INSTANCE = new a_2();

    private String siteId;
    private String deviceId;
    private final List<String> trackedEvents = new ArrayList<>();
    private final Map<ForterAccountIDType, String> accountIds = new EnumMap<>(ForterAccountIDType.class);

    private a_2() {
    }

    public static c h() {
        return INSTANCE;
    }

    @Override
    public void e(Context context, String siteId, String deviceId) {
        this.siteId = siteId;
        this.deviceId = deviceId;
    }

    @Override
    public Application.ActivityLifecycleCallbacks a() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { record("created", activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { record("resumed", activity); }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        };
    }

    @Override
    public void g(TrackType trackType) {
        if (siteId != null) {
            trackedEvents.add(trackType.name());
        }
    }

    @Override
    public void c(ForterAccountIDType type, String accountId) {
        accountIds.put(type, accountId);
    }

    public List<String> trackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    private void record(String what, Activity activity) {
        if (siteId != null) {
            trackedEvents.add(what + ":" + activity.getClass().getSimpleName());
        }
    }
}
