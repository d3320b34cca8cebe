/*
 * Groups small intent helpers: checking Play services, opening mail, store or external apps,
 * sharing text, building the mail to support, and making random passwords. The open-app and store
 * calls hand straight over to IntentUtils. shareText builds a chooser and starts it through
 * IntentUtils as well. The support mail is not started here. It is passed to the caller's
 * callback, which decides how to launch it. The only shared state is one SecureRandom, which every
 * password draws from.
 */
package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.SecureRandom;

import maacom.saptco.R;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.ViaInfra;
import via.rider.infra.utils.Optional;
import via.statemachine.utils.ActionCallback;

/**
 * Mail, sharing and store intents, the Play-services check, and the random password of accounts
 * made without one.
 */
public final class EmailIntentUtils {

    /**
     * The request code passed to the Play-services fix-it dialog. The result of the rider's fix
     * comes back to the activity under this code.
     */
    private static final int PLAY_SERVICES_REQUEST_CODE = 9000;
    private static final int RANDOM_PASSWORD_LENGTH = 16;
    /**
     * The alphabet leaves out I, O, l, 0 and 1 and holds 57 characters. Sixteen draws from it give
     * about 93 bits of randomness (16 × log2 57).
     */
    private static final String PASSWORD_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
    /**
     * A single SecureRandom instance is created once and reused for every password.
     */
    private static final SecureRandom random = new SecureRandom();

    private EmailIntentUtils() {
    }

    /**
     * True when Play services are usable; otherwise shows the system's fix-it dialog when the
     * problem can be fixed by the rider.
     */
    public static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        // When the problem is not user-resolvable, false is returned without showing anything.
        if (availability.isUserResolvableError(result)) {
            android.app.Dialog dialog = availability.getErrorDialog(activity, result, PLAY_SERVICES_REQUEST_CODE);
            // getErrorDialog can return null, so the dialog is shown only when one was built.
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }

    public static void openMailApp(Context context) {
        IntentUtils.openEmailApp(context);
    }

    /** Opens the app when installed, else the url (or the app's store page without one). */
    public static void openAppOrUrl(Context context, @Nullable String packageName, @Nullable String url) {
        IntentUtils.openExternalApp(context, packageName, url);
    }

    public static void openAppStore(Context context) {
        IntentUtils.openStore(context);
    }

    /** The system share sheet with the text. */
    public static void shareText(Context context, @Nullable String text) {
        // Null or empty text opens nothing, so the share sheet never appears with empty content.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser has a null title, so the system uses its own default title.
        IntentUtils.start(context, Intent.createChooser(send, null));
    }

    /** A password of 16 letters and digits from a secure random source. */
    public static String generateRandomPassword() {
        StringBuilder password = new StringBuilder(RANDOM_PASSWORD_LENGTH);
        for (int i = 0; i < RANDOM_PASSWORD_LENGTH; i++) {
            // nextInt with the alphabet's length returns an index from 0 to 56, each equally
            // likely.
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        return password.toString();
    }

    /**
     * Builds the mail to support, its body holding what support needs to find the rider (rider id,
     * last ride, app and device), and hands it to the callback.
     */
    public static void createSupportEmailIntent(@Nullable Optional<WhoAmI> credentials, String supportMail,
                                                @Nullable Long lastRideId, ActionCallback<Intent> callback) {
        // The context may be null. In that case the app line and the subject are left out, but the
        // mail is still built and passed to the callback.
        Context context = ViaInfra.getContext();
        // The body starts with blank lines and a separator, so the rider writes above the details.
        StringBuilder body = new StringBuilder("\n\n----\n");
        // Both a null Optional and an empty Optional leave out the rider line.
        if (credentials != null && credentials.isPresent()) {
            body.append("Rider id: ").append(credentials.get().getId()).append('\n');
        }
        if (lastRideId != null) {
            body.append("Last ride id: ").append(lastRideId).append('\n');
        }
        if (context != null) {
            body.append("App: ").append(ClientInfoProvider.getClientName(context)).append(' ')
                    .append(ClientInfoProvider.getClientVersion(context)).append('\n');
        }
        // The device line is always added, because it reads only Build fields.
        body.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append('\n');

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // EXTRA_EMAIL takes an array of addresses, so the single support address is wrapped in
        // one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportMail});
        if (context != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject));
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The callback runs before this method returns.
        callback.call(intent);
    }
}
