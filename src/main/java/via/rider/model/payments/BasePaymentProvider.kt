/*
 * Maps the PaymentProvider interface onto a second set of abstract members that concrete providers
 * implement, and most overrides forward their arguments unchanged to the matching member. Three
 * overrides do more than rename. canAddPaymentMethod wraps a possibly null result before it
 * reaches checkCanAddPaymentMethod. getEncryptedCardDetails first asks
 * supportsEncryptedCreditCard. usesNonce is derived from getPaymentIdType. getProviderType comes
 * from getPaymentProviderType, which defaults to GENERIC_WALLET. No state is held, so calls can
 * come in any order.
 */
package via.rider.model.payments

import io.reactivex.Single

import java.util.Optional

import via.rider.activities.PaymentMethodActivity
import via.rider.components.payment.creditcard.CreditCardDetails2
import via.rider.frontend.entity.creditcard.EncryptedCardDetails
import via.rider.frontend.entity.payment.PaymentClientDataResult
import via.rider.frontend.entity.payment.PaymentData
import via.rider.frontend.entity.payment.PaymentMethodType
import via.rider.frontend.entity.payment.PaymentProviderType

abstract class BasePaymentProvider : PaymentProvider {
    override fun canAddPaymentMethod(
        paymentMethodActivity: PaymentMethodActivity?,
        type: PaymentMethodType?,
        result: PaymentClientDataResult?
    ): Single<Boolean> {
        // Optional.ofNullable turns a null result into an empty Optional, so the Single always
        // emits a value. The call then goes through checkCanAddPaymentMethod to the abstract
        // overload taking Single<Optional>, which is where the subclass decides.
        return checkCanAddPaymentMethod(paymentMethodActivity, type, Single.just(Optional.ofNullable(result)))
    }

    // The providers below speak in their own terms; these members carry the PaymentProvider calls to them.

    abstract fun getPaymentStringForPaymentMethod(
        context: PaymentMethodActivity?, paymentMethodType: PaymentMethodType?, creditCardDetails: CreditCardDetails2?,
        request: PaymentClientData?, resultSingle: Single<PaymentClientDataResult>?
    ): Single<String>

    abstract fun verifyPaymentWith3ds(
        context: PaymentMethodActivity?, paymentPayload: String?, analyticsLogger: ThreeDsAnalyticsLogger?,
        resultSingle: Single<PaymentClientDataResult>?, shouldSkip3ds: Boolean
    ): Single<String>

    abstract fun getPaymentData(context: PaymentMethodActivity?, paymentPayload: String?): Single<PaymentData>

    abstract fun canAddPaymentMethod(
        context: PaymentMethodActivity?, paymentMethodType: PaymentMethodType?,
        resultSingle: Single<Optional<PaymentClientDataResult>>?
    ): Single<Boolean>

    /** The provider's type; a provider that names none is the generic wallet. */
    open fun getPaymentProviderType(): PaymentProviderType = PaymentProviderType.GENERIC_WALLET

    abstract fun shouldSkip3ds(resultSingle: Single<PaymentClientDataResult>?): Single<Boolean>

    abstract fun supportsEncryptedCreditCard(paymentMethodType: PaymentMethodType): Boolean

    abstract fun getEncryptedCreditCard(
        context: PaymentMethodActivity?, creditCardDetails: CreditCardDetails2?, resultSingle: Single<PaymentClientDataResult>?
    ): Single<EncryptedCardDetails>

    override fun getPaymentString(
        paymentMethodActivity: PaymentMethodActivity?, paymentMethodType: PaymentMethodType?,
        creditCardDetails: CreditCardDetails2?, paymentClientDataRequest: PaymentClientData?,
        paymentClientDataResultObservable: Single<PaymentClientDataResult>?
    ): Single<String> = getPaymentStringForPaymentMethod(
        paymentMethodActivity, paymentMethodType, creditCardDetails, paymentClientDataRequest, paymentClientDataResultObservable
    )

    /**
     * The nonce is passed on as paymentPayload, and checkRide is passed as the shouldSkip3ds flag.
     */
    override fun verifyWith3ds(
        activity: PaymentMethodActivity?, nonce: String?, three: ThreeDsAnalyticsLogger?,
        paymentClientDataResultObservable: Single<PaymentClientDataResult>?, checkRide: Boolean
    ): Single<String> = verifyPaymentWith3ds(activity, nonce, three, paymentClientDataResultObservable, checkRide)

    /**
     * The payment string produced earlier by getPaymentString is passed on as paymentPayload.
     */
    override fun createPaymentData(activity: PaymentMethodActivity?, paymentString: String?): Single<PaymentData> =
        getPaymentData(activity, paymentString)

    override fun checkCanAddPaymentMethod(
        activity: PaymentMethodActivity?, paymentMethodType: PaymentMethodType?,
        paymentClientDataResultObservable: Single<Optional<PaymentClientDataResult>>?
    ): Single<Boolean> = canAddPaymentMethod(activity, paymentMethodType, paymentClientDataResultObservable)

    /**
     * A provider whose getPaymentIdType returns NONCE for the given type answers true; any other
     * id type gives false.
     */
    override fun usesNonce(paymentMethodType: PaymentMethodType): Boolean =
        getPaymentIdType(paymentMethodType) == PaymentProvider.PaymentIdType.NONCE

    override fun getProviderType(): PaymentProviderType = getPaymentProviderType()

    /**
     * Google Pay availability is answered by the subclass's shouldSkip3ds on the same result
     * Single.
     */
    override fun checkGooglePayAvailable(paymentClientDataObservable: Single<PaymentClientDataResult>?): Single<Boolean> =
        shouldSkip3ds(paymentClientDataObservable)

    /** Providers that cannot encrypt a card for this kind of method fail the Single. */
    override fun getEncryptedCardDetails(
        activity: PaymentMethodActivity?, creditCardDetails: CreditCardDetails2?,
        paymentClientDataObservable: Single<PaymentClientDataResult>?
    ): Single<EncryptedCardDetails> =
        if (supportsEncryptedCreditCard(PaymentMethodType.CREDIT_CARD)) {
            // Only the CREDIT_CARD type is checked, whatever card details are passed in.
            getEncryptedCreditCard(activity, creditCardDetails, paymentClientDataObservable)
        } else {
            Single.error(PaymentMethodNotSupportedException())
        }
}
