/*
 * Assembles the app and device description the server receives, reading the package manager, build
 * constants and the default locale. getClientInfo builds a new ClientInfo on each call, so a
 * locale change shows up in the next request. The static helpers also work on their own with any
 * context.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import via.rider.frontend.entity.clientinfo.ClientInfo;

/**
 * Describes this app and device for the server ("client_details" of every request): the app's
 * name and version from its package, the Android release, the device model and the current locale.
 */
public class ClientInfoProvider {

    private static final String OS_ANDROID = "android";

    /**
     * The constructor keeps the application context when there is one, so a provider doesn't hold
     * on to an activity it was given.
     */
    private final Context context;

    public ClientInfoProvider(@NonNull Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @NonNull
    public ClientInfo getClientInfo() {
        // The device text joins manufacturer and model with a space, e.g. "Google Pixel 7". The
        // locale becomes a BCP 47 tag such as "en-US".
        return new ClientInfo(getClientName(context), getClientVersion(context), OS_ANDROID,
                Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL,
                Locale.getDefault().toLanguageTag());
    }

    /** The same description, under the name the route and account requests use. */
    @NonNull
    public ClientInfo getClientDetails() {
        return getClientInfo();
    }

    /** The app's label, falling back to its package name. */
    @NonNull
    public static String getClientName(@NonNull Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence label = applicationInfo != null ? context.getPackageManager().getApplicationLabel(applicationInfo) : null;
        // An empty label counts as missing, so the package name is returned instead.
        return label != null && label.length() > 0 ? label.toString() : context.getPackageName();
    }

    /** The app's package name, which tells the server which branded app is asking. */
    @NonNull
    public static String getClientId(@NonNull Context context) {
        return context.getPackageName();
    }

    /** The app's version name, or "" when the package manager does not know it. */
    @NonNull
    public static String getClientVersion(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    /** The device's Android id (per app signing key and user), or null when none is available. */
    @Nullable
    public static String getDeviceId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
