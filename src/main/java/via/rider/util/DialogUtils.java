/*
 * Opens modal sheets over an activity and remembers them per activity, so they can be closed
 * together later. Most public methods are aliases that end up in a few builders. The one-button
 * messages go through showOkDialog. The two-button questions go through showDialogWithTitle, which
 * assembles a BottomSheetHelper. Both builders end in showDialog, which records the sheet in the
 * shared static map and then shows it. dismissAll takes the activity's list out of that map and
 * dismisses each sheet. Announcement dialogs are shown directly and are never recorded, so
 * dismissAll does not close them.
 */
package via.rider.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import maacom.saptco.R;
import via.rider.components.BottomSheetHelper;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.interfaces.DialogCallbacks;

/**
 * Shows the app's message, error and confirmation sheets ({@link BottomSheetHelper}) over an
 * activity and keeps track of them so {@link #dismissAll(Activity)} can close them. Every method
 * does nothing (and returns null) when the activity is missing or finishing.
 */
public final class DialogUtils {

    /**
     * Sheets opened by showDialog, keyed by activity. The map holds its keys weakly, so an
     * activity's entry can go once nothing else references the activity. All access is
     * synchronized on the map because it is static and shared by every caller.
     */
    private static final Map<Activity, List<BottomSheetHelper>> shownDialogs = new WeakHashMap<>();

    private DialogUtils() {
    }

    /** Shows a sheet the caller built. */
    @Nullable
    public static BottomSheetHelper showDialog(Activity activity, BottomSheetHelper dialog) {
        // A null sheet is refused here, as well as a missing or finishing activity. Nothing is
        // recorded in that case.
        if (activity == null || activity.isFinishing() || dialog == null) {
            return null;
        }
        synchronized (shownDialogs) {
            // The activity's list is created the first time a sheet is shown over that activity.
            List<BottomSheetHelper> list = shownDialogs.get(activity);
            if (list == null) {
                list = new ArrayList<>();
                shownDialogs.put(activity, list);
            }
            // Sheets that are no longer showing are dropped before the new one is added, so the
            // list does not grow with every sheet ever shown.
            list.removeIf(shown -> !shown.isShowing());
            list.add(dialog);
        }
        // The sheet is recorded before show runs, and show runs outside the lock. The caller gets
        // back whatever BottomSheetHelper.show returns.
        return dialog.show();
    }

    /**
     * A two-button sheet without a title. Every other two-button alias in this class ends up here
     * or in showDialogWithTitle.
     */
    @Nullable
    public static BottomSheetHelper showDialog(Activity activity, String message,
                                               String positiveText, @Nullable DialogInterface.OnClickListener positiveListener,
                                               String negativeText, @Nullable DialogInterface.OnClickListener negativeListener,
                                               boolean cancelable) {
        return showDialogWithTitle(activity, null, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    /**
     * The check is repeated here so that the builder never constructs a BottomSheetHelper for a
     * finishing activity.
     */
    @Nullable
    private static BottomSheetHelper showDialogWithTitle(Activity activity, @Nullable String title, String message,
                                                         String positiveText, @Nullable DialogInterface.OnClickListener positiveListener,
                                                         @Nullable String negativeText, @Nullable DialogInterface.OnClickListener negativeListener,
                                                         boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The title and the negative button may be null. One-button sheets pass null for both, and
        // how that looks depends on BottomSheetHelper.
        return showDialog(activity, new BottomSheetHelper(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable));
    }

    /** A message with one OK button that runs the listener. */
    @Nullable
    private static BottomSheetHelper showOkDialog(Activity activity, @Nullable String title, String message,
                                                  @Nullable String buttonText, @Nullable DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // With no button text, the platform's own OK label is used, so the caller does not need to
        // supply one.
        String button = TextUtils.isEmpty(buttonText) ? activity.getString(android.R.string.ok) : buttonText;
        // One-button sheets are always cancelable and have no negative button.
        return showDialogWithTitle(activity, title, message, button, listener, null, null, true);
    }

    // Confirmations: a question with a positive and a negative answer.

    @Nullable
    public static BottomSheetHelper showConfirmationDialog(Activity activity, String message,
                                                           String positiveText, @Nullable DialogInterface.OnClickListener positiveListener,
                                                           String negativeText, @Nullable DialogInterface.OnClickListener negativeListener,
                                                           boolean cancelable) {
        // This has the same effect as showDialog with the same arguments. showConfirmDialog,
        // showYesNoDialog and showSuspiciousEmailDialog below do the same.
        return showDialog(activity, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    /**
     * This is the only public two-button form that takes a title.
     */
    @Nullable
    public static BottomSheetHelper showConfirmationDialogWithTitle(Activity activity, String title, String message,
                                                                    String positiveText, @Nullable DialogInterface.OnClickListener positiveListener,
                                                                    String negativeText, @Nullable DialogInterface.OnClickListener negativeListener,
                                                                    boolean cancelable) {
        return showDialogWithTitle(activity, title, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    @Nullable
    public static BottomSheetHelper showConfirmDialog(Activity activity, String message,
                                                      String positiveText, @Nullable DialogInterface.OnClickListener positiveListener,
                                                      String negativeText, @Nullable DialogInterface.OnClickListener negativeListener,
                                                      boolean cancelable) {
        return showDialog(activity, message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    @Nullable
    public static BottomSheetHelper showYesNoDialog(Activity activity, String message,
                                                    String yesText, @Nullable DialogInterface.OnClickListener yesListener,
                                                    String noText, @Nullable DialogInterface.OnClickListener noListener,
                                                    boolean cancelable) {
        return showDialog(activity, message, yesText, yesListener, noText, noListener, cancelable);
    }

    /** The server doubts the email: the rider keeps it (positive) or edits it (negative). */
    @Nullable
    public static BottomSheetHelper showSuspiciousEmailDialog(Activity activity, String message,
                                                              String keepText, @Nullable DialogInterface.OnClickListener keepListener,
                                                              String editText, @Nullable DialogInterface.OnClickListener editListener,
                                                              boolean cancelable) {
        // keepListener is attached to the positive button and editListener to the negative one.
        return showDialog(activity, message, keepText, keepListener, editText, editListener, cancelable);
    }

    // Messages and errors with one button.

    @Nullable
    public static BottomSheetHelper showMessage(Activity activity, String message) {
        // Shows the message with an OK button and no listener. showInfoDialog with just a message
        // does the same.
        return showOkDialog(activity, null, message, null, null);
    }

    @Nullable
    public static BottomSheetHelper showMessageDialog(Activity activity, String message, @Nullable DialogInterface.OnClickListener listener) {
        return showOkDialog(activity, null, message, null, listener);
    }

    @Nullable
    public static BottomSheetHelper showMessageDialog(Activity activity, @Nullable String title, String message,
                                                      @Nullable String buttonText, @Nullable DialogInterface.OnClickListener listener) {
        return showOkDialog(activity, title, message, buttonText, listener);
    }

    @Nullable
    public static BottomSheetHelper showAlert(Activity activity, @Nullable String title, String message, @Nullable String buttonText) {
        // Like showMessageDialog, but nothing runs when the button is pressed.
        return showOkDialog(activity, title, message, buttonText, null);
    }

    @Nullable
    public static BottomSheetHelper showInfoDialog(Activity activity, String message) {
        return showOkDialog(activity, null, message, null, null);
    }

    @Nullable
    public static BottomSheetHelper showInfoDialog(Activity activity, @Nullable String title, String message, @Nullable String buttonText) {
        return showOkDialog(activity, title, message, buttonText, null);
    }

    @Nullable
    public static BottomSheetHelper showError(Activity activity, String message) {
        // These error variants all end in showErrorMessage with three arguments. That call picks
        // the text and then opens a one-button sheet.
        return showErrorMessage(activity, message);
    }

    @Nullable
    public static BottomSheetHelper showErrorMessage(Activity activity, String message) {
        return showErrorMessage(activity, message, null);
    }

    /** An error message; an empty message shows the generic server error. */
    @Nullable
    public static BottomSheetHelper showErrorMessage(Activity activity, @Nullable String message, @Nullable DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // A null message also shows the generic error, so a caller can pass an error message that
        // the server left out.
        String text = TextUtils.isEmpty(message) ? activity.getString(R.string.dialog_generic_error) : message;
        return showOkDialog(activity, null, text, null, listener);
    }

    @Nullable
    public static BottomSheetHelper showErrorMessageWithListener(Activity activity, @Nullable String message, @Nullable DialogInterface.OnClickListener listener) {
        return showErrorMessage(activity, message, listener);
    }

    @Nullable
    public static BottomSheetHelper showErrorDialog(Activity activity, @Nullable String message) {
        return showErrorMessage(activity, message, null);
    }

    @Nullable
    public static BottomSheetHelper showErrorDialog(Activity activity, @Nullable String message, @Nullable DialogInterface.OnClickListener listener) {
        return showErrorMessage(activity, message, listener);
    }

    /** The agreements the rider must accept are not all accepted; OK runs the listener. */
    @Nullable
    public static BottomSheetHelper showMissingAgreementsDialog(Activity activity, String message, @Nullable DialogInterface.OnClickListener listener) {
        // This is the same one-button sheet as showMessageDialog. It is named separately only for
        // its callers.
        return showOkDialog(activity, null, message, null, listener);
    }

    /** Shows an announcement's text with one button that runs the listener. */
    @Nullable
    public static BottomSheetHelper showAnnouncementDialog(Activity activity, String body, @Nullable String buttonText, @Nullable DialogInterface.OnClickListener listener) {
        // This overload takes the announcement's text as plain strings and is recorded like other
        // sheets. The overloads below that take an Announcement object are not recorded.
        return showOkDialog(activity, null, body, buttonText, listener);
    }

    /** Shows the server's announcement; the listener hears which button was chosen. */
    @Nullable
    public static DefaultAnnouncementDialog showAnnouncementDialog(Activity activity, Announcement announcement,
                                                                   @Nullable DefaultAnnouncementDialog.AnnouncementType type,
                                                                   @Nullable DefaultAnnouncementDialog.AnnouncementActionListener listener) {
        // The announcement dialog is built and shown directly, bypassing showDialog, so it never
        // enters the shownDialogs map.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        DefaultAnnouncementDialog dialog = new DefaultAnnouncementDialog(activity, type, announcement, listener);
        dialog.show();
        return dialog;
    }

    /** The same, first hiding the screen's progress view that waited for the answer. */
    @Nullable
    public static DefaultAnnouncementDialog showAnnouncementDialog(Activity activity, Announcement announcement,
                                                                   @Nullable DefaultAnnouncementDialog.AnnouncementType type,
                                                                   @Nullable DefaultAnnouncementDialog.AnnouncementActionListener listener,
                                                                   @Nullable View progressView) {
        // The progress view is hidden even when the activity is finishing and no dialog follows.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        return showAnnouncementDialog(activity, announcement, type, listener);
    }

    // No connection.

    @Nullable
    public static BottomSheetHelper showNoConnectionDialog(Activity activity) {
        return showNoConnectionDialog(activity, null);
    }

    @Nullable
    public static BottomSheetHelper showNoConnectionDialog(Activity activity, @Nullable DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // A titled one-button sheet. Its title and message come from resources, so a caller cannot
        // change the text.
        return showOkDialog(activity, activity.getString(R.string.dialog_no_connection_title),
                activity.getString(R.string.dialog_no_connection_message), null, listener);
    }

    @Nullable
    public static BottomSheetHelper showNoNetworkDialog(Activity activity) {
        // This has the same effect as showNoConnectionDialog without a listener, as does
        // showNoConnectionMessage.
        return showNoConnectionDialog(activity, null);
    }

    @Nullable
    public static BottomSheetHelper showNoConnectionMessage(Activity activity) {
        return showNoConnectionDialog(activity, null);
    }

    // Phone verification failed on the server: the rider can write to support with the details.

    @Nullable
    public static BottomSheetHelper showPhoneVerificationDialog(Activity activity, String notesText, PhoneVerificationGeneralError error,
                                                                @Nullable DialogCallbacks callbacks, @Nullable DialogInterface.OnClickListener listener) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The server's error text is used when it is there. A null error, or one with an empty
        // message, falls back to the generic error string.
        String message = error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage()
                : activity.getString(R.string.dialog_generic_error);
        // The positive button writes to support and does not run the caller's listener. The OK
        // button, as the negative answer, runs the listener.
        return showDialog(activity, message,
                activity.getString(R.string.dialog_contact_support),
                (dialog, which) -> emailSupport(activity, notesText, callbacks),
                activity.getString(android.R.string.ok), listener, true);
    }

    @Nullable
    public static BottomSheetHelper showPhoneVerificationGeneralError(Activity activity, String notesText, PhoneVerificationGeneralError error,
                                                                      @Nullable DialogCallbacks callbacks, @Nullable DialogInterface.OnClickListener listener) {
        // This has the same effect as showPhoneVerificationDialog.
        return showPhoneVerificationDialog(activity, notesText, error, callbacks, listener);
    }

    /**
     * Opens a mail app with the verification subject and the rider's notes. onStart runs before
     * any work and onFinish runs in finally, so a caller that shows progress between them is
     * always told to stop, even if startActivity throws.
     */
    private static void emailSupport(Activity activity, String notesText, @Nullable DialogCallbacks callbacks) {
        if (callbacks != null) {
            callbacks.onStart();
        }
        try {
            // ACTION_SENDTO with a bare mailto: URI limits the choice to mail apps. No recipient
            // is set, so the rider fills in the address.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.dialog_phone_verification_subject));
            intent.putExtra(Intent.EXTRA_TEXT, notesText);
            // resolveActivity finds whether any app can handle the intent. Checking first avoids
            // the ActivityNotFoundException that startActivity would throw when no mail app is
            // installed. Without a mail app, an error sheet is shown instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                showErrorMessage(activity, activity.getString(R.string.dialog_no_email_app));
            }
        } finally {
            if (callbacks != null) {
                callbacks.onFinish();
            }
        }
    }

    /** Closes every sheet this class showed over the activity. */
    public static void dismissAll(Activity activity) {
        // The list is taken out of the map under the lock and dismissed after the lock is
        // released. A later showDialog for the same activity then starts a new list. Sheets that
        // have already closed but were not yet pruned are dismissed again.
        List<BottomSheetHelper> list;
        synchronized (shownDialogs) {
            list = shownDialogs.remove(activity);
        }
        if (list != null) {
            for (BottomSheetHelper dialog : list) {
                dialog.dismiss();
            }
        }
    }
}
