/*
 * Maps the delete-account announcement's buttons to view-model calls: positive starts deletion and
 * then records a delete click, while negative only records a keep click, each tagged with the
 * stored announcement.
 */
package via.rider.features.delete_account.viewmodel

import android.content.Context

import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.features.common.viewmodel.LoadingViewModel
import via.rider.features.delete_account.analytics.DeleteAccountPopupClickAction
import via.rider.infra.entity.announcement.Announcement

class DeleteAccountDialogListener(
    private val context: Context,
    private val progressViewModel: LoadingViewModel,
    private val deleteAccountViewModel: DeleteAccountViewModel,
    private val deleteAccountAnnouncement: Announcement
) : DefaultAnnouncementDialog.AnnouncementActionListener {

    override fun onPositiveClick() {
        // Deletion is requested first, with the stored context and loading view model, before the
        // click is tracked.
        deleteAccountViewModel.deleteAccount(context, progressViewModel)
        deleteAccountViewModel.trackPopupAction(
            deleteAccountAnnouncement,
            DeleteAccountPopupClickAction.delete
        )
    }

    override fun onNegativeClick() {
        deleteAccountViewModel.trackPopupAction(
            deleteAccountAnnouncement,
            DeleteAccountPopupClickAction.keep
        )
    }
}
