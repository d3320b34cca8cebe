/*
 * A provider for Opal Connect wallets that supports only adding a wallet. Every payment string,
 * nonce, 3DS and encryption operation returns a PaymentMethodNotSupportedException error. Payment
 * data passes the payload through unchanged, and the provider reports no id type and never skips
 * 3DS.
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
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;

public class OpalConnectPaymentProvider extends BasePaymentProvider {

    /**
     * Shared instance, set on the first getInstance call.
     */
    private static OpalConnectPaymentProvider instance = null;
    /**
     * Per-instance logger rather than static, so each OpalConnectPaymentProvider object gets its
     * own at construction.
     */
    private ViaLogger logger = ViaLogger.getLogger(OpalConnectPaymentProvider.class);

    /**
     * Lazily creates the shared instance on first call and returns it after that.
     */
    public static OpalConnectPaymentProvider getInstance() {
        if (instance == null) {
            instance = new OpalConnectPaymentProvider();
        }
        return instance;
    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(
            PaymentMethodActivity context, PaymentMethodType paymentMethodType, CreditCardDetails2 creditCardDetails,
            PaymentClientData request, Single<PaymentClientDataResult> resultSingle) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentMethodType));
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Fails every call regardless of its arguments, so no challenge is ever started for Opal
     * Connect.
     */
    @Override
    public Single<String> verifyPaymentWith3ds(PaymentMethodActivity context, String paymentPayload, ThreeDsAnalyticsLogger analyticsLogger, Single<PaymentClientDataResult> resultSingle, boolean shouldSkip3ds) {
        logger.error("Opal connect should NOT ask for 3ds verification");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Passes the payload through unchanged, with null for the other two fields.
     */
    @Override
    public Single<PaymentData> getPaymentData(PaymentMethodActivity context, String paymentPayload) {
        return Single.just(new PaymentData(
                paymentPayload,
                null,
                null
        ));
    }

    /**
     * Only WALLET may be added, and only while the profile has none; a profile that already holds
     * a wallet gets false, and any other type gets false regardless of the profile.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(PaymentMethodActivity context, PaymentMethodType paymentMethodType, Single<Optional<PaymentClientDataResult>> resultSingle) {
        logger.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case WALLET:
                boolean canAdd = !ProfileUtils.hasPaymentMethodOfType(paymentMethodType);
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, canAdd));
                return Single.just(Boolean.valueOf(canAdd));
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(Boolean.FALSE);
        }
    }

    /**
     * No payment id of any kind is expected for Opal Connect methods.
     */
    @Override
    public PaymentProvider.PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        return PaymentIdType.NONE;
    }

    @Override
    public Single<String> requestPaymentNonce(PaymentMethodActivity context, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentClientDataResult> resultSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getPaymentProviderType() {
        return PaymentProviderType.OPAL_CONNECT;
    }

    @Override
    public Single<Boolean> shouldSkip3ds(Single<PaymentClientDataResult> resultSingle) {
        return Single.just(Boolean.FALSE);
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(PaymentMethodActivity context, CreditCardDetails2 creditCardDetails, Single<PaymentClientDataResult> resultSingle) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public boolean supportsEncryptedCreditCard(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }
}
