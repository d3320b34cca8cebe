/*
 * Builds the billing-screen events on an abstract base that adds seven shared parameters in its
 * init. Each subclass supplies the event name, and the card-added and add-result events add their
 * own parameters too. The base init runs before the subclass initialisers and init blocks, so the
 * shared parameters come first. Nullable strings become "" through toParamValue, and booleans are
 * sent as "true" or "false". The add-result event has a sign-up constructor that fills the shared
 * list fields with defaults and adds has_nonce last.
 */
package via.rider.analytics.logs.billing

import via.rider.analytics.BaseAnalyticsLog
import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.frontend.entity.payment.PaymentMethodInfo

/**
 * The parameters every billing-screen log carries: the screen, the methods offered (and whether
 * they had loaded), the one selected, where the screen was opened from and the billing zip.
 */
abstract class BillingScreenLog(
    screen: String?,
    paymentMethods: List<PaymentMethodInfo>?,
    selected: PaymentMethodInfo?,
    paymentMethodsLoaded: Boolean,
    accessFromScreen: AccessFromScreenEnum?,
    hasZip: Boolean,
    billingZip: String?
) : BaseAnalyticsLog() {
    /**
     * Runs before any subclass property or init block.
     */
    init {
        addParameter("screen", screen.toParamValue())
        // Each method gives its type's value, or "" when it has no type, joined by commas. Types
        // "a" and none give "a,". A null list or an empty list gives "".
        addParameter("payment_methods", paymentMethods?.joinToString(",") { it.paymentMethodType?.value ?: "" } ?: "")
        // A null selection and a selection with no type both give "".
        addParameter("selected_payment_method", selected?.paymentMethodType?.value.toParamValue())
        // Sent next to payment_methods, so an empty list can be read together with whether loading
        // had finished.
        addParameter("payment_methods_loaded", paymentMethodsLoaded.toString())
        // A null enum gives "", otherwise its value string, for example "billing".
        addParameter("access_from_screen", accessFromScreen?.value.toParamValue())
        addParameter("has_zip", hasZip.toString())
        addParameter("billing_zip", billingZip.toParamValue())
    }
}

/** The rider picked a payment method to add. */
class BillingPaymentMethodSelectLog(
    screen: String?,
    paymentMethods: List<PaymentMethodInfo>?,
    selected: PaymentMethodInfo?,
    paymentMethodsLoaded: Boolean,
    accessFromScreen: AccessFromScreenEnum?,
    hasZip: Boolean,
    billingZip: String?
) : BillingScreenLog(screen, paymentMethods, selected, paymentMethodsLoaded, accessFromScreen, hasZip, billingZip) {
    /**
     * Differs from the base only in its event name.
     */
    override val name = "billing_payment_method_select"
}

/** The card form was checked before saving. */
class BillingCardValidationLog(
    screen: String?,
    paymentMethods: List<PaymentMethodInfo>?,
    selected: PaymentMethodInfo?,
    paymentMethodsLoaded: Boolean,
    accessFromScreen: AccessFromScreenEnum?,
    hasZip: Boolean,
    billingZip: String?
) : BillingScreenLog(screen, paymentMethods, selected, paymentMethodsLoaded, accessFromScreen, hasZip, billingZip) {
    /**
     * Differs from the base only in its event name.
     */
    override val name = "billing_card_validation"
}

/** A payment method was added: its kind, the card's last digits or the voucher code. */
class BillingCardAddedLog(
    isPayPal: Boolean,
    isCommuterBenefit: Boolean,
    detailType: String?,
    detailSource: String?,
    detailMessage: String?,
    detailCode: String?,
    lastFourDigits: String?,
    voucherCode: String?,
    screen: String?,
    paymentMethods: List<PaymentMethodInfo>?,
    selected: PaymentMethodInfo?,
    paymentMethodsLoaded: Boolean,
    accessFromScreen: AccessFromScreenEnum?,
    isSignUp: Boolean,
    hasZip: Boolean,
    billingZip: String?
) : BillingScreenLog(screen, paymentMethods, selected, paymentMethodsLoaded, accessFromScreen, hasZip, billingZip) {
    /**
     * This name is set after the base init has run and before the init below.
     */
    override val name = "billing_card_added"

    /**
     * These nine follow the shared seven. detail_code appears here but not on the add-result
     * event.
     */
    init {
        addParameter("is_paypal", isPayPal.toString())
        addParameter("is_commuter_benefit", isCommuterBenefit.toString())
        addParameter("detail_type", detailType.toParamValue())
        addParameter("detail_source", detailSource.toParamValue())
        addParameter("detail_message", detailMessage.toParamValue())
        addParameter("detail_code", detailCode.toParamValue())
        addParameter("last_four_digits", lastFourDigits.toParamValue())
        addParameter("voucher_code", voucherCode.toParamValue())
        addParameter("is_sign_up", isSignUp.toString())
    }
}

/** The result (success or the error) of adding a payment method. */
class BillingAddCardResultLog(
    isPayPal: Boolean,
    isCommuterBenefit: Boolean,
    status: String?,
    detailType: String?,
    detailSource: String?,
    detailMessage: String?,
    lastFourDigits: String?,
    voucherCode: String?,
    screen: String?,
    paymentMethods: List<PaymentMethodInfo>?,
    selected: PaymentMethodInfo?,
    paymentMethodsLoaded: Boolean,
    accessFromScreen: AccessFromScreenEnum?,
    isSignUp: Boolean,
    hasZip: Boolean,
    billingZip: String?
) : BillingScreenLog(screen, paymentMethods, selected, paymentMethodsLoaded, accessFromScreen, hasZip, billingZip) {
    /**
     * This name is shared by both constructors.
     */
    override val name = "billing_add_card_result"

    /** The sign-up form's result, which knows no offered methods: [nonce] is what the provider returned. */
    constructor(
        isPayPal: Boolean,
        isCommuterBenefit: Boolean,
        status: String?,
        detailType: String?,
        detailSource: String?,
        detailMessage: String?,
        lastFourDigits: String?,
        screen: String?,
        accessFromScreen: AccessFromScreenEnum?,
        nonce: String?,
        isSignUp: Boolean,
        hasZip: Boolean,
        billingZip: String?
    ) : this(isPayPal, isCommuterBenefit, status, detailType, detailSource, detailMessage, lastFourDigits, "",
        screen, null, null, false, accessFromScreen, isSignUp, hasZip, billingZip) {
        // Runs after every init block of the primary constructor, so has_nonce is added last, and
        // a null or "" nonce gives "false". The delegation passes "" for the voucher code, null
        // for the methods and the selection, and false for loaded. Those are sent as "", "", ""
        // and "false".
        addParameter("has_nonce", (!nonce.isNullOrEmpty()).toString())
    }

    /**
     * Matches the card-added parameters except that status takes the place of detail_code.
     */
    init {
        addParameter("is_paypal", isPayPal.toString())
        addParameter("is_commuter_benefit", isCommuterBenefit.toString())
        addParameter("status", status.toParamValue())
        addParameter("detail_type", detailType.toParamValue())
        addParameter("detail_source", detailSource.toParamValue())
        addParameter("detail_message", detailMessage.toParamValue())
        addParameter("last_four_digits", lastFourDigits.toParamValue())
        addParameter("voucher_code", voucherCode.toParamValue())
        addParameter("is_sign_up", isSignUp.toString())
    }
}
