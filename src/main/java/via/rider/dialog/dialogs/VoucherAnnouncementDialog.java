/*
 * Builds a BaseAnnouncementDialog whose close callback is a standard
 * DialogInterface.OnDismissListener. Each build makes a new fragment and copies the announcement
 * and listeners onto it; the base class does the showing, binding and dismissal.
 */
package via.rider.dialog.dialogs;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * The announcement of a refused voucher (e.g. with a button to the promo codes), as a dialog
 * fragment made by {@link #newBuilder()}.
 */
public class VoucherAnnouncementDialog extends BaseAnnouncementDialog {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Announcement announcement;
        private OnActionListener actionListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder setAnnouncement(@Nullable Announcement announcement) {
            this.announcement = announcement;
            return this;
        }

        public Builder setOnActionListener(@Nullable OnActionListener listener) {
            this.actionListener = listener;
            return this;
        }

        public Builder setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public VoucherAnnouncementDialog build() {
            VoucherAnnouncementDialog dialog = new VoucherAnnouncementDialog();
            dialog.announcement = announcement;
            dialog.actionListener = actionListener;
            DialogInterface.OnDismissListener dismiss = dismissListener;
            // getDialog is called when the close runs, not at build time, when the fragment has no
            // dialog yet; the lambda captures the fragment for that lookup. Without a listener, no
            // close callback is set.
            dialog.onDismissed = dismiss != null ? () -> dismiss.onDismiss(dialog.getDialog()) : null;
            return dialog;
        }
    }
}
