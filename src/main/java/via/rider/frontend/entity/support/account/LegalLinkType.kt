/*
 * Defines a single kind of legal link, MAILTO, and no other.
 */
package via.rider.frontend.entity.support.account

/**
 * Kind of a legal link; MAILTO links open a mail app instead of a web page.
 */
enum class LegalLinkType {
    MAILTO
}
