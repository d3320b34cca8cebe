/*
 * Holds one link in a contact-support legal section, bound from JSON by Jackson. Snake_case keys
 * such as icon_url, webview_state and is_fullscreen map to camelCase properties. Every field is
 * nullable, so any of them may be absent.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.entity.payment.PaymentConfig

data class ContactSupportLegalItemLink (
        @JsonProperty("id") val id: String?,
        @JsonProperty("label") val label: String?,
        @JsonProperty("url") val url: String?,
        @JsonProperty("icon_url") val iconUrl: String?,
        @JsonProperty("type") val type: LegalLinkType?,
        @JsonProperty("webview_state") val webViewState: PaymentConfig?,
        @JsonProperty("is_fullscreen") val isFullScreen: Boolean?
    ) {

    /**
     * Lists all seven properties by their Kotlin names. webViewState is rendered through
     * PaymentConfig's own toString.
     */
    override fun toString(): String {
        return "ContactSupportLegalItemLinks(" +
                "id=$id, " +
                "label=$label, " +
                "url=$url, " +
                "iconUrl=$iconUrl, " +
                "type=$type, " +
                "webViewState=$webViewState, " +
                "isFullScreen=$isFullScreen)"
    }
}
