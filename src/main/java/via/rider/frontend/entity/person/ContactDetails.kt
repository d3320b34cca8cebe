/*
 * Carries the rider's contact data both ways in JSON: the constructor reads the server's keys, and
 * the annotated getters write the same keys back. The mailing-list choice is a var, so it can be
 * changed before the object is sent. The feature-enabled flag is not a constructor parameter and
 * is filled in after construction. Both it and the suspicious-email override are left out of the
 * output while null.
 */
package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * How to reach the rider: email, phone (plain and as [PhoneDetails]), whether they take the mailing
 * list, and whether they confirmed an email the server called suspicious. The server also says
 * whether the mailing-list choice is offered at all.
 */
class ContactDetails @JsonCreator constructor(
    @get:JsonProperty("email") @param:JsonProperty("email") val email: String?,
    @get:JsonProperty("phone") @param:JsonProperty("phone") val phone: String?,
    @get:JsonProperty("phone_details") @param:JsonProperty("phone_details") val phoneDetails: PhoneDetails?,
    @get:JsonProperty("subscribed_to_mailing_list") @param:JsonProperty("subscribed_to_mailing_list")
    @set:JsonProperty("subscribed_to_mailing_list")
    var isSubscribedToMailingList: Boolean?,
    @get:JsonProperty("override_suspicious_email") @param:JsonProperty("override_suspicious_email")
    @get:JsonInclude(JsonInclude.Include.NON_NULL)
    val overrideSuspiciousEmail: Boolean?
) : Serializable {
    /**
     * Stays null unless the server sends the key. Jackson fills it through the annotated setter
     * after the constructor has run.
     */
    @get:JsonProperty("mailing_list_subscription_feature_enabled")
    @set:JsonProperty("mailing_list_subscription_feature_enabled")
    @get:JsonInclude(JsonInclude.Include.NON_NULL)
    var isMailingListSubscriptionFeatureEnabled: Boolean? = null

    /** Java callers set the flag with a plain boolean. */
    fun setSubscribedToMailingList(subscribed: Boolean) {
        // Boxes the primitive into the nullable property, so this method can never set the choice
        // back to null.
        isSubscribedToMailingList = subscribed
    }
}
