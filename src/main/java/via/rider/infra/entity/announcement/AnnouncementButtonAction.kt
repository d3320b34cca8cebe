/*
 * The actions an announcement button can carry; Jackson maps the button's "action" value to a
 * constant by its name.
 */
package via.rider.infra.entity.announcement

/**
 * What a button of a server announcement does when clicked.
 */
enum class AnnouncementButtonAction {
    OK,
    DISMISS,
    OPEN_SUBSCRIPTION_FORM,
    RESEND_EMAIL,
    OPEN_PROMO,
    OPEN_MAIL,
    OPEN_BILLING,
    OPEN_PURCHASE_CREDIT,
    CANCEL_PRESCHEDULED_RIDE
}
