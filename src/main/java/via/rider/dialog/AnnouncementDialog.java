/*
 * Shows a server announcement as a plain window dialog and passes on only the action of the button
 * that was clicked. The constructor stores the announcement, the optional type and the action
 * listener, and gives the dismiss listener straight to the dialog. onCreate then inflates the
 * shared announcement layout and lets DefaultAnnouncementDialog.bindAnnouncement fill it and wire
 * the buttons. A click closes the dialog first and only then calls the action listener.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import maacom.saptco.R;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * A server announcement whose buttons report their action ({@link AnnouncementButtonAction}) to
 * the listener; each button closes the dialog.
 */
public class AnnouncementDialog extends Dialog {

    public interface OnActionListener {
        void onAction(@NonNull AnnouncementButtonAction action);
    }

    private final Announcement announcement;
    @Nullable
    private final DefaultAnnouncementDialog.AnnouncementType type;
    @Nullable
    private final OnActionListener actionListener;

    public AnnouncementDialog(@NonNull Activity activity, Announcement announcement,
                              @Nullable DefaultAnnouncementDialog.AnnouncementType type,
                              @Nullable DialogInterface.OnDismissListener dismissListener,
                              @Nullable OnActionListener actionListener) {
        super(activity);
        this.announcement = announcement;
        this.type = type;
        this.actionListener = actionListener;
        setOnDismissListener(dismissListener);
    }

    @Nullable
    public DefaultAnnouncementDialog.AnnouncementType getType() {
        return type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.default_announcement_dialog);
        // The button's place is dropped here; only its action reaches the listener.
        DefaultAnnouncementDialog.bindAnnouncement(getWindow().getDecorView(), announcement, (index, action) -> {
            dismiss();
            if (actionListener != null) {
                actionListener.onAction(action);
            }
        });
    }
}
