/*
 * The two channels a contact-support item can use: a call or an email.
 */
package via.rider.frontend.entity.support.account

/**
 * Channel of a contact-support item.
 */
enum class ContactSupportType {
    CALL,
    EMAIL
}
