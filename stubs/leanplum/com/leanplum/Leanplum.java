// Stand-in for the Leanplum SDK (no registry serves it): keeps the app context, user and attributes in memory, sends nothing.
package com.leanplum;

import android.content.Context;

import com.leanplum.callbacks.StartCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Leanplum {

    private static Context context;
    private static String userId;
    private static final Map<String, Object> userAttributes = new HashMap<>();
    private static final List<StartCallback> startHandlers = new ArrayList<>();
    private static final LeanplumInbox inbox = new LeanplumInbox();
    private static int contentUpdates;
    private static boolean verboseLogging;

    private Leanplum() {
    }

    public static void setApplicationContext(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void enableVerboseLoggingInDevelopmentMode() {
        verboseLogging = true;
    }

    /** The handlers are told when a start finishes; this stand-in is never started, so they wait. */
    public static void addStartResponseHandler(StartCallback handler) {
        startHandlers.add(handler);
    }

    public static LeanplumInbox getInbox() {
        return inbox;
    }

    /** Asks for fresh content; with no server nothing changes, the request is only counted. */
    public static void forceContentUpdate() {
        contentUpdates++;
    }

    public static int getContentUpdateCount() {
        return contentUpdates;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserAttributes(Map<String, ?> attributes) {
        if (attributes != null) {
            userAttributes.putAll(attributes);
        }
    }

    public static Map<String, Object> getUserAttributes() {
        return new HashMap<>(userAttributes);
    }
}
