package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.entity.announcement.Announcement
import via.rider.infra.frontend.response.BaseResponse

/**
 * The account was made: the new identity to store, the account, the welcome message, the WAV
 * message (two keys, the newer first) with the WAV partner's web link and app, and an optional
 * announcement asking the rider to verify their email.
 */
class CreateAccountResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("who_am_i") @param:JsonProperty("who_am_i") val whoAmI: WhoAmI?,
    @get:JsonProperty("rider_account") @param:JsonProperty("rider_account") val riderAccount: RiderAccount?,
    @get:JsonProperty("message") @param:JsonProperty("message") val message: String?,
    @get:JsonProperty("message_for_wav") @param:JsonProperty("message_for_wav") val messageForWav: String?,
    @get:JsonProperty("wav_message") @param:JsonProperty("wav_message") val wavMessage: String?,
    @get:JsonProperty("web_link") @param:JsonProperty("web_link") val webLink: String?,
    @get:JsonProperty("app_link") @param:JsonProperty("app_link") val appLink: String?,
    @get:JsonProperty("email_verification_announcement") @param:JsonProperty("email_verification_announcement")
    val emailVerificationAnnouncement: Announcement?
) : BaseResponse(uuid)
