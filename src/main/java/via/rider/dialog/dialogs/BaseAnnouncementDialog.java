/*
 * Inflates the shared announcement layout as the fragment's view and binds it through
 * DefaultAnnouncementDialog.bindAnnouncement. The three fields are package-private so that the
 * subclass builders in this package can fill them before the dialog is shown. They are read when
 * the view is created and when the dialog closes. A click reports the action first and then
 * dismisses, so onDismissed always runs after the action callback.
 */
package via.rider.dialog.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import maacom.saptco.R;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;

/**
 * A server announcement as a dialog fragment: a button reports its action and closes the dialog;
 * the dismiss callback runs on every close. Made by the builders of its subclasses.
 */
public abstract class BaseAnnouncementDialog extends DialogFragment {

    public interface OnActionListener {
        void onAction(@NonNull AnnouncementButtonAction action);
    }

    @Nullable
    Announcement announcement;
    @Nullable
    OnActionListener actionListener;
    @Nullable
    Runnable onDismissed;

    @Nullable
    public Announcement getAnnouncement() {
        return announcement;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.default_announcement_dialog, container, false);
        DefaultAnnouncementDialog.bindAnnouncement(root, announcement, (index, action) -> {
            // The button's place is not passed on.
            if (actionListener != null) {
                actionListener.onAction(action);
            }
            // This works even after the host's state has been saved, where a plain dismiss would
            // throw.
            dismissAllowingStateLoss();
        });
        return root;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissed != null) {
            onDismissed.run();
        }
    }
}
