/*
 * Groups a labelled legal section and its icon with the ContactSupportLegalItemLink entries parsed
 * from the links array.
 */
package via.rider.frontend.entity.support.account

import com.fasterxml.jackson.annotation.JsonProperty

data class ContactSupportLegalItems(
        @JsonProperty("label") val label: String?,
        @JsonProperty("icon_url") val iconUrl: String?,
        @JsonProperty("links") var links: List<ContactSupportLegalItemLink>?
    ) {
    /**
     * Prints links through each element's own toString, so the nested links appear inline.
     */
    override fun toString(): String {
        return "ContactSupportLegalItems(" +
                "label=$label, " +
                "iconUrl=$iconUrl, " +
                "links=$links)"
    }
}
