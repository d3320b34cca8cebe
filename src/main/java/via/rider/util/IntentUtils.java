/*
 * Launches activities in other apps. Every path ends in start, which reports whether an app took
 * the intent, so callers can fall back: from the installed app to the url and then to the store,
 * and from the store app's market link to the store's web page.
 */
package via.rider.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import via.rider.infra.logging.ViaLogger;

/**
 * Opens other apps: an app by package (else its web page or store page), the app stores and the
 * mail app.
 */
public final class IntentUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(IntentUtils.class);
    private static final String MARKET_URI = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    private IntentUtils() {
    }

    /**
     * Opens the app with this package when it is installed; else the url when one is given; else
     * the app's page in the store.
     */
    public static void openExternalApp(Context context, @Nullable String packageName, @Nullable String url) {
        if (!TextUtils.isEmpty(packageName)) {
            // Null when the package is not installed or has no launcher activity; a launch that
            // start reports as failed also falls through to the url.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launch != null && start(context, launch)) {
                return;
            }
        }
        // Once a url is given the store is never tried, even if no app opens the url.
        if (!TextUtils.isEmpty(url)) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (!TextUtils.isEmpty(packageName)) {
            openStore(context, packageName);
        }
    }

    /** This app's page in the store. */
    public static void openStore(Context context) {
        openStore(context, context.getPackageName());
    }

    static void openStore(Context context, String packageName) {
        if (!start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URI + packageName)))) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + packageName)));
        }
    }

    /** Opens the rider's mail app on its inbox. */
    public static void openEmailApp(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        // From a non-Activity context a missing mail app is only logged by start, since the error
        // dialog needs an Activity.
        if (!start(context, intent) && context instanceof Activity) {
            DialogUtils.showErrorMessage((Activity) context, context.getString(maacom.saptco.R.string.dialog_no_email_app));
        }
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, such as Play services missing or needing an update,
        // counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Starts the intent; false when no app handles it. */
    static boolean start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without this flag makes the
            // platform throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            logger.warning("No activity for " + intent);
            return false;
        }
    }
}
