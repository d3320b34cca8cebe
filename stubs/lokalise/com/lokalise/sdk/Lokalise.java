// The registry serves no version of com.lokalise.android:sdk.
// Stand-in for the Lokalise SDK: keeps the project's token and id; with no Lokalise server there are
// no downloaded translations, so the bundled strings stay in use.
package com.lokalise.sdk;

import android.content.Context;

public class Lokalise {

    private static Context appContext;
    private static String sdkToken;
    private static String projectId;
    private static int updateRequests;

    private Lokalise() {
    }

    public static void init(Context context, String token, String id) {
        appContext = context.getApplicationContext();
        sdkToken = token;
        projectId = id;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static String getProjectId() {
        return projectId;
    }

    public static void updateTranslations() {
        if (!isInitialized()) {
            throw new IllegalStateException("Lokalise.init was not called");
        }
        // Only counts the request; the real SDK fetches new translations from Lokalise.
        updateRequests++;
    }

    public static int getUpdateRequests() {
        return updateRequests;
    }
}
