/*
 * Builds the support screen's version line from the package manager's record of this app,
 * formatted through a string resource.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import maacom.saptco.R;

/** The app's version as shown on the support screen. */
public final class AppVersionUtils {

    private AppVersionUtils() {
    }

    /** E.g. "Version 5.2.1 (5210)". */
    public static String getVersionText(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // getLongVersionCode joins versionCodeMajor with versionCode on newer platforms, so
            // the number may not fit an int. The resource gets versionName and that long, e.g.
            // "5.2.1" and 5210.
            return context.getString(R.string.app_version_text, info.versionName, PackageInfoCompat.getLongVersionCode(info));
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package. If it still fails, the line shows "?" and 0
            // in the same format instead of throwing.
            return context.getString(R.string.app_version_text, "?", 0L);
        }
    }
}
