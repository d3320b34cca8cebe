/*
 * Lowercase action values for delete-account result-popup analytics.
 */
package via.rider.features.delete_account.analytics

enum class DeleteAccountPopupResultAction {
    confirm,
    ok,
    got_it,
    try_again
}
