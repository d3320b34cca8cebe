/*
 * An AnnouncementDialog with no type and no dismiss listener, so the action listener is the only
 * party told of a click, and getType returns null.
 */
package via.rider.dialog;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import via.rider.infra.entity.announcement.Announcement;

/**
 * The announcement shown when booking needs a subscription; its buttons (e.g. open the
 * subscription form) report their action.
 */
public class SubscriptionAnnouncementDialog extends AnnouncementDialog {

    public SubscriptionAnnouncementDialog(@NonNull Activity activity, Announcement announcement,
                                          @Nullable OnActionListener actionListener) {
        super(activity, announcement, null, null, actionListener);
    }
}
