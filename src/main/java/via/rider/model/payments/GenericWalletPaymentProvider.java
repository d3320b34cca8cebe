/*
 * A provider for generic wallets that supports none of the card or nonce operations. Payment
 * strings, 3DS verification, nonce requests and card encryption all return a
 * PaymentMethodNotSupportedException error. It only wraps an existing id as payment data, lets any
 * method type be added, and reports no id type and no 3DS skipping.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;

import java.util.Optional;

import via.rider.activities.PaymentMethodActivity;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.infra.logging.ViaLogger;

public class GenericWalletPaymentProvider extends BasePaymentProvider {

    /**
     * Cached result of getInstance, filled on the first call.
     */
    private static GenericPaymentProvider instance = null;
    private static final ViaLogger logger = ViaLogger.getLogger(GenericPaymentProvider.class);

    /**
     * Lazily creates a GenericPaymentProvider and caches it; every later call returns that same
     * object.
     */
    public static GenericPaymentProvider getInstance() {
        if (instance == null) {
            instance = new GenericPaymentProvider();
        }
        return instance;
    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(
            PaymentMethodActivity context, PaymentMethodType paymentMethodType, CreditCardDetails2 creditCardDetails,
            PaymentClientData request,Single<PaymentClientDataResult> resultSingle) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Fails every call, whatever the server result or skip flag, so no challenge is ever started
     * from here.
     */
    @Override
    public Single<String> verifyPaymentWith3ds(PaymentMethodActivity context, String paymentId, ThreeDsAnalyticsLogger analyticsLogger,
                       Single<PaymentClientDataResult> resultSingle, boolean shouldSkip3ds) {
        logger.error("Generic Wallet Provider connect should NOT ask for 3ds verification");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Passes the id through unchanged, with null for the other two fields.
     */
    @Override
    public Single<PaymentData> getPaymentData(PaymentMethodActivity context, String paymentId) {
        return Single.just(new PaymentData(
                paymentId,
                null,
                null
        ));
    }

    /**
     * Returns true for every method type without consulting the profile, unlike the once-only
     * checks of the other providers.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(PaymentMethodActivity context, PaymentMethodType paymentMethodType, Single<Optional<PaymentClientDataResult>> resultSingle) {
        logger.debug("canAddPaymentMethod start");
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
        return Single.just(Boolean.TRUE);
    }

    @Override
    public PaymentProvider.PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        return PaymentIdType.NONE;
    }

    @Override
    public Single<String> requestPaymentNonce(
            PaymentMethodActivity context,
            PaymentRequest paymentRequest,
            PaymentMethodType paymentMethodType,
            Single<PaymentClientDataResult> resultSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public Single<Boolean> shouldSkip3ds(Single<PaymentClientDataResult> resultSingle) {
        return Single.just(Boolean.FALSE);
    }

    /**
     * Refuses encryption with an error Single, which matches supportsEncryptedCreditCard reporting
     * false for every type.
     */
    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(PaymentMethodActivity context, CreditCardDetails2 creditCardDetails, Single<PaymentClientDataResult> resultSingle) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by GENERIC WALLET!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public boolean supportsEncryptedCreditCard(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }
}
