/*
 * Sources a delete-account click can come from; profile is the only one.
 */
package via.rider.features.delete_account.analytics

enum class DeleteAccountClickSource {
    profile
}
