package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.person.PersonaInfo
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.frontend.entity.rider.RiderConsentStatus
import via.rider.frontend.entity.rider.WavInfo
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings
import via.rider.frontend.entity.rider.services.SubServiceModel
import via.rider.frontend.entity.purchase.BuyRidesInfo
import via.rider.frontend.entity.purchase.CreditPurchaseOption
import via.rider.frontend.entity.purchase.SubscriptionPurchaseOption
import via.rider.infra.frontend.response.BaseResponse

/**
 * The rider's account: the account itself (profile, balance, email verification), the WAV toggle,
 * the concessions row of the account screen, the rider's answer per consent key, and the
 * sub-services open to them. Every part may be absent; the cached copy's account is replaced
 * after a profile update, its consent after the rider changes it.
 */
class GetAccountResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("rider_account") @param:JsonProperty("rider_account")
    @set:JsonProperty("rider_account")
    var riderAccount: RiderAccount?,
    @get:JsonProperty("wav_info") @param:JsonProperty("wav_info") val wavInfo: WavInfo?,
    @get:JsonProperty("concession_settings") @param:JsonProperty("concession_settings")
    val concessionSettings: GetAccountConcessionsSettings?,
    @get:JsonProperty("rider_consent") @param:JsonProperty("rider_consent")
    @set:JsonProperty("rider_consent")
    var riderConsent: Map<String, RiderConsentStatus>?,
    @get:JsonProperty("active_sub_services") @param:JsonProperty("active_sub_services")
    val activeSubServices: List<SubServiceModel>?
) : BaseResponse(uuid), java.io.Serializable {
    /** The rider's profiles (personas), the chosen one first. */
    @get:JsonProperty("personas")
    @set:JsonProperty("personas")
    var personas: List<PersonaInfo>? = null

    /** The ride-credit packages on sale to this rider. */
    @get:JsonProperty("credit_purchase_options")
    @set:JsonProperty("credit_purchase_options")
    var creditPurchaseOptions: List<CreditPurchaseOption>? = null

    /** The ride passes on sale to this rider. */
    @get:JsonProperty("subscription_purchase_options")
    @set:JsonProperty("subscription_purchase_options")
    var subscriptionPurchaseOptions: List<SubscriptionPurchaseOption>? = null

    /** The texts of the ride-credit screen's auto refill. */
    @get:JsonProperty("buy_rides_info")
    @set:JsonProperty("buy_rides_info")
    var buyRidesInfo: BuyRidesInfo? = null
}
