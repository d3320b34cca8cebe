/*
 * Holds only a nested listener interface, referenced as SupportItemsAdapter.ActionClickListener by
 * the lists that report contact-option and legal-link taps.
 */
package via.rider.adapters.support

import via.rider.frontend.entity.support.account.ContactSupportItemOption
import via.rider.frontend.entity.support.account.ContactSupportLegalItemLink

/**
 * The support lists' shared contract: the contact and legal-link rows report their clicks through
 * [ActionClickListener].
 */
class SupportItemsAdapter {
    interface ActionClickListener {
        fun onContactSupportOptionClick(option: ContactSupportItemOption)

        fun onLegalLinkClick(link: ContactSupportLegalItemLink)
    }
}
