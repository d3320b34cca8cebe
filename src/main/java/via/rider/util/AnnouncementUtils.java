/*
 * Decides whether a server announcement is worth showing and shows it in a
 * DefaultAnnouncementDialog on an activity. The should* methods only test the announcement. Every
 * show path ends in the five-argument showAnnouncement, which checks the activity, hides the
 * progress view and builds the dialog. The CPF helper tries the announcement first and falls back
 * to a plain error message.
 */
package via.rider.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Shows the announcements the server sends with errors and offers (title, body, buttons). An
 * announcement with neither title nor body is not shown; the methods that show one answer whether
 * they did, so the caller can fall back to a plain error. A progress view given is hidden first.
 */
public final class AnnouncementUtils {

    private static final ViaLogger logger = ViaLogger.getLogger(AnnouncementUtils.class);

    private AnnouncementUtils() {
    }

    /**
     * Either the title or the body must be non-empty. An announcement with only buttons counts as
     * empty.
     */
    public static boolean hasContent(@Nullable Announcement announcement) {
        return announcement != null && (!TextUtils.isEmpty(announcement.getTitle()) || !TextUtils.isEmpty(announcement.getBody()));
    }

    public static boolean shouldShow(@Nullable Announcement announcement) {
        return hasContent(announcement);
    }

    /** Terms to accept before booking: shown when there is text and a button to agree with. */
    public static boolean shouldShowTermsAndConditions(@Nullable Announcement announcement) {
        // On top of hasContent, the button list must be non-null and non-empty.
        return hasContent(announcement) && announcement.getButtons() != null && !announcement.getButtons().isEmpty();
    }

    public static boolean showAnnouncement(Activity activity, @Nullable Announcement announcement,
                                           @Nullable DefaultAnnouncementDialog.AnnouncementActionListener listener,
                                           @Nullable View progressView) {
        // Passes no source screen, so the debug log shows null.
        return showAnnouncement(activity, announcement, listener, progressView, null);
    }

    public static boolean showAnnouncement(Activity activity, @Nullable Announcement announcement,
                                           @Nullable DefaultAnnouncementDialog.AnnouncementActionListener listener,
                                           @Nullable View progressView, @Nullable AccessFromScreenEnum fromScreen) {
        // Checked before the progress view is touched, so when this returns false the progress
        // view stays as it was.
        if (activity == null || activity.isFinishing() || !hasContent(announcement)) {
            return false;
        }
        if (progressView != null) {
            // Hidden only once the dialog is certain to be shown.
            progressView.setVisibility(View.GONE);
        }
        logger.debug("showAnnouncement from " + fromScreen + ": " + announcement.getTitle());
        // A new dialog is built on every call; nothing here stops two calls from showing two
        // dialogs.
        new DefaultAnnouncementDialog(activity, null, announcement, listener).show();
        return true;
    }

    public static boolean showAnnouncementDialog(Activity activity, @Nullable Announcement announcement,
                                                 @Nullable DefaultAnnouncementDialog.AnnouncementActionListener listener,
                                                 @Nullable View progressView, @Nullable AccessFromScreenEnum fromScreen) {
        return showAnnouncement(activity, announcement, listener, progressView, fromScreen);
    }

    public static boolean showTermsAndConditions(Activity activity, @Nullable Announcement announcement,
                                                 @Nullable DefaultAnnouncementDialog.AnnouncementActionListener listener,
                                                 @Nullable View progressView) {
        // Short-circuits: without buttons the dialog is never built, and false comes back even
        // when the title and body are set.
        return shouldShowTermsAndConditions(announcement) && showAnnouncement(activity, announcement, listener, progressView);
    }

    /** Shows the error's announcement; false when it has none to show. */
    public static boolean handleAnnouncementError(Activity activity, @Nullable APIError error) {
        // A null error gives false. No listener and no progress view are passed to the dialog.
        return error != null && showAnnouncement(activity, error.getAnnouncement(), null, null);
    }

    /**
     * A tourist's payment method needs a CPF: the error's announcement, else its message, is
     * shown.
     */
    public static void showTouristMissingCpfDialog(Activity activity, @Nullable APIError error,
                                                   @Nullable String fromScreen, @Nullable String paymentType) {
        logger.debug("showTouristMissingCpfDialog from " + fromScreen + " for " + paymentType);
        // handleAnnouncementError is also false when the activity is null or finishing, so the
        // error-message fallback is tried in those cases too. A null error reaches
        // showErrorMessage as null.
        if (!handleAnnouncementError(activity, error)) {
            DialogUtils.showErrorMessage(activity, error != null ? error.getFrontendError() : null);
        }
    }
}
