/*
 * Adapts the Adyen checkout flow to the app's payment provider contract, through one shared
 * instance created lazily. Most public methods wait on a Single of the server's
 * PaymentClientDataResult and chain onto it. For PayPal and 3DS verification, a JSON payment
 * action is taken from that result and handed to ThreeDsChallenger. For card entry, the details
 * become an Adyen Card that is encrypted with the server's client encryption key. SEPA requests
 * are serialized to JSON locally without waiting for the server result, and policy methods decide
 * which method types may be added and what kind of identifier each one yields.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Optional;

import via.rider.account.model.CardExpiryDate;
import via.rider.activities.PaymentMethodActivity;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.fragments.ThreeDsChallenger;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.LogUtils;

public class AdyenPaymentProvider extends BasePaymentProvider {

    /**
     * Shared instance, set on the first getInstance call and reused after that.
     */
    private static AdyenPaymentProvider instance = null;
    private static final ViaLogger logger = ViaLogger.getLogger(AdyenPaymentProvider.class);

    /**
     * Turns the string month and year of a CardExpiryDate into the integers the Adyen Card builder
     * expects; for example month "07" and year "27" become 7 and 2027. Integer.parseInt throws
     * NumberFormatException on non-digit text, and that exception becomes the error of the Single
     * running the conversion.
     */
    private static class ExpiryDate {
        int month, year;

        ExpiryDate(CardExpiryDate expiryDate) {
            month = Integer.parseInt(expiryDate.getMonth());
            // the expiry year is stored as two digits
            year = 2000 + Integer.parseInt(expiryDate.getYear());
        }
    }

    /**
     * Runs once the server result has arrived. The amount and client token are set on the
     * analytics logger, and the start is logged before any decision, so skipped verifications are
     * also recorded. Skipping returns the server nonce directly; otherwise a present payment
     * action starts a challenge, and an absent one yields a PaymentMethodNotSupportedException
     * error.
     */
    private SingleSource verifyWith3ds(
            ThreeDsAnalyticsLogger analyticsLogger,
            boolean shouldSkip3ds,
            PaymentMethodActivity context,
            PaymentClientDataResult paymentClientDataResult) throws Exception {

        final String paymentClientDataResultPaymentAction = extractPaymentAction(paymentClientDataResult);

        analyticsLogger.setAmount(paymentClientDataResult.getAmount());
        analyticsLogger.setClientToken(paymentClientDataResult.getClientToken());
        analyticsLogger.logVerificationStarted();

        // The amount is parsed before the flag is read, so "0" or "0.00" skips and "12.50"
        // proceeds. An unparsable amount fails the Single even when the caller asked to skip.
        if (!isPositiveAmount(paymentClientDataResult.getAmount()) || shouldSkip3ds) {
            logger.info("verifyWith3ds: amount is " + paymentClientDataResult.getAmount() + " skipping 3ds verification");
            return Single.just(paymentClientDataResult.getNonce());
        }

        // The challenge Single is returned as is, so its value or error becomes the outcome of the
        // verification.
        if (!TextUtils.isEmpty(paymentClientDataResultPaymentAction)) {
            analyticsLogger.setHasPaymentAction(true);
            analyticsLogger.logChallengeStarted();
            return ThreeDsChallenger.startChallenge(
                    context,
                    paymentClientDataResultPaymentAction
            );
        } else {
            analyticsLogger.setHasPaymentAction(false);
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * Jackson writes the whole request as one JSON string; a serialization failure is delivered as
     * the Single's error instead of being thrown to the caller.
     */
    private Single<String> serializeSepaRequest(PaymentClientData request) {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        try {
            String parsed = mapper.writeValueAsString(request);
            return Single.just(parsed);
        } catch (JsonProcessingException e) {
            return Single.error(e);
        }
    }

    public static AdyenPaymentProvider getInstance() {
        if (instance == null) {
            instance = new AdyenPaymentProvider();
        }
        return instance;
    }

    /**
     * Double.parseDouble throws for null or non-numeric text, so callers get an exception rather
     * than false.
     */
    private boolean isPositiveAmount(String amount) {
        return Double.parseDouble(amount) > 0;
    }

    /**
     * PayPal path: waits for the server result and starts a challenge from its payment action,
     * without the amount check or analytics logging of verifyWith3ds.
     */
    private Single<String> verifyPayPal(PaymentMethodActivity context, Single<PaymentClientDataResult> resultSingle) {
        return resultSingle
                .flatMap(paymentClientDataResult -> start3ds(context, paymentClientDataResult));
    }

    private SingleSource start3ds(PaymentMethodActivity context, PaymentClientDataResult paymentClientDataResult) throws Exception {
        final String paymentClientDataResultPaymentAction = extractPaymentAction(paymentClientDataResult);

        if (!TextUtils.isEmpty(paymentClientDataResultPaymentAction)) {
            return ThreeDsChallenger.startChallenge(
                    context,
                    paymentClientDataResultPaymentAction
            );
        } else {
            return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * Returns the payment action as JSON text, or null both when it is absent and when it is an
     * explicit JSON null. Callers test the result with TextUtils.isEmpty, which treats null and an
     * empty string alike.
     */
    private String extractPaymentAction(PaymentClientDataResult paymentClientDataResult) {
        final JsonNode paymentAction =
                ObjectUtils.resolveOrNull(paymentClientDataResult::getPaymentAction);

        if (paymentAction == null || paymentAction instanceof NullNode) {
            return null;
        }

        return paymentAction.toString();
    }

    /**
     * A new Adyen client-side encryptor is made on each call and encrypts the number, expiry and
     * security code under the given key.
     */
    private EncryptedCard encryptCard(String encryptionKey, CreditCardDetails2 creditCardDetails) {
        CardEncryptorImpl cardEncryptor = new CardEncryptorImpl();

        return cardEncryptor.encryptFields(toAdyenCard(creditCardDetails), encryptionKey);
    }

    /**
     * Builds the plain Adyen card from the raw card number, the expiry parsed through ExpiryDate
     * and the string form of the CVV.
     */
    private Card toAdyenCard(CreditCardDetails2 cardDetails) {
        logger.debug("convertViaCreditCardToAdyenCard, expiry date is " + cardDetails.getExpiryDate());
        ExpiryDate expiryDate = new ExpiryDate(cardDetails.getExpiryDate());

        return new Card.Builder()
                .setNumber(cardDetails.getCardNumber().getRawNumber())
                .setExpiryDate(expiryDate.month, expiryDate.year)
                .setSecurityCode(cardDetails.getCvv().toString())
                .build();
    }

    /**
     * Copies the four encrypted fields into the app's EncryptedCardDetails in the order number,
     * security code, month, year.
     */
    private EncryptedCardDetails toEncryptedCardDetails(EncryptedCard encryptedCard) {
        return new EncryptedCardDetails(
                encryptedCard.getEncryptedNumber(),
                encryptedCard.getEncryptedSecurityCode(),
                encryptedCard.getEncryptedExpiryMonth(),
                encryptedCard.getEncryptedExpiryYear()
        );
    }

    /**
     * The encryption key comes from the server result, so encryption can only happen after that
     * result has arrived.
     */
    private EncryptedCard encryptCardFor(CreditCardDetails2 creditCardDetails, PaymentClientDataResult paymentClientDataResult) throws Exception {
        return encryptCard(paymentClientDataResult.getClientEncryptionKey(), creditCardDetails);
    }

    /**
     * Only PayPal and SEPA produce a payment string. PayPal waits on the server result to run a
     * challenge, while SEPA serializes the request without subscribing to that result. Every other
     * type gets a PaymentMethodNotSupportedException error.
     */
    @Override
    public Single<String> getPaymentStringForPaymentMethod(
            PaymentMethodActivity context,
            PaymentMethodType paymentMethodType,
            CreditCardDetails2 creditCardDetails,
            PaymentClientData request,
            Single<PaymentClientDataResult> resultSingle) {
        if (PaymentMethodType.PAYPAL.equals(paymentMethodType))
            return verifyPayPal(context, resultSingle);

        else if (PaymentMethodType.SEPA.equals(paymentMethodType)) {
            return serializeSepaRequest(request);
        }

        logger.debug("getPaymentStringForPaymentMethod, adyen does not support PM as string any more, throwing exception");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * Defers to verifyWith3ds once the server result is available, so analytics and the skip rules
     * apply to every verification.
     */
    @Override
    public Single<String> verifyPaymentWith3ds(PaymentMethodActivity context, String paymentPayload, ThreeDsAnalyticsLogger analyticsLogger,
                       Single<PaymentClientDataResult> resultSingle, boolean shouldSkip3ds) {
        return resultSingle
                .flatMap(paymentClientDataResult -> verifyWith3ds(analyticsLogger, shouldSkip3ds, context, paymentClientDataResult));
    }

    /**
     * Wraps the payload with null as the second field and a fixed string as the third, with no
     * network call.
     */
    @Override
    public Single<PaymentData> getPaymentData(PaymentMethodActivity context, String paymentPayload) {
        return Single.just(new PaymentData(
                paymentPayload,
                null,
                "example.rider.adyen://"
        ));
    }

    /**
     * CASH, VOUCHER, NRCC, OPAL_PAY and SEPA may be added only while the profile holds no method
     * of that type. CREDIT_CARD and PAYPAL may always be added, and any other type is refused.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(PaymentMethodActivity context, PaymentMethodType paymentMethodType, Single<Optional<PaymentClientDataResult>> resultSingle) {
        logger.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case CASH:
            case VOUCHER:
            case NRCC:
            case OPAL_PAY:
            case SEPA:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
                return Single.just(Boolean.valueOf(!ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
            case CREDIT_CARD:
            case PAYPAL:
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(Boolean.TRUE);
            default:
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(Boolean.FALSE);
        }
    }

    /**
     * Cards are identified as CREDIT_CARD, PayPal and SEPA by NONCE, and any other type by NONE.
     */
    @Override
    public PaymentProvider.PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        switch (paymentMethodType) {
            case CREDIT_CARD:
                logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD");
                return PaymentProvider.PaymentIdType.CREDIT_CARD;
            case PAYPAL:
                logger.debug("getPaymentIdType paymentMethodType is PAYPAL");
                return PaymentProvider.PaymentIdType.NONCE;
            case SEPA:
                return PaymentProvider.PaymentIdType.NONCE;
            default:
                logger.debug("getPaymentIdType paymentMethodType is = " + paymentMethodType);
                return PaymentProvider.PaymentIdType.NONE;
        }
    }

    @Override
    public Single<String> requestPaymentNonce(
            PaymentMethodActivity context,
            PaymentRequest paymentRequest,
            PaymentMethodType paymentMethodType,
            Single<PaymentClientDataResult> resultSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Adyen!!");
        return null;
    }

    @Override
    public PaymentProviderType getPaymentProviderType() {
        return PaymentProviderType.ADYEN;
    }

    /**
     * The skip decision is read from the server result, not from local state.
     */
    @Override
    public Single<Boolean> shouldSkip3ds(Single<PaymentClientDataResult> resultSingle) {
        return resultSingle
                .flatMap(resultData -> Single.just(resultData.shouldSkip3ds()));
    }

    /**
     * Only credit cards are encrypted on the client by this provider.
     */
    @Override
    public boolean supportsEncryptedCreditCard(@NonNull PaymentMethodType paymentMethodType) {
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType);
    }

    /**
     * Encryption runs after the server result arrives, then the Adyen result is converted, and
     * each stage logs its outcome through doOnEvent. If encryption fails, the conversion is
     * skipped, but the second doOnEvent still runs and logs the same error.
     */
    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(PaymentMethodActivity context, CreditCardDetails2 creditCardDetails, Single<PaymentClientDataResult> resultSingle) {
        return
                resultSingle
                        .map(paymentClientDataResult -> encryptCardFor(creditCardDetails, paymentClientDataResult))
                        .doOnEvent((encryptedCard, throwable) -> LogUtils.logResult(logger, "getEncryptedCreditCard::getEncryptedCard", "encryptedCard", encryptedCard, throwable))
                        .map(encryptedCard -> toEncryptedCardDetails(encryptedCard))
                        .doOnEvent((encryptedCardDetails, throwable) -> LogUtils.logResult(logger, "getEncryptedCreditCard::convertAdyenEncryptedCardToVia", "encryptedCardDetails", encryptedCardDetails, throwable));
    }
}
