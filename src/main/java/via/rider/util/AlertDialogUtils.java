/*
 * Shows a dialog object prepared elsewhere on an activity through its support fragment manager,
 * and declines whenever the activity can't take a fragment transaction.
 */
package via.rider.util;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import via.rider.dialog.dialogs.AlertDialogData;

/** Shows the alerts view models hand over ({@link AlertDialogData}) on a screen. */
public final class AlertDialogUtils {

    /**
     * Every dialog shown here is added under this one tag.
     */
    private static final String TAG = "AlertDialogData";

    private AlertDialogUtils() {
    }

    /**
     * Shows the alert and returns it, or null when the screen can't show it (not a fragment
     * activity, finishing, or its state already saved).
     */
    @Nullable
    public static AlertDialogData showDialog(Activity activity, @Nullable AlertDialogData dialogData) {
        // A null dialog, a plain Activity with no support fragment manager, or a finishing
        // activity each give null before anything is shown.
        if (dialogData == null || !(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return null;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        // Checked after the cast, because the dialog goes through the fragment manager, and
        // transactions are not allowed once its state is saved after onSaveInstanceState.
        if (fragmentActivity.getSupportFragmentManager().isStateSaved()) {
            return null;
        }
        dialogData.show(fragmentActivity.getSupportFragmentManager(), TAG);
        // This is the same object the caller passed in.
        return dialogData;
    }
}
