/*
 * Delete-account variant of the announcement dialog that passes its activity, type, announcement
 * and click listener straight to the base class and only overrides the layout id.
 */
package via.rider.features.delete_account.dialog

import android.app.Activity

import maacom.saptco.R

import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.infra.entity.announcement.Announcement

class DeleteAccountDialog(
    activity: Activity,
    type: DefaultAnnouncementDialog.AnnouncementType?,
    announcement: Announcement,
    clickListener: DefaultAnnouncementDialog.AnnouncementActionListener
) : DefaultAnnouncementDialog(activity, type, announcement, clickListener) {

    override fun getLayoutResId(): Int {
        return R.layout.default_announcement_dialog
    }

}
