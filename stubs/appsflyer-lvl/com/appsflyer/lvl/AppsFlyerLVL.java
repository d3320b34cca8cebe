// Stand-in for AppsFlyer's licence-verification add-on (com.appsflyer.lvl), which the registry refuses (com.appsflyer:lvl
// 6.17.0, and 6.13.0, the version of af-android-sdk here), and which af-android-sdk loads when tracking is switched on or off.
// There is no licence server here: every check fails.
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {

    private AppsFlyerLVL() {
    }

    /** What the SDK hears back from a licence check. */
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    /** Checks the app's licence: here always a failure, as no licence server answers. */
    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new IllegalStateException("No licence server"));
    }
}
