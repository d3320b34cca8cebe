/*
 * Receives a dialog action with its activity, strings, flag and view, or a dismissal.
 */
package via.rider.interfaces;

import android.view.View;

import via.rider.activities.BaseViaRiderActivity;

public interface AnnouncementDialogListener {
    void onDialogAction(BaseViaRiderActivity activity, String str, String str2, boolean z, View view, String str3);

    void onDismiss();
}
