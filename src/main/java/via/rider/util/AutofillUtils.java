/*
 * Answers two questions from system services: whether a form-filling service can act for this app,
 * and whether Google Play services are ready to use.
 */
package via.rider.util;

import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/** What the device offers for filling in forms and for Google's services. */
public final class AutofillUtils {

    private AutofillUtils() {
    }

    /** True when the platform has an autofill service that supports this app and is switched on. */
    public static boolean isAutofillAvailable(@NonNull Context context) {
        // AutofillManager exists only from Android 8.0 (API 26), so older devices get false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        AutofillManager autofillManager = context.getSystemService(AutofillManager.class);
        // All three must hold: the manager exists, the app is eligible for autofill, and the user
        // has a service switched on.
        return autofillManager != null && autofillManager.isAutofillSupported() && autofillManager.isEnabled();
    }

    /** True when Google Play services are installed and usable on this device. */
    public static boolean isPlayServicesAvailable(@NonNull Context context) {
        // Any result other than SUCCESS, such as an update being required or the services being
        // disabled, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
