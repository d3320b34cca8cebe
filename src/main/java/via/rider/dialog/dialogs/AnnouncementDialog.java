/*
 * Builds a BaseAnnouncementDialog whose close callback takes a View.OnClickListener. The builder
 * gathers the announcement, the action listener and the close listener. build copies them onto a
 * new fragment each time, and the base class does all the binding and dismissal.
 */
package via.rider.dialog.dialogs;

import android.view.View;

import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * A server announcement as a dialog fragment, made by {@link #newBuilder()}. A button reports its
 * action and closes the dialog; the dismiss listener hears every close.
 */
public class AnnouncementDialog extends BaseAnnouncementDialog {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private Announcement announcement;
        private OnActionListener actionListener;
        private View.OnClickListener dismissListener;

        public Builder setAnnouncement(@Nullable Announcement announcement) {
            this.announcement = announcement;
            return this;
        }

        public Builder setOnActionListener(@Nullable OnActionListener listener) {
            this.actionListener = listener;
            return this;
        }

        /** Told when the dialog closes (with no view). */
        public Builder setOnDismissListener(@Nullable View.OnClickListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public AnnouncementDialog build() {
            AnnouncementDialog dialog = new AnnouncementDialog();
            dialog.announcement = announcement;
            dialog.actionListener = actionListener;
            View.OnClickListener dismiss = dismissListener;
            // Adapts the listener to the base class's Runnable; the listener is called with a null
            // view, so it must not use its argument. Without a listener, the fragment has no close
            // callback.
            dialog.onDismissed = dismiss != null ? () -> dismiss.onClick(null) : null;
            return dialog;
        }
    }
}
