/*
 * Implements the payment provider contract for a provider that takes a card deal as an XML request
 * posted through the app's API. getPaymentStringForPaymentMethod waits for the server result and
 * pulls the endpoint, session, terminal, currency and locale from it. It then builds the deal XML
 * from the entered card and posts it with Retrofit, and the response body becomes the payment
 * string. Verification and payment data pass that string through unchanged, shouldSkip3ds always
 * reports false, and card encryption is not offered.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import via.rider.activities.PaymentMethodActivity;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.infra.frontend.APIManager;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;
import via.rider.util.XmlRequestBuilder;

public class CreditGuardPaymentProvider extends BasePaymentProvider {

    private static CreditGuardPaymentProvider instance = null;
    private static final ViaLogger logger = ViaLogger.getLogger(CreditGuardPaymentProvider.class);

    /**
     * Builds an ashrait request holding a doDeal command: header fields first, then the terminal,
     * card fields and fixed transaction settings inside doDeal. Elements are closed in reverse
     * order of opening (doDeal, request, ashrait) so the nesting stays well formed. An IOException
     * from the builder propagates and ends up as the error of the deal Single.
     */
    private String buildDealXml(
            CreditCardDetails2 creditCardDetails,
            String terminalNumber,
            String currencyName,
            String locale
    ) throws IOException {
        XmlRequestBuilder xmlRequestBuilder = new XmlRequestBuilder("");

        xmlRequestBuilder.openElement("ashrait");
        xmlRequestBuilder.openElement("request");

        xmlRequestBuilder.addElement("command", "doDeal");
        xmlRequestBuilder.addElement("version", "2000");
        xmlRequestBuilder.addElement("language", locale);
        xmlRequestBuilder.addElement("mayBeDuplicate", 0);

        xmlRequestBuilder.openElement("doDeal");

        xmlRequestBuilder.addElement("terminalNumber", terminalNumber);

        xmlRequestBuilder.addElement("cardNo", creditCardDetails.getCardNumber().getNumber());
        xmlRequestBuilder.addElement("last4D", creditCardDetails.getCardNumber().getLastFourDigits());
        // Any slash in the string form of the expiry date is dropped, so a form like 07/27 is sent
        // as 0727.
        xmlRequestBuilder.addElement("cardExpiration", creditCardDetails.getExpiryDate().toString().replace("/", ""));
        xmlRequestBuilder.addElement("cvv", creditCardDetails.getCvv().toString());

        xmlRequestBuilder.addElement("transactionType", "Debit");
        xmlRequestBuilder.addElement("creditType", "RegularCredit");
        xmlRequestBuilder.addElement("currency", currencyName);
        xmlRequestBuilder.addElement("transactionCode", "Phone");
        xmlRequestBuilder.addElement("validation", "AutoCommHold");
        xmlRequestBuilder.addElement("total", "100");

        xmlRequestBuilder.closeElement("doDeal");
        xmlRequestBuilder.closeElement("request");
        xmlRequestBuilder.closeElement("ashrait");

        return xmlRequestBuilder.toString();
    }

    /**
     * Lazily creates the shared instance on first call; later calls return the same object.
     */
    public static CreditGuardPaymentProvider getInstance() {
        if (instance == null) {
            instance = new CreditGuardPaymentProvider();
        }

        return instance;
    }

    /**
     * The XML is built before the call is enqueued, so a build failure is thrown here and never
     * reaches the network. The Retrofit callbacks complete the emitter asynchronously, one way or
     * the other.
     */
    private void sendDealRequest(
            String apiUrl, String paymentId, CreditCardDetails2 creditCardDetails, String terminalNumber, String currencyName, String locale, SingleEmitter<String> emitter) throws Exception {

        APIManager.getInstance().getApi(ViaApi.class)
                .requestCreditGuardPayment(apiUrl, paymentId, buildDealXml(creditCardDetails, terminalNumber, currencyName, locale))
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                        // Retrofit invokes onResponse for every reply the server sends, whatever
                        // its status code, and the body is emitted as is.
                        emitter.onSuccess(response.body());
                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable throwable) {
                        // tryOnError drops the error instead of passing it to the global RxJava
                        // handler when the subscriber is already gone.
                        emitter.tryOnError(throwable);
                    }
                });
    }

    /**
     * Single.create defers the request until subscription, and each subscription sends a new deal
     * request.
     */
    private Single<String> createDealSingle(
            String apiUrl,
            String paymentId,
            String terminalNumber,
            String currencyName,
            String locale,
            CreditCardDetails2 creditCardDetails) {
        return Single.create(
                emitter -> sendDealRequest(
                        apiUrl,
                        paymentId,
                        creditCardDetails,
                        terminalNumber,
                        currencyName,
                        locale,
                        emitter)
        );
    }

    /**
     * The paymentSession from the server result is sent as the paymentId of the deal request.
     */
    private SingleSource processDeal(
            CreditCardDetails2 creditCardDetails,
            PaymentClientDataResult paymentClientDataResult) throws Exception {
        return createDealSingle(
                paymentClientDataResult.getApiUrl(),
                paymentClientDataResult.getPaymentSession(),
                paymentClientDataResult.getTerminalNumber(),
                paymentClientDataResult.getCurrencyName(),
                paymentClientDataResult.getProviderLocale(),
                creditCardDetails);
    }

    @Override
    public Single<String> getPaymentStringForPaymentMethod(
            PaymentMethodActivity context, PaymentMethodType paymentMethodType, CreditCardDetails2 creditCardDetails,
            PaymentClientData request, Single<PaymentClientDataResult> resultSingle) {
        return resultSingle
                .flatMap(paymentClientDataResult -> processDeal(creditCardDetails, paymentClientDataResult));
    }

    /**
     * The deal response is already the final payment string, so it is returned without waiting for
     * the server result.
     */
    @Override
    public Single<String> verifyPaymentWith3ds(PaymentMethodActivity context, String paymentId, ThreeDsAnalyticsLogger analyticsLogger,
                       Single<PaymentClientDataResult> resultSingle, boolean shouldSkip3ds) {
        return Single.just(paymentId);
    }

    @Override
    public Single<PaymentData> getPaymentData(PaymentMethodActivity context, String paymentId) {
        return Single.just(new PaymentData(
                paymentId,
                null,
                null
        ));
    }

    /**
     * Cash, voucher and Opal Pay may be added only while none exists yet, credit cards always, and
     * any other type never.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(PaymentMethodActivity context, PaymentMethodType paymentMethodType, Single<Optional<PaymentClientDataResult>> resultSingle) {
        logger.debug("canAddPaymentMethod start");
        switch (paymentMethodType) {
            case CASH:
            case VOUCHER:
            case OPAL_PAY:
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, !ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
                return Single.just(Boolean.valueOf(!ProfileUtils.hasPaymentMethodOfType(paymentMethodType)));
            case CREDIT_CARD:
                logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
                return Single.just(Boolean.TRUE);
            default:
                logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
                return Single.just(Boolean.FALSE);
        }
    }

    /**
     * Credit cards are identified by VISIBLE_DATA and everything else by NONE.
     */
    @Override
    public PaymentProvider.PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD = " + PaymentMethodType.CREDIT_CARD.equals(paymentMethodType));
        return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? PaymentIdType.VISIBLE_DATA : PaymentIdType.NONE;
    }

    @Override
    public Single<String> requestPaymentNonce(
            PaymentMethodActivity context,
            PaymentRequest paymentRequest,
            PaymentMethodType paymentMethodType,
            Single<PaymentClientDataResult> resultSingle) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Credit Guard!!");
        return null;
    }

    @Override
    public PaymentProviderType getPaymentProviderType() {
        return PaymentProviderType.CREDIT_GUARD;
    }

    @Override
    public Single<Boolean> shouldSkip3ds(Single<PaymentClientDataResult> resultSingle) {
        return Single.just(Boolean.FALSE);
    }

    @Override
    public boolean supportsEncryptedCreditCard(@NonNull PaymentMethodType paymentMethodType) {
        return false;
    }

    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(PaymentMethodActivity context, CreditCardDetails2 creditCardDetails, Single<PaymentClientDataResult> resultSingle) {
        return null;
    }
}
