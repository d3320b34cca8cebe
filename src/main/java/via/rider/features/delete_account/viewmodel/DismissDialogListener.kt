/*
 * Runs the given callback on the positive button; the negative button does nothing.
 */
package via.rider.features.delete_account.viewmodel

import via.rider.dialog.DefaultAnnouncementDialog

class DismissDialogListener(
    private val onDismiss: () -> Unit) : DefaultAnnouncementDialog.AnnouncementActionListener {
    override fun onPositiveClick() {
        onDismiss.invoke()
    }

    override fun onNegativeClick() {}

}
