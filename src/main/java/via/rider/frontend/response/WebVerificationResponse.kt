package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.infra.frontend.response.BaseResponse
import java.io.Serializable

/**
 * Where a web verification (adding a payment method, a 3DS check, buying tickets) happens: the page
 * to open, the address that means success, the screen title, the domains whose scripts may run and
 * the kind of web view.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class WebVerificationResponse @JsonCreator constructor(
    @JsonProperty("uuid") val uuid: String?,
    @get:JsonProperty("url") @param:JsonProperty("url") val url: String?,
    @get:JsonProperty("success_redirect_url") @param:JsonProperty("success_redirect_url") val successRedirectUrl: String?,
    @get:JsonProperty("title") @param:JsonProperty("title") val title: String?,
    @get:JsonProperty("javascript_allowed_domains") @param:JsonProperty("javascript_allowed_domains")
    val javaScriptAllowedDomains: List<String>?,
    @get:JsonProperty("web_view_type") @param:JsonProperty("web_view_type") val webViewType: String?
) : BaseResponse(uuid), Serializable
