/*
 * Turns a rider's chosen payment method into a PaymentMethodForInit for the payment screen. The
 * path depends on the PaymentIdType that the provider reports for the method type. Card details
 * are encrypted by the provider. Nonce and visible-data methods get a payment string that may pass
 * through 3DS verification. Any other type wraps a payment string it is given. Providers come from
 * PaymentProviderFactory, keyed by provider type, and the flows return RxJava Singles. The
 * controller also filters the server's available-method list, with a credit-card fallback on
 * error, requests nonces, adds methods through the activity's client request, and forwards
 * Braintree-specific PayPal and token work.
 */
package via.rider.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.SingleSource;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;

import via.rider.activities.PaymentMethodActivity;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.frontend.entity.creditcard.CreditCardDetails;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentNonceDetails;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.Optional;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.PaymentMethodAndTokenContainer;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentClientData;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.LogUtils;

public class PaymentMethodController {

    private static final ViaLogger logger = ViaLogger.getLogger(PaymentMethodController.class);

    /**
     * The skip-3DS flag comes from the provider's Google Pay availability check, run against the
     * same client data result the other steps use.
     */
    private Single<Boolean> shouldSkip3ds(Single<PaymentClientDataResult> paymentClientDataResult, PaymentProvider paymentProvider) {
        Single<Boolean> skip3dsObservable = paymentProvider.checkGooglePayAvailable(paymentClientDataResult);
        logger.info("shouldSkip3ds: " + skip3dsObservable);
        return skip3dsObservable;
    }

    /**
     * Returns the first list element equal to the probe under PaymentMethodInfo.equals, or null
     * when the list is empty or nothing matches. The element from the list is returned rather than
     * the probe, so callers can read its server-side fields.
     */
    private PaymentMethodInfo findMatchingPaymentMethod(@NonNull PaymentMethodInfo currentPaymentMethodInfo, @Nullable List<PaymentMethodInfo> currentPaymentMethodList) {
        if (!ListUtils.isEmpty(currentPaymentMethodList)) {
            for (PaymentMethodInfo paymentMethodInfo : currentPaymentMethodList) {
                if (currentPaymentMethodInfo.equals(paymentMethodInfo)) {
                    return paymentMethodInfo;
                }
            }
        }

        return null;
    }

    /**
     * Card path: the provider for this method's type encrypts the raw card details using the
     * client data result, and the outcome or error is logged. The encrypted details then become a
     * card-only PaymentMethodForInit. An encryption error skips the flatMap and reaches the
     * subscriber unchanged.
     */
    private Single<PaymentMethodForInit> getEncryptedCardObservable(
            PaymentMethodActivity activity,
            PaymentMethodInfo paymentMethodInfo,
            CreditCardDetails2 creditCardDetails,
            @Nullable Long preselectedIndex,
            @Nullable ViewableCardDetails viewableCardDetails,
            Single<PaymentClientDataResult> paymentClientDataResultObservable) {
        logger.debug("getEncryptedCardObservable is called");
        return getPaymentProvider(paymentMethodInfo)
                .getEncryptedCardDetails(activity, creditCardDetails, paymentClientDataResultObservable)
                .doOnEvent((encryptedCardDetails, throwable) -> {
                    LogUtils.logResult(logger, "getEncryptedCardObservable", "encryptedCardDetails", encryptedCardDetails, throwable);
                })
                .flatMap(encryptedCardDetails ->
                        buildCardPaymentMethod(paymentMethodInfo, viewableCardDetails, preselectedIndex, encryptedCardDetails));
    }

    /**
     * Builds a bare credit-card probe and looks for an equal entry in the available list. On a
     * match it returns one credit-card entry that copies the match's provider type (as a string),
     * zip requirement, server provider and method types, and dynamic fields. Without a match it
     * returns an empty list.
     */
    private List<PaymentMethodInfo> getFallbackPaymentMethods(@Nullable List<PaymentMethodInfo> availablePaymentMethodInfoList) {
        logger.error("something went wrong. getFallbackPaymentMethods()");
        PaymentMethodType fallbackMethodType = PaymentMethodType.CREDIT_CARD;
        String fallbackMethodName = ProfileUtils.getPaymentMethodName(fallbackMethodType);
        PaymentMethodInfo currentPaymentMethodInfo = new PaymentMethodInfo(fallbackMethodType, fallbackMethodName, "", "", false, null, false, null, false);
        PaymentMethodInfo matchingPaymentMethod = findMatchingPaymentMethod(currentPaymentMethodInfo, availablePaymentMethodInfoList);
        if (matchingPaymentMethod != null) {
            return Collections.singletonList(new PaymentMethodInfo(fallbackMethodType, fallbackMethodName, "", "", false, null, false, false, matchingPaymentMethod.getPaymentProviderType().toString(), matchingPaymentMethod.isZipRequired(), matchingPaymentMethod.getServerPaymentProviderType(), matchingPaymentMethod.getServerPaymentMethodType(), matchingPaymentMethod.getDynamicFields()));
        }

        return Collections.emptyList();
    }

    /**
     * Builds the result at once and wraps it in Single.just. Method type, provider string,
     * generic-native flag and dynamic input fields always come from the info. Each caller in this
     * class fills just one of card details, nonce, payment data or visible data and passes null
     * for the others.
     */
    private Single<PaymentMethodForInit> getPaymentMethodForInit(
            PaymentMethodInfo paymentMethodInfo,
            CreditCardDetails creditCardDetails,
            String paymentNonce,
            String paymentData,
            String visibleData,
            Long preselectedIndex,
            Boolean isDefault,
            boolean isFallbackProvider) {
        logger.debug("getPaymentMethodForInit is called");
        return Single.just(new PaymentMethodForInit(
                paymentMethodInfo.getPaymentMethodType(),
                paymentMethodInfo.getPaymentProviderString(),
                creditCardDetails,
                isDefault,
                preselectedIndex,
                paymentNonce,
                paymentData,
                visibleData,
                isFallbackProvider,
                paymentMethodInfo.isGenericNativePaymentMethod(),
                paymentMethodInfo.getDynamicInputFields()));
    }

    /**
     * Looks the provider up by the method's own provider type. resolvePaymentMethod uses this
     * lookup for the id type and for card encryption, while the payment-string path uses the
     * provider passed in.
     */
    private PaymentProvider getPaymentProvider(PaymentMethodInfo paymentMethodInfo) {
        return PaymentProviderFactory.getProvider(paymentMethodInfo.getPaymentProviderType());
    }

    /**
     * Payment-string path: the provider's payment string and the skip-3DS flag are zipped into a
     * Pair, so both Singles must succeed before the chain continues, and an error in either fails
     * it. The pair then goes through optional 3DS verification. buildNoncePaymentMethod places the
     * resulting string in the nonce or visible-data slot.
     */
    private Single<PaymentMethodForInit> getPaymentStringObservable(
            PaymentMethodActivity activity,
            PaymentMethodInfo paymentMethodInfo,
            CreditCardDetails2 creditCardDetails,
            PaymentClientData paymentClientData,
            Long preselectedIndex,
            PaymentProvider.PaymentIdType paymentIdType,
            Boolean isDefault,
            ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
            Single<PaymentClientDataResult> paymentClientDataResultObservable,
            PaymentMethodType serverPaymentMethodType,
            PaymentProvider paymentProvider) {
        logger.debug("getPaymentStringObservable is called");
        return Single.zip(
                paymentProvider.getPaymentString(activity, paymentMethodInfo.getPaymentMethodType(), creditCardDetails, paymentClientData, paymentClientDataResultObservable)
                        .doOnEvent((paymentString, throwable) -> {
                            LogUtils.logResult(logger, "getPaymentStringObservable", "paymentString is null ? ", paymentString != null, throwable);
                        }),
                shouldSkip3ds(paymentClientDataResultObservable, paymentProvider),
                Pair::new)
                .flatMap(pair -> prepareThreeDsPaymentString(activity, serverPaymentMethodType, paymentProvider, threeDsAnalyticsLogger, paymentClientDataResultObservable, pair))
                .flatMap(paymentString -> buildNoncePaymentMethod(paymentMethodInfo, paymentIdType, preselectedIndex, isDefault, paymentString));
    }

    /**
     * Wraps the encrypted and viewable details in one CreditCardDetails. isDefault comes from the
     * viewable details and is null when there are none. The fallback flag is always false on this
     * path.
     */
    private SingleSource buildCardPaymentMethod(PaymentMethodInfo paymentMethodInfo, ViewableCardDetails viewableCardDetails, Long preselectedIndex, EncryptedCardDetails encryptedCardDetails) throws Exception {
        return getPaymentMethodForInit(paymentMethodInfo, new CreditCardDetails(encryptedCardDetails, viewableCardDetails), null, null, null, preselectedIndex, viewableCardDetails != null ? viewableCardDetails.isDefault() : null, false);
    }

    /**
     * Called from onErrorReturn: it logs the failure and replaces the result with the credit-card
     * fallback, built from the original unfiltered list.
     */
    private List fallbackOnError(List list, Throwable throwable) throws Exception {
        logger.error("getPaymentMethodListFromResponse Filtering payment methods failed, retrieving fallback methods", throwable);
        return getFallbackPaymentMethods(list);
    }

    /**
     * 3DS runs only when both checks pass. The first is shouldVerifyWith3ds2 with a null request,
     * so the amount counts as unknown and only the feature toggle decides. The second is
     * isRequire3ds for the server method type. For example, with the toggle on and a provider that
     * uses a nonce for that type, the nonce and skip flag go to verifyWith3ds and the outcome is
     * reported to the analytics logger. With the toggle off, the nonce comes back unchanged.
     */
    private SingleSource<String> prepareThreeDsPaymentString(
            PaymentMethodActivity activity,
            PaymentMethodType serverPaymentMethodType,
            PaymentProvider paymentProvider,
            ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
            Single<PaymentClientDataResult> paymentClientDataResultObservable,
            Pair<String, Boolean> pair) throws Exception {
        String nonce = pair.first;
        boolean shouldSkip3ds = pair.second;
        if (shouldVerifyWith3ds2(null, activity) && isRequire3ds(serverPaymentMethodType, paymentProvider)) {
            return getPaymentString(activity, nonce, threeDsAnalyticsLogger, paymentClientDataResultObservable, paymentProvider, shouldSkip3ds)
                    .doOnEvent(threeDsAnalyticsLogger::onVerificationResult);
        }
        return Single.just(nonce);
    }

    /**
     * Puts the string in the nonce slot for NONCE or the visible-data slot for VISIBLE_DATA. Card
     * details and payment data stay null, and the fallback flag is false.
     */
    private SingleSource buildNoncePaymentMethod(
            PaymentMethodInfo paymentMethodInfo,
            PaymentProvider.PaymentIdType paymentIdType,
            Long preselectedIndex,
            Boolean isDefault,
            String paymentString) throws Exception {
        return getPaymentMethodForInit(
                paymentMethodInfo,
                null,
                PaymentProvider.PaymentIdType.NONCE.equals(paymentIdType) ? paymentString : null,
                null,
                PaymentProvider.PaymentIdType.VISIBLE_DATA.equals(paymentIdType) ? paymentString : null,
                preselectedIndex,
                isDefault,
                false);
    }

    /**
     * The Braintree provider first handles any pending PayPal result against the activity. Only
     * then is the activity's intent replaced with a fresh one that holds just the given extras.
     * The cast requires the factory to return a BraintreePaymentProvider for BRAINTREE, otherwise
     * it throws ClassCastException.
     */
    public void applyIntentExtras(PaymentMethodActivity activity, Bundle extras) {
        ((BraintreePaymentProvider) PaymentProviderFactory.getProvider(PaymentProviderType.BRAINTREE)).processPendingPayPalResult(activity);
        activity.setIntent(new Intent().replaceExtras(extras));
    }

    /**
     * Delegates 3DS verification to the given provider, passing the nonce (which may be null) and
     * the skip flag through unchanged.
     */
    public Single<String> getPaymentString(
            @NonNull PaymentMethodActivity activity,
            @Nullable String nonce,
            ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
            @NonNull Single<PaymentClientDataResult> paymentClientDataResultObservable, PaymentProvider provider, boolean shouldSkip3ds) {
        return provider.verifyWith3ds(activity, nonce, threeDsAnalyticsLogger, paymentClientDataResultObservable, shouldSkip3ds);
    }

    /**
     * With no provider, returns an empty Optional and makes no request. Otherwise it asks the
     * provider for a nonce, logs whether one arrived, and pairs it with the server method type,
     * which may itself be null.
     */
    public Single<Optional<PaymentNonceDetails>> requestPaymentNonce(
            @NonNull PaymentMethodActivity activity,
            @NonNull PaymentRequest paymentRequest,
            @Nullable PaymentMethodType serverPaymentMethodType,
            @Nullable PaymentProvider paymentProvider,
            @NonNull Single<PaymentClientDataResult> paymentClientDataResultObservable) {
        logger.debug("requestPaymentNonce is called");
        if (paymentProvider != null) {
            return paymentProvider.requestPaymentNonce(activity, paymentRequest, serverPaymentMethodType, paymentClientDataResultObservable)
                    .doOnEvent((nonceDetails, throwable) -> {
                        LogUtils.logResult(logger, "requestPaymentNonce", "nonce is null ? ", nonceDetails != null, throwable);
                    })
                    .map(nonceDetails -> Optional.of(new PaymentNonceDetails(nonceDetails, serverPaymentMethodType)));
        }
        return Single.just(Optional.empty());
    }

    /**
     * Verification is wanted only when the feature toggle is on and the amount is above zero or
     * unknown (a null request). With the toggle on, 150 cents gives true, 0 cents gives false and
     * a null request gives true. With the toggle off the result is false. Each call builds a new
     * FeatureToggleRepository.
     */
    public boolean shouldVerifyWith3ds2(PaymentRequest paymentRequest, Context context) {
        boolean is3ThreeDsAvailableByToggle = new FeatureToggleRepository(context).shouldVerifyWith3ds();
        boolean amountIsHigherThanZeroOrUnknown = paymentRequest == null || paymentRequest.getPriceInCents() > 0;
        boolean shouldVerifyWith3ds = is3ThreeDsAvailableByToggle && amountIsHigherThanZeroOrUnknown;
        logger.info("shouldVerifyWith3ds: is3dsAvailable = " + is3ThreeDsAvailableByToggle +
                ", amountIsHigherThanZeroOrUnknown = " + amountIsHigherThanZeroOrUnknown);
        return shouldVerifyWith3ds;
    }

    public Single<PaymentData> createPaymentData(PaymentMethodActivity activity, String paymentMethodName, PaymentProvider paymentProvider) {
        return paymentProvider.createPaymentData(activity, paymentMethodName);
    }

    /**
     * Two steps in order: the activity builds an ADD_PAYMENT_METHOD client request from the nonce
     * and flags, then that request is sent with the retry policy. If building fails, nothing is
     * sent.
     */
    public Single<PaymentClientDataResult> addPaymentMethod(PaymentMethodActivity ctx, RetryPolicy retryPolicy, String nonce, boolean makeDefaultFlag, PaymentProvider paymentProvider, String paymentMethod, PaymentMethodType paymentMethodType) {
        return ctx.getPaymentClientRequest(nonce, makeDefaultFlag, PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentProvider, paymentMethod, paymentMethodType)
                .flatMap(paymentClientRequest -> ctx.getPaymentClientDataResult(paymentClientRequest, retryPolicy));
    }

    /**
     * Chooses the build path from the id type reported by the provider for this method's type.
     * CREDIT_CARD encrypts card details. NONCE and VISIBLE_DATA fetch a payment string and may
     * 3DS-verify it. Any other type wraps the given paymentString as payment data and passes the
     * fallback flag through.
     */
    public Single<PaymentMethodForInit> resolvePaymentMethod(
            PaymentMethodActivity activity,
            PaymentMethodInfo paymentMethodInfo,
            CreditCardDetails2 creditCardDetails,
            String paymentString,
            @Nullable Long preselectedIndex,
            @Nullable ViewableCardDetails viewableCardDetails,
            boolean isFallbackProvider,
            ThreeDsAnalyticsLogger threeDsAnalyticsLogger,
            PaymentProvider paymentProvider,
            PaymentClientData paymentClientData,
            Single<PaymentClientDataResult> paymentClientDataResultObservable) {
        PaymentMethodType paymentMethodType = paymentMethodInfo.getPaymentMethodType();
        PaymentProvider.PaymentIdType paymentIdType = getPaymentProvider(paymentMethodInfo).getPaymentIdType(paymentMethodType);
        switch (paymentIdType) {
            case CREDIT_CARD:
                return getEncryptedCardObservable(activity, paymentMethodInfo, creditCardDetails, preselectedIndex, viewableCardDetails, paymentClientDataResultObservable);
            case NONCE:
            case VISIBLE_DATA:
                // When the info carries a server method type, it is converted with
                // PaymentMethodType.forValue and decides whether 3DS is required. Otherwise the
                // local method type is used.
                return getPaymentStringObservable(
                        activity,
                        paymentMethodInfo,
                        creditCardDetails,
                        paymentClientData,
                        preselectedIndex,
                        paymentIdType,
                        viewableCardDetails != null ? viewableCardDetails.isDefault() : null,
                        threeDsAnalyticsLogger,
                        paymentClientDataResultObservable,
                        paymentMethodInfo.getServerPaymentMethodType() != null ? PaymentMethodType.forValue(paymentMethodInfo.getServerPaymentMethodType()) : paymentMethodType,
                        paymentProvider);
            default:
                return getPaymentMethodForInit(
                        paymentMethodInfo,
                        null,
                        null,
                        paymentString,
                        null,
                        preselectedIndex,
                        viewableCardDetails != null ? viewableCardDetails.isDefault() : null,
                        isFallbackProvider);
        }
    }

    /**
     * Keeps the response's methods that have a type, logs each one and collects them into a list.
     * If the stream fails, onErrorReturn substitutes the credit-card fallback built from the
     * unfiltered list. For example, three entries with one null type give a two-element list. An
     * empty response list gives an empty list at once.
     */
    public Single<List<PaymentMethodInfo>> getPaymentMethodList(
            PaymentMethodActivity activity,
            GetAvailablePaymentMethodsResponse availablePaymentMethodsResponse,
            String defaultPaymentProvider,
            boolean isFallbackProvider,
            boolean canAddPaymentMethod) {
        logger.debug("getPaymentMethodListFromResponse availablePaymentMethodsResponse = " + availablePaymentMethodsResponse);
        List<PaymentMethodInfo> availablePaymentMethodInfoList = availablePaymentMethodsResponse.getAvailablePaymentMethodsDetails();
        if (!ListUtils.isEmpty(availablePaymentMethodInfoList)) {
            return Observable.fromIterable(availablePaymentMethodInfoList)
                    .filter(info -> info.getPaymentMethodType() != null)
                    .doOnNext(paymentMethodInfo -> LogUtils.logResult(logger, "getPaymentMethodListFromResponse:filter", "paymentMethodInfo", paymentMethodInfo, null))
                    .toList()
                    .onErrorReturn(throwable -> fallbackOnError(availablePaymentMethodInfoList, throwable));
        } else {
            logger.error("getPaymentMethodListFromResponse No methods available");
            return Single.just(Collections.emptyList());
        }
    }

    /**
     * Passes every stored card and its token to the Braintree provider for verification. The same
     * Braintree cast as in applyIntentExtras applies.
     */
    public void storePaymentMethods(PaymentMethodActivity activity, List<PaymentMethodAndTokenContainer> allCards) {
        ((BraintreePaymentProvider) PaymentProviderFactory.getProvider(PaymentProviderType.BRAINTREE)).verifyPaymentMethodTokens(activity, allCards);
    }

    /**
     * With the dynamic-UI save strategy, adding is always allowed and true is emitted without
     * asking a provider. Otherwise the provider for the method's type decides, and its Single
     * becomes a one-item Observable after logging.
     */
    public Observable<Boolean> canAddPaymentMethod(PaymentMethodActivity ctx, PaymentClientDataResult paymentClientDataResult, PaymentMethodInfo paymentMethodInfo, boolean isSaveCardsStrategyDynamicUi) {
        if (isSaveCardsStrategyDynamicUi) {
            return Observable.just(true);
        }
        return getPaymentProvider(paymentMethodInfo)
                .canAddPaymentMethod(ctx, paymentMethodInfo.getPaymentMethodType(), paymentClientDataResult)
                .doOnEvent((aBoolean, throwable) -> LogUtils.logResult(logger, "getAvailablePaymentMethod", "canAddPaymentMethod", aBoolean, throwable))
                .toObservable();
    }

    /**
     * 3DS is required exactly when the provider uses a nonce for the given method type.
     */
    public boolean isRequire3ds(PaymentMethodType paymentMethodType, PaymentProvider paymentProvider) {
        boolean is3dsRequire = paymentProvider.usesNonce(paymentMethodType);
        logger.info("isPaymentMethodRequire3ds: " + is3dsRequire);
        return is3dsRequire;
    }
}
