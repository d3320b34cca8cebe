/*
 * Popup button actions that are passed to trackPopupAction for delete-account tracking.
 */
package via.rider.features.delete_account.analytics

enum class DeleteAccountPopupClickAction {
    keep,
    delete,
    ok
}
