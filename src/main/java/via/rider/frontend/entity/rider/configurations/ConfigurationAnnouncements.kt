/*
 * Wraps the account-deletion announcement read from the delete_account_announcement JSON field.
 */
package via.rider.frontend.entity.rider.configurations

import com.fasterxml.jackson.annotation.JsonProperty

import via.rider.infra.entity.announcement.Announcement

data class ConfigurationAnnouncements(
    @JsonProperty("delete_account_announcement") val deleteAccountAnnouncement: Announcement?
)
