package via.rider.frontend.entity.verification

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** The state of the rider's email verification and the title of the warning shown while unverified. */
data class EmailVerificationDetails @JsonCreator constructor(
    @get:JsonProperty("state") @param:JsonProperty("state") val state: VerificationState?,
    @get:JsonProperty("warning_title") @param:JsonProperty("warning_title") val warningTitle: String?
) : Serializable
