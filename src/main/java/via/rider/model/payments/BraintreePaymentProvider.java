/*
 * Implements PaymentProvider on the Braintree Android SDK, turning card details, PayPal vaulting,
 * Google Pay and local payments into nonce strings and running 3D Secure verification when the
 * amount is above zero. The public methods wrap each flow in an RxJava Single that first waits for
 * a PaymentClientDataResult. The activity's Braintree client is then initialised with that
 * result's client token before the SDK client doing the work is used. SDK callbacks and listeners
 * feed results back through the SingleEmitter given by Single.create. One shared instance is kept,
 * and the PayPal emitter is stored in a field so that processPendingPayPalResult can complete it
 * when the activity later receives a browser-switch result.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.BrowserSwitchResult;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.CardClient;
import com.braintreepayments.api.CardNonce;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayListener;
import com.braintreepayments.api.GooglePayRequest;
import com.braintreepayments.api.LocalPaymentClient;
import com.braintreepayments.api.LocalPaymentListener;
import com.braintreepayments.api.LocalPaymentNonce;
import com.braintreepayments.api.LocalPaymentRequest;
import com.braintreepayments.api.LocalPaymentResult;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PayPalBrowserSwitchResultCallback;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalListener;
import com.braintreepayments.api.PayPalRequest;
import com.braintreepayments.api.PayPalVaultRequest;
import com.braintreepayments.api.PaymentMethodNonce;
import com.braintreepayments.api.ThreeDSecureClient;
import com.braintreepayments.api.ThreeDSecureListener;
import com.braintreepayments.api.ThreeDSecureRequest;
import com.braintreepayments.api.ThreeDSecureResult;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import via.rider.activities.PaymentMethodActivity;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.GooglePayUtils;
import via.rider.util.LogUtils;
import via.rider.util.ProfileUtils;

public class BraintreePaymentProvider implements PaymentProvider {

    /**
     * 5 seconds converted to 5000 ms; the Google Pay readiness check passes it to
     * LogUtils.timeoutOrDefault together with a default of false.
     */
    private static final Long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(5);
    private final ViaLogger logger = ViaLogger.getLogger(BraintreePaymentProvider.class);
    /**
     * Created by getInstance on first use and reused afterwards, so the nonceSubject field below
     * is shared by every caller of that instance.
     */
    private static BraintreePaymentProvider instance;

    /**
     * Emitter of the most recent PayPal vault request, set in requestPayPalVaultNonce;
     * processPendingPayPalResult completes it from the browser-switch callback, so a newer PayPal
     * request replaces one that is still waiting.
     */
    private SingleEmitter<String> nonceSubject;

    /**
     * First-stage 3D Secure callback: a non-null lookup result is handed to
     * continuePerformVerification, whose final outcome arrives through the ThreeDSecureListener
     * set in request3dSecureNonce. A null result fails the Single with the SDK's exception.
     */
    private void onThreeDsNonceResult(ThreeDsAnalyticsLogger analyticsLogger, ThreeDSecureClient cardClient, PaymentMethodActivity paymentMethodActivity, ThreeDSecureRequest threeDSecureRequest, SingleEmitter<String> observableEmitter, ThreeDSecureResult threeDSecureResult, Exception exception) {

        // The liability-shift chain can hit null when the lookup failed; resolveOrElse supplies
        // false as the fallback. The flag is only recorded for analytics and does not choose the
        // branch below.
        final boolean isThreeDsNeeded = ObjectUtils.<Boolean>resolveOrElse(() -> threeDSecureResult.getTokenizedCard().getThreeDSecureInfo().isLiabilityShiftPossible(), false);
        logger.debug(String.format("get3dSecureNonce, threeDsNeeded = %1$s, result  = %2$s", isThreeDsNeeded, threeDSecureResult));
        analyticsLogger.setThreeDsNeeded(isThreeDsNeeded);

        if (threeDSecureResult != null) {
            cardClient.continuePerformVerification(paymentMethodActivity, threeDSecureRequest, threeDSecureResult);
        } else {
            observableEmitter.onError(exception);
        }
    }

    /**
     * Runs inside Single.create, so an exception thrown here, for example by a missing activity
     * client, becomes an error on the Single.
     */
    private void request3dSecureNonce(String nonce, String amountInCents, PaymentMethodActivity paymentMethodActivity, ThreeDsAnalyticsLogger analyticsLogger, SingleEmitter<String> observableEmitter) throws Exception {
        ThreeDSecureRequest threeDSecureRequest = createThreeDSecureRequest(nonce, amountInCents);

        logger.debug("get3dSecureNonce, request billing agreement with Braintree");
        // getCardClient returns the ThreeDSecureClient that applyPaymentMethodType creates for
        // CREDIT_CARD entries through initCardClient.
        ThreeDSecureClient cardClient = paymentMethodActivity.getCardClient();
        cardClient.performVerification(paymentMethodActivity, threeDSecureRequest, (result, exception) -> onThreeDsNonceResult(analyticsLogger, cardClient, paymentMethodActivity, threeDSecureRequest, observableEmitter, result, exception));
        cardClient.setListener(new ThreeDSecureListener() {
            @Override
            public void onThreeDSecureSuccess(@NonNull ThreeDSecureResult threeDSecureResult) {
                // Emits the verified card's nonce string; requireNonNull throws a
                // NullPointerException if the result carries no tokenized card.
                observableEmitter.onSuccess(Objects.requireNonNull(threeDSecureResult.getTokenizedCard()).getString());
            }

            @Override
            public void onThreeDSecureFailure(@NonNull Exception exception) {
                // tryOnError keeps a failure that arrives after the Single has already ended from
                // going to the global RxJava error handler.
                observableEmitter.tryOnError(exception);
            }
        });
    }

    /**
     * Completes the credit-card Single from the tokenize callback. An error takes priority;
     * otherwise the nonce string is emitted. If both arguments are null, nothing is emitted and
     * the Single stays pending.
     */
    private void onCreditCardNonceResult(SingleEmitter<String> subscriber, CardNonce cardNonce, Exception exception) {
        if (exception != null) {
            logger.error("getCreditCardNonce fails", exception);

            subscriber.tryOnError(exception);
        } else if (cardNonce != null) {
            subscriber.onSuccess(cardNonce.getString());
        }

    }

    /**
     * Copies the card form into a Braintree Card. Each getter is dereferenced directly, so a
     * missing number, expiration, CVV or postal code throws, and Single.create reports that as an
     * error.
     */
    private void tokenizeCreditCard(CreditCardDetails2 creditCardDetails, PaymentMethodActivity paymentMethodActivity, String clientToken, SingleEmitter<String> subscriber) throws Exception {

        final Card card = new Card();
        card.setNumber(creditCardDetails.getCardNumber().getValue());
        card.setExpirationMonth(creditCardDetails.getExpiration().getMonth());
        card.setExpirationYear(creditCardDetails.getExpiration().getYear());
        card.setCvv(creditCardDetails.getCvv().toString());
        card.setPostalCode(creditCardDetails.getPostalCode().toString());

        // Must come before the CardClient is built, because that client is created from
        // getBraintreeClient, which should reflect this token.
        setClientToken(paymentMethodActivity, clientToken);

        CardClient tokenizationClient = new CardClient(paymentMethodActivity.getBraintreeClient());

        logger.debug("getCreditCardNonce, tokenize credit card with Braintree");
        tokenizationClient.tokenize(card, (cardNonce, error) -> onCreditCardNonceResult(subscriber, cardNonce, error));
    }

    /**
     * startPayment callback: a non-null result goes to approvePayment, and the final nonce or
     * failure then arrives through the LocalPaymentListener set in requestLocalPayment. A null
     * result fails the Single with the given exception.
     */
    private void onDebitCardApproved(LocalPaymentClient client, PaymentMethodActivity paymentMethodActivity, SingleEmitter<String> observableEmitter, LocalPaymentResult payPalPaymentAuthResult, Exception exception) {
        logger.debug("getDebitCardNonce approvePayment start");
        if (payPalPaymentAuthResult != null) {
            client.approvePayment(paymentMethodActivity, payPalPaymentAuthResult);
        } else {
            observableEmitter.tryOnError(exception);
        }
    }

    private void requestLocalPayment(PaymentClientDataResult paymentClientDataResult, PaymentMethodActivity paymentMethodActivity, SingleEmitter<String> subscriber) throws Exception {
        // Amount, currency and payment type must all be non-empty; otherwise the Single fails with
        // TechnicalIssueException and no Braintree call is made.
        if (!TextUtils.isEmpty(paymentClientDataResult.getAmount()) && !TextUtils.isEmpty(paymentClientDataResult.getCurrencyName()) && !TextUtils.isEmpty(paymentClientDataResult.getPaymentType())) {

            setClientToken(paymentMethodActivity, paymentClientDataResult.getClientToken());

            LocalPaymentClient client = new LocalPaymentClient(paymentMethodActivity, paymentMethodActivity.getBraintreeClient());

            logger.debug("getDebitCardNonce, request payment with Braintree");

            // Specify the payment details
            LocalPaymentRequest request = new LocalPaymentRequest();
            request.setPaymentType(paymentClientDataResult.getPaymentType());
            // The amount arrives in cents and is sent in major units, for example "500" becomes
            // "5" and "1999" becomes "19.99".
            request.setAmount(centsToDollars(paymentClientDataResult.getAmount()));
            request.setCurrencyCode(paymentClientDataResult.getCurrencyName());

            // The listener, not the startPayment callback, delivers the nonce after approvePayment
            // completes.
            client.setListener(new LocalPaymentListener() {
                @Override
                public void onLocalPaymentFailure(@NonNull Exception exception) {
                    subscriber.tryOnError(exception);
                }

                @Override
                public void onLocalPaymentSuccess(@NonNull LocalPaymentNonce localPaymentNonce) {
                    subscriber.onSuccess(localPaymentNonce.getString());
                }
            });
            client.startPayment(request, (payPalPaymentAuthResult, error) -> onDebitCardApproved(client, paymentMethodActivity, subscriber, payPalPaymentAuthResult, error));
        } else {
            subscriber.tryOnError(new TechnicalIssueException());
        }
    }

    private SingleSource<String> getPaypalNonceSingle(PaymentMethodActivity paymentMethodActivity, PaymentClientDataResult paymentClientDataResult) throws Exception {
        return getPaypalNonceFromToken(paymentMethodActivity, paymentClientDataResult.getClientToken());
    }

    private SingleSource<String> getCreditCardNonceSingle(PaymentMethodActivity paymentMethodActivity, CreditCardDetails2 creditCardDetails, PaymentClientDataResult paymentClientDataResult) throws Exception {
        return tokenizeCreditCardSingle(paymentMethodActivity, creditCardDetails, paymentClientDataResult.getClientToken());
    }

    /**
     * Vaults a PayPal account, asking for no shipping address and giving an empty
     * billing-agreement description.
     */
    private void requestPayPalVaultNonce(PaymentMethodActivity paymentMethodActivity, String clientToken, SingleEmitter<String> subscriber) throws Exception {
        final PayPalRequest request = new PayPalVaultRequest();
        request.setShippingAddressRequired(false);
        request.setBillingAgreementDescription("");

        setClientToken(paymentMethodActivity, clientToken);
        // getVenmoClient returns the PayPalClient here; applyPaymentMethodType creates it through
        // initVenmoClient for PAYPAL entries.
        final PayPalClient client = paymentMethodActivity.getVenmoClient();

        // Stored before tokenizePayPalAccount so that a result delivered later through
        // processPendingPayPalResult reaches this same emitter.
        nonceSubject = subscriber;

        client.setListener(new PayPalListener() {
            @Override
            public void onPayPalSuccess(@NonNull PayPalAccountNonce payPalAccountNonce) {
                subscriber.onSuccess(payPalAccountNonce.getString());
            }

            @Override
            public void onPayPalFailure(@NonNull Exception exception) {
                // Failures are wrapped in NonceCreationException with code -1 instead of being
                // passed through as they are.
                subscriber.tryOnError(new NonceCreationException(exception, -1));
            }
        });
        logger.debug("getPaypalNonce, request billing agreement with Braintree");
        client.tokenizePayPalAccount(paymentMethodActivity, request);
    }

    /**
     * Entries without client data are skipped. For the rest, the Braintree client is initialised
     * with the entry's token first, and then the SDK client for its payment type is created.
     */
    private void verifyPaymentMethodToken(PaymentMethodActivity paymentMethodActivity, PaymentMethodAndTokenContainer paymentMethodAndTokenContainer) {
        PaymentMethodInfo paymentMethodInfo = paymentMethodAndTokenContainer.getPaymentMethodInfo();

        PaymentClientDataResult paymentClientDataResult = paymentMethodAndTokenContainer.getPaymentClientDataResult();

        if (paymentClientDataResult != null) {
            setClientToken(paymentMethodActivity, paymentClientDataResult.getClientToken());
            applyPaymentMethodType(paymentMethodActivity, paymentMethodInfo);
        }
    }

    /**
     * Maps the isReadyToPay callback onto the Single: an exception fails it, otherwise the
     * readiness flag is emitted.
     */
    private void onGooglePayAvailabilityResult(SingleEmitter<Boolean> emitter, boolean isReadyToPayWithGoogle, Exception e) {
        logger.debug("isGooglePayAvailable isReadyToPayWithGoogle() = " + isReadyToPayWithGoogle + " , IS_DEBUG = " + false);

        if (e != null) {
            emitter.onError(e);
        } else {
            emitter.onSuccess(isReadyToPayWithGoogle);
        }
    }

    /**
     * An empty Optional means there is no client data to query, so false is emitted without
     * contacting Braintree.
     */
    private void checkGooglePayReadiness(Optional<PaymentClientDataResult> paymentClientDataResultOptional, PaymentMethodActivity paymentMethodActivity, SingleEmitter<Boolean> emitter) throws Exception {
        if (!paymentClientDataResultOptional.isPresent()) {
            emitter.onSuccess(false);
            return;
        }

        setClientToken(paymentMethodActivity, paymentClientDataResultOptional.get().getClientToken());

        // getPayPalClient returns the GooglePayClient; initPayPalClient creates it for GOOGLE_PAY
        // entries.
        GooglePayClient client = paymentMethodActivity.getPayPalClient();
        client.isReadyToPay(paymentMethodActivity, (isReadyToPayWithGoogle, e) -> onGooglePayAvailabilityResult(emitter, isReadyToPayWithGoogle, e));
    }

    private void logGooglePayAvailability(Boolean isAvailable, Throwable throwable) throws Exception {
        LogUtils.logResult(logger, "isGooglePayAvailable", "isGooglePayAvailable", isAvailable, throwable);
    }

    private SingleSource<Boolean> getGooglePayAvailabilitySingle(PaymentMethodActivity paymentMethodActivity, Optional<PaymentClientDataResult> paymentClientDataResultOptional) throws Exception {

        // The readiness Single goes to LogUtils.timeoutOrDefault with default false and
        // TIMEOUT_MILLIS; doOnEvent then logs either the value or the error without changing the
        // outcome.
        return LogUtils.timeoutOrDefault(
                Single.create(emitter -> checkGooglePayReadiness(paymentClientDataResultOptional, paymentMethodActivity, emitter)),
                false,
                TIMEOUT_MILLIS,
                TimeUnit.MILLISECONDS)
                .doOnEvent((isAvailable, throwable) -> logGooglePayAvailability(isAvailable, throwable));
    }

    private SingleSource<String> getDebitCardNonceSingle(PaymentMethodActivity paymentMethodActivity, PaymentClientDataResult paymentClientDataResult) throws Exception {
        return getLocalPaymentNonceSingle(paymentMethodActivity, paymentClientDataResult);
    }

    private SingleSource<String> getGooglePayNonceSingle(PaymentMethodActivity paymentMethodActivity, PaymentRequest paymentRequest, PaymentClientDataResult paymentClientDataResult) throws Exception {
        return requestGooglePayNonceSingle(paymentMethodActivity, paymentClientDataResult.getClientToken(), paymentRequest);
    }

    /**
     * The nonce returns only through the GooglePayListener, after requestPayment is called with
     * the request from buildGooglePayRequest.
     */
    private void requestGooglePayNonce(PaymentMethodActivity paymentMethodActivity, String clientToken, PaymentRequest paymentRequest, SingleEmitter<String> subscriber) throws Exception {

        setClientToken(paymentMethodActivity, clientToken);
        GooglePayClient client = paymentMethodActivity.getPayPalClient();

        client.setListener(new GooglePayListener() {
            @Override
            public void onGooglePayFailure(@NonNull Exception exception) {
                subscriber.tryOnError(exception);
            }

            @Override
            public void onGooglePaySuccess(@NonNull PaymentMethodNonce paymentMethodNonce) {
                subscriber.onSuccess(paymentMethodNonce.getString());
            }
        });
        logger.debug("verifyByUserAndRequestGooglePayNonce, request payment with Braintree");
        client.requestPayment(paymentMethodActivity, buildGooglePayRequest(paymentRequest));
    }

    /**
     * Uses 3D Secure only when the amount is above zero. For example, amount "0" returns the nonce
     * unchanged, while "1500" starts verification for 15. A null or unparsable amount throws
     * inside flatMap and fails the Single.
     */
    private SingleSource<String> performVerification(String nonce, ThreeDsAnalyticsLogger analyticsLogger, PaymentMethodActivity paymentMethodActivity, PaymentClientDataResult paymentClientDataResult) throws Exception {

        // A null nonce falls back to the nonce in the client data.
        final String n = nonce != null ? nonce : paymentClientDataResult.getNonce();

        analyticsLogger.setAmount(paymentClientDataResult.getAmount());
        analyticsLogger.setClientToken(paymentClientDataResult.getClientToken());
        // Logged before the amount check, so analytics record that verification started even when
        // 3DS is then skipped.
        analyticsLogger.logVerificationStarted();

        if (isPositiveAmount(paymentClientDataResult.getAmount())) {
            logger.info("verifyWith3ds: amount is " + paymentClientDataResult.getAmount() + " performing 3ds verification");
            // The token is applied now; the ThreeDSecureClient itself is fetched only when the
            // returned Single is subscribed.
            setClientToken(paymentMethodActivity, paymentClientDataResult.getClientToken());
            analyticsLogger.logThreeDsStarted();

            return start3dsVerification(n, paymentClientDataResult.getAmount(), analyticsLogger, paymentMethodActivity);
        }

        logger.info("verifyWith3ds: amount is " + paymentClientDataResult.getAmount() + " skipping 3ds verification");
        return Single.just(n);
    }

    private ThreeDSecureRequest createThreeDSecureRequest(String n, String amountInCents) {
        final ThreeDSecureRequest threeDSecureRequest = new ThreeDSecureRequest();
        // Requests 3DS version 2, with the amount in major units, for example "2599" cents becomes
        // "25.99".
        threeDSecureRequest.setVersionRequested("2");
        threeDSecureRequest.setNonce(n);

        threeDSecureRequest.setAmount(centsToDollars(amountInCents));
        return threeDSecureRequest;
    }

    private Single<String> requestGooglePayNonceSingle(PaymentMethodActivity paymentMethodActivity, String clientToken, PaymentRequest paymentRequest) {
        logger.debug("verifyByUserAndRequestGooglePayNonce start");
        return Single.create(emitter -> requestGooglePayNonce(paymentMethodActivity, clientToken, paymentRequest, emitter));
    }

    private Single<String> start3dsVerification(String nonce, String amountInCents, ThreeDsAnalyticsLogger analyticsLogger, PaymentMethodActivity paymentMethodActivity) {
        return Single.create(emitter -> request3dSecureNonce(nonce, amountInCents, paymentMethodActivity, analyticsLogger, emitter));
    }

    /**
     * Divides by 100 and formats with at most two decimals, a US dot separator and no trailing
     * zeros: "1000" gives "10", "1050" gives "10.5", "199" gives "1.99". Any failure, null
     * included, is logged and the input is returned unchanged, still in cents.
     */
    private String centsToDollars(String amountInCents) {
        try {
            final double amount = Double.parseDouble(amountInCents) / 100.0;
            final String amountDecimalFormat = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(amount);
            logger.debug("amount: " + amount + ", amountInCents: " + amountInCents + ", amountDecimalFormat" + amountDecimalFormat);
            return amountDecimalFormat;
        } catch (Exception e) {
            logger.error(String.format("Failed to convert %1$s from cents to dollars", amountInCents), e);
            return amountInCents;
        }
    }

    private Single<String> tokenizeCreditCardSingle(PaymentMethodActivity paymentMethodActivity, CreditCardDetails2 creditCardDetails, String clientToken) {
        return Single.create(emitter -> tokenizeCreditCard(creditCardDetails, paymentMethodActivity, clientToken, emitter));
    }

    private Single<String> getLocalPaymentNonceSingle(PaymentMethodActivity paymentMethodActivity, PaymentClientDataResult paymentClientDataResult) {
        // Above zero a local payment is started. Otherwise the existing nonce from the client data
        // is emitted, or an empty string when resolveOrElse falls back.
        if (isPositiveAmount(paymentClientDataResult.getAmount())) {
            logger.debug("getDebitCardNonce start");
            return Single.create(emitter -> requestLocalPayment(paymentClientDataResult, paymentMethodActivity, emitter));
        }

        logger.info("getDebitCardNonce: amount is " + paymentClientDataResult.getAmount() + " skipping LocalPaymentRequest");
        return Single.just(ObjectUtils.resolveOrElse(() -> paymentClientDataResult.getNonce(), ""));
    }

    /**
     * Price status is FINAL when isPriceFinal() is true and ESTIMATED otherwise. GooglePayUtils
     * converts the price from the request's cents value and its currency.
     */
    private GooglePayRequest buildGooglePayRequest(PaymentRequest paymentRequest) {
        logger.debug("getGooglePaymentRequest preparePaymentRequest(); price = " + paymentRequest.getPriceInCents() +
                " currency = " + paymentRequest.getCurrency() + " is price final " + paymentRequest.isPriceFinal());

        // Transaction info to be displayed to the user.
        final TransactionInfo transaction = TransactionInfo.newBuilder()
                .setTotalPrice(GooglePayUtils.toPriceString(paymentRequest.getPriceInCents()))
                .setTotalPriceStatus(paymentRequest.isPriceFinal() ? WalletConstants.TOTAL_PRICE_STATUS_FINAL : WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED)
                .setCurrencyCode(GooglePayUtils.toCurrencyCode(paymentRequest.getCurrency()))
                .build();

        final GooglePayRequest request = new GooglePayRequest();
        request.setTransactionInfo(transaction);
        return request;
    }

    /**
     * Creates the shared provider on the first call and returns the same object on later calls.
     */
    public static BraintreePaymentProvider getInstance() {
        if (instance == null) {
            instance = new BraintreePaymentProvider();
        }

        return instance;
    }

    private Single<String> getPaypalNonceFromToken(PaymentMethodActivity paymentMethodActivity, String clientToken) {
        return Single.create(emitter -> requestPayPalVaultNonce(paymentMethodActivity, clientToken, emitter));
    }

    /**
     * Each nonce, readiness and 3DS flow here passes its client token through this method before
     * it uses a Braintree SDK client.
     */
    private void setClientToken(PaymentMethodActivity paymentMethodActivity, String clientToken) {
        paymentMethodActivity.initBraintreeClient(clientToken);
    }

    /**
     * Only CREDIT_CARD, PAYPAL and GOOGLE_PAY create an SDK client; other types leave the activity
     * as it is.
     */
    private void applyPaymentMethodType(PaymentMethodActivity paymentMethodActivity, PaymentMethodInfo paymentMethodInfo) {
        switch (paymentMethodInfo.getPaymentMethodType()) {
            case CREDIT_CARD:
                paymentMethodActivity.initCardClient();
                break;
            case PAYPAL:
                paymentMethodActivity.initVenmoClient();
                break;
            case GOOGLE_PAY:
                paymentMethodActivity.initPayPalClient();
                break;
        }
    }

    /**
     * Strict comparison, so "0" and negative amounts give false; null or non-numeric input throws
     * instead of returning false.
     */
    private boolean isPositiveAmount(String amountInCents) {
        return Double.parseDouble(amountInCents) > 0.0;
    }


    /**
     * If Google Pay is already on the profile, the answer is false at once; otherwise the client
     * data is awaited and its readiness check decides.
     */
    private Single<Boolean> checkGooglePayCanBeAdded(PaymentMethodActivity paymentMethodActivity, Single<Optional<PaymentClientDataResult>> paymentClientDataResultObservable) {

        if (!ProfileUtils.isPaymentMethodAdded(PaymentMethodType.GOOGLE_PAY)) {
            logger.debug("isGooglePayAvailable, google pay is NOT already added, checking");
            return paymentClientDataResultObservable.flatMap(paymentClientDataResultOptional ->
                    getGooglePayAvailabilitySingle(paymentMethodActivity, paymentClientDataResultOptional));
        }

        logger.debug("isGooglePayAvailable, google pay is already added, return false");
        return Single.just(false);
    }

    /**
     * Only CREDIT_CARD (card tokenization) and PAYPAL (account vaulting) produce a payment string,
     * each after waiting for the client data. Any other type fails with
     * PaymentMethodNotSupportedException.
     */
    @Override
    public Single<String> getPaymentString(PaymentMethodActivity paymentMethodActivity, PaymentMethodType paymentType, CreditCardDetails2 creditCardDetails, PaymentClientData paymentClientDataRequest, Single<PaymentClientDataResult> paymentClientDataResultObservable) {
        logger.debug("getPaymentStringForPaymentMethod start");

        switch (paymentType) {
            case CREDIT_CARD:
                logger.debug("getPaymentStringForPaymentMethod, payment method is credit card, getting nonce");
                return paymentClientDataResultObservable.flatMap(paymentClientDataResult -> getCreditCardNonceSingle(paymentMethodActivity, creditCardDetails, paymentClientDataResult));

            case PAYPAL:
                logger.debug("getPaymentStringForPaymentMethod, payment method is paypal, getting nonce");
                return paymentClientDataResultObservable.flatMap(paymentClientDataResult -> (getPaypalNonceSingle(paymentMethodActivity, paymentClientDataResult)));
            default:

                logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error", paymentType));
                return Single.error(new PaymentMethodNotSupportedException());
        }
    }

    /**
     * Null client data becomes an empty Optional, which makes the Google Pay check emit false
     * without calling Braintree.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(PaymentMethodActivity activity, PaymentMethodType paymentMethodType, @Nullable PaymentClientDataResult paymentClientDataResultOptional) {
        return checkCanAddPaymentMethod(activity, paymentMethodType, Single.just(Optional.ofNullable(paymentClientDataResultOptional)));
    }

    /**
     * The nonce may be null; performVerification then uses the nonce from the client data.
     */
    @Override
    public Single<String> verifyWith3ds(PaymentMethodActivity activity, String nonce, ThreeDsAnalyticsLogger three,
                                        Single<PaymentClientDataResult> paymentClientDataResultObservable, boolean checkRide) {
        return paymentClientDataResultObservable.flatMap(paymentClientDataResult -> performVerification(nonce, three, activity, paymentClientDataResult));
    }

    /**
     * The payment string is the only value placed in PaymentData; the other two fields are null.
     */
    @Override
    public Single<PaymentData> createPaymentData(PaymentMethodActivity activity, String paymentString) {
        return Single.just(new PaymentData(paymentString, null, null));
    }

    /**
     * CREDIT_CARD and PAYPAL can be added again even when present; VOUCHER, NRCC, OPAL_PAY and
     * CASH only when not already on the profile; GOOGLE_PAY also needs the readiness check; any
     * other type yields false.
     */
    @Override
    public Single<Boolean> checkCanAddPaymentMethod(PaymentMethodActivity paymentMethodActivity, PaymentMethodType paymentMethodType, Single<Optional<PaymentClientDataResult>> paymentClientDataResultObservable) {
        logger.debug("canAddPaymentMethod start");

        switch (paymentMethodType) {
            case CREDIT_CARD:
                logger.debug("canAddPaymentMethod, type is CREDIT_CARD, return true");
                return Single.just(true);
            case PAYPAL:
                logger.debug("canAddPaymentMethod, type is PAYPAL, return true");
                return Single.just(true);
            case GOOGLE_PAY:
                logger.debug("canAddPaymentMethod, type is GOOGLE_PAY, checking with Braintree");
                return checkGooglePayCanBeAdded(paymentMethodActivity, paymentClientDataResultObservable);
            case VOUCHER:
            case NRCC:
            case OPAL_PAY:
            case CASH:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.isPaymentMethodAdded(paymentMethodType)));
                return Single.just(!ProfileUtils.isPaymentMethodAdded(paymentMethodType));
            default:
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false", paymentMethodType));
                return Single.just(false);
        }
    }

    /**
     * CREDIT_CARD and PAYPAL are identified by nonce; every other type reports NONE.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentType) {
        switch (paymentType) {
            case CREDIT_CARD:
            case PAYPAL:
                return PaymentIdType.NONCE;
            default:
                return PaymentIdType.NONE;
        }
    }

    /**
     * True only for CREDIT_CARD and GOOGLE_PAY.
     */
    @Override
    public boolean usesNonce(@NonNull PaymentMethodType paymentMethodType) {
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) || PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType);
    }

    /**
     * GOOGLE_PAY asks for a nonce through requestPayment. NRCC goes through the local-payment
     * flow, which is skipped for a non-positive amount. Any other type fails with
     * PaymentMethodNotSupportedException.
     */
    @Override
    public Single<String> requestPaymentNonce(PaymentMethodActivity paymentMethodActivity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentClientDataResult> paymentClientDataResultObservable) {

        logger.debug("requestPaymentNonce start");
        if (PaymentMethodType.GOOGLE_PAY.equals(paymentMethodType)) {
            logger.debug("requestPaymentNonce, payment type is GOOGLE_PAY");
            return paymentClientDataResultObservable.flatMap(paymentClientDataResult -> getGooglePayNonceSingle(paymentMethodActivity, paymentRequest, paymentClientDataResult));
        } else if (PaymentMethodType.NRCC.equals(paymentMethodType)) {
            logger.debug("requestPaymentNonce, payment type is NRCC");
            return paymentClientDataResultObservable.flatMap(paymentClientDataResult -> getDebitCardNonceSingle(paymentMethodActivity, paymentClientDataResult));
        }

        logger.debug("requestPaymentNonce, payment type is NOT GOOGLE_PAY, return an error");
        return Single.error(new PaymentMethodNotSupportedException());
    }

    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.BRAINTREE;
    }

    /**
     * Always emits false and ignores its argument; Google Pay readiness is checked through
     * checkCanAddPaymentMethod instead.
     */
    @Override
    public Single<Boolean> checkGooglePayAvailable(Single<PaymentClientDataResult> paymentClientDataObservable) {
        return Single.just(false);
    }

    /**
     * Hands a pending browser-switch result to the PayPal client, and does nothing when no
     * Braintree client exists yet. The callback completes nonceSubject, the emitter saved by the
     * latest requestPayPalVaultNonce.
     */
    public void processPendingPayPalResult(@NonNull PaymentMethodActivity paymentMethodActivity) {

        BraintreeClient braintreeClient = paymentMethodActivity.getBraintreeClient();
        if (braintreeClient == null) {
            return;
        }

        BrowserSwitchResult r2DeviceDataResult = braintreeClient.deliverBrowserSwitchResult(paymentMethodActivity);
        // only results with request code 13591 are passed on to the PayPal client
        if (r2DeviceDataResult != null && r2DeviceDataResult.getRequestCode() == 13591) {
            paymentMethodActivity.getVenmoClient().onBrowserSwitchResult(r2DeviceDataResult,
                    new PayPalBrowserSwitchResultCallback() {
                        @Override
                        public void onResult(@Nullable PayPalAccountNonce payPalAccountNonce, @Nullable Exception exception) {
                            // If both an exception and a nonce are passed, tryOnError ends the
                            // Single first and the later onSuccess has no effect.
                            if (exception != null) {
                                BraintreePaymentProvider.this.nonceSubject.tryOnError(exception);
                            }
                            if (payPalAccountNonce != null) {
                                BraintreePaymentProvider.this.nonceSubject.onSuccess(payPalAccountNonce.getString());
                            }
                        }
                    });
        }
    }

    /**
     * Runs verifyPaymentMethodToken for each entry in list order.
     */
    public void verifyPaymentMethodTokens(PaymentMethodActivity paymentMethodActivity, List<PaymentMethodAndTokenContainer> paymentMethods) {

        paymentMethods.forEach(paymentInfo -> verifyPaymentMethodToken(paymentMethodActivity, paymentInfo));
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCardDetails(PaymentMethodActivity activity, CreditCardDetails2 creditCardDetails, Single<PaymentClientDataResult> paymentClientDataResult) {
        return null;
    }

    public enum DataSchemeSuffix {
        RIDE_CREDIT, ADD, EDIT, MAP, EDIT_CARD
    }
}
