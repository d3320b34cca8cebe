package via.rider.frontend.entity.payment

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Payment configuration for the application.
 *
 * @property stage Stage.
 * @property env Environment.
 * @property extraDetails Map of extra detail keys to their string values.
 *
 * @constructor Creates a new instance of class [PaymentConfig].
 */
class PaymentConfig @JsonCreator constructor(
    @JsonProperty("stage") @get:JsonProperty("stage") val stage: String?,
    /**
     * Environment.
     */
    @JsonProperty("env") @get:JsonProperty("env") val env: String?,
    /**
     * Map of extra detail keys to their string values.
     */
    @JsonProperty("extra_params") @get:JsonProperty("extra_params") val extraDetails: Map<String, String>?
)
