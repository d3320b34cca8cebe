/*
 * Shows the configured delete-account announcement if one exists and wires its buttons to the
 * activity-scoped DeleteAccountViewModel; when no announcement is configured, nothing happens.
 */
package via.rider.features.delete_account.usecase

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import via.rider.activities.BaseViaRiderActivity
import via.rider.features.common.viewmodel.LoadingViewModel
import via.rider.features.delete_account.viewmodel.DeleteAccountViewModel
import via.rider.repository.RiderConfigurationRepository
import via.rider.util.AnnouncementUtils

class DeleteAccountUseCase {
    fun showDeleteAccountAnnouncement(
        context: Context,
        progressViewModel: LoadingViewModel
    ) {
        val deleteAccountAnnouncement = RiderConfigurationRepository.getInstance(context)
            .getRiderConfigurationAnnouncements()?.deleteAccountAnnouncement
        if (deleteAccountAnnouncement != null) {
            // The context must be a FragmentActivity here and a BaseViaRiderActivity below, or the
            // casts throw. ViewModelProvider returns the activity's existing view model if one was
            // already created.
            val deleteAccountViewModel =
                ViewModelProvider(context as FragmentActivity)[DeleteAccountViewModel::class.java]
            // The view model is reset before the listener is created and the dialog is shown.
            deleteAccountViewModel.reset()
            AnnouncementUtils.showAnnouncement(
                context as BaseViaRiderActivity, deleteAccountAnnouncement,
                deleteAccountViewModel.createListener(
                    context,
                    progressViewModel,
                    deleteAccountAnnouncement
                ),
                null,
                null
            )
            // The announcement is marked as shown only after showAnnouncement returns, and the
            // same announcement object is used.
            deleteAccountViewModel.markAsShown(deleteAccountAnnouncement)
        }

    }
}
