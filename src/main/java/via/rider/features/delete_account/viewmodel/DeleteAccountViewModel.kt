/*
 * Holds the state behind the delete-account entry. Its visibility comes from the announcements in
 * the rider configuration, this view model remembers which announcements were shown, and a
 * deleting flag guards the request. The screen must set deleteAccountRepository before any
 * confirmation, since deleteAccount does nothing without it. On success the rider is logged out
 * and on failure the server's message is shown; both paths clear the flag and hide the progress
 * view.
 */
package via.rider.features.delete_account.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel

import via.rider.activities.BaseViaRiderActivity
import via.rider.dialog.DefaultAnnouncementDialog
import via.rider.features.common.repository.RiderConfigurationRepository2
import via.rider.features.common.viewmodel.LoadingViewModel
import via.rider.features.delete_account.repository.DeleteAccountRepository
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.error.APIError
import via.rider.model.LogoutHelper
import via.rider.repository.RiderConfigurationRepository
import via.rider.util.DialogUtils

/**
 * Drives the profile's delete-account entry: it is shown when the rider configuration holds a delete-account
 * announcement; confirming that announcement deletes the account on the server and logs the rider out.
 */
class DeleteAccountViewModel : ViewModel() {

    var deleteAccountRepository: DeleteAccountRepository? = null
    var configurationRepository: RiderConfigurationRepository2? = null

    /** The announcements already shown while this screen lives. */
    private val shownAnnouncements = mutableSetOf<Announcement>()

    /** Whether a delete request is on its way, so a second confirmation does not send another. */
    private var deleting = false

    /**
     * Reads the stored rider configuration; when the announcements are null, the entry counts as
     * hidden.
     */
    fun isVisible(context: Context): Boolean =
        RiderConfigurationRepository.getInstance(context).getRiderConfigurationAnnouncements()
            ?.deleteAccountAnnouncement != null

    /**
     * Clears the in-flight flag so that a later confirmation can send again.
     */
    fun reset() {
        deleting = false
    }

    fun markAsShown(announcement: Announcement) {
        shownAnnouncements.add(announcement)
    }

    /**
     * Relies on Announcement's equality, and the set lasts only as long as this view model.
     */
    fun wasShown(announcement: Announcement): Boolean = shownAnnouncements.contains(announcement)

    fun createListener(
        context: Context,
        progressViewModel: LoadingViewModel,
        announcement: Announcement
    ): DefaultAnnouncementDialog.AnnouncementActionListener =
        object : DefaultAnnouncementDialog.AnnouncementActionListener {
            override fun onPositiveClick() {
                deleteAccount(context, progressViewModel)
            }

            // Declining sends nothing and leaves the flag as it is.
            override fun onNegativeClick() {}
        }

    private fun deleteAccount(context: Context, progressViewModel: LoadingViewModel) {
        val repository = deleteAccountRepository ?: return
        if (deleting) return
        deleting = true
        progressViewModel.show()
        // Both callbacks clear the flag and hide the progress view. Logout and the error message
        // happen only when the context is a BaseViaRiderActivity, and are skipped otherwise.
        repository.deleteAccount({
            deleting = false
            progressViewModel.hide()
            (context as? BaseViaRiderActivity)?.let { LogoutHelper.logout(it) }
        }, { error: APIError ->
            deleting = false
            progressViewModel.hide()
            (context as? BaseViaRiderActivity)?.let { DialogUtils.showMessage(it, error.message ?: "") }
        })
    }
}
