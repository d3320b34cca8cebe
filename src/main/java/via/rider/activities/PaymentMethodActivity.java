/*
 * Serves as a base Android activity for payment screens: it loads the rider's payment methods,
 * builds Braintree clients, scans cards with the camera and turns a payment request into an
 * optional payment nonce. Most work returns RxJava Singles built lazily from server requests.
 * getPaymentNonceForCurrentMethod is the main entry point for charges. It chooses web
 * verification, a server-side payment session, or a provider nonce with optional 3-D Secure, based
 * on the current profile's payment method details. The client data fetched from the server is
 * cached so the nonce steps share one request. Subscriptions handed to addDisposable are released
 * in onDestroy.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.ThreeDSecureClient;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.PayPalClient;
import com.forter.mobile.fortersdk.models.TrackType;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.billing.CardScanStartLog;
import via.rider.analytics.logs.billing.NrccPaymentLog;
import via.rider.analytics.logs.billing.PaymentRequestLog;
import via.rider.analytics.logs.billing.PaymentSessionStartLog;
import via.rider.builders.WebPaymentActivityBuilder;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.controllers.PaymentMethodController;
import via.rider.features.payment_methods.model.PaymentMethodsContainer;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentClientDataResult;
import via.rider.frontend.entity.payment.PaymentData;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonceDetails;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.purchase.PaymentVerificationInfo;
import via.rider.frontend.request.PaymentClientDataFetchRequest;
import via.rider.frontend.request.PaymentMethodsRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.request.body.PaymentClientDataRequest;
import via.rider.frontend.response.GetAvailablePaymentMethodsResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.AnnouncementDialogListener;
import via.rider.interfaces.payments.PaymentRefreshCallback;
import via.rider.managers.PaymentMethodsManager;
import via.rider.managers.WebPaymentListenerManager;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodAndTokenContainer;
import via.rider.model.payments.PaymentProvider;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.ThreeDsAnalyticsLogger;
import via.rider.model.payments.PaymentProviderFactory;
import via.rider.model.payments.PaymentClientData;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.AnalyticsEventUtils;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.LogUtils;

/**
 * Abstract so each payment screen subclasses it. Subclasses can override hooks such as
 * onCardScanned and getDataSchemeSuffix, and call the protected nonce and payment-method helpers.
 */
public abstract class PaymentMethodActivity extends BaseToolbarActivity {
    private static final ViaLogger LOGGER = ViaLogger.getLogger(PaymentMethodActivity.class);

    /**
     * Owns the pending camera permission request. onRequestPermissionsResult must forward results
     * to it, or the launchCardScanner callback never runs.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    /**
     * Created in onCreate, so calls that use it must come after super.onCreate of this class.
     */
    protected PaymentMethodController paymentController;
    protected boolean paymentMethodsLoaded;
    /**
     * Set only when the launching intent carries the payment methods extra, otherwise null. Its
     * Braintree entries are also stored through paymentController during onCreate.
     */
    @Nullable
    protected PaymentMethodsContainer paymentMethodsContainer;
    protected List<PaymentMethodInfo> paymentMethods;
    /**
     * Created lazily by addDisposable and disposed in onDestroy. It stays null if nothing was ever
     * added.
     */
    private CompositeDisposable disposables;

    /**
     * A callback that, when invoked, starts the camera permission request and then the card
     * scanner rather than reloading a list.
     */
    protected PaymentRefreshCallback paymentRefreshCallback = this::refreshPaymentMethods;

    /**
     * Shared by the three derived clients below. It must be set by initBraintreeClient before any
     * of them can be built.
     */
    BraintreeClient braintreeClient;
    /**
     * Holds a GooglePayClient built on braintreeClient by initPayPalClient. It stays unset until
     * that call succeeds.
     */
    GooglePayClient payPalClient;
    /**
     * Holds a PayPalClient built on braintreeClient by initVenmoClient.
     */
    PayPalClient venmoClient;
    /**
     * Holds a ThreeDSecureClient built on braintreeClient by initCardClient.
     */
    ThreeDSecureClient cardClient;

    /**
     * Reads a serialized PaymentMethodsContainer from the intent when present. It keeps the whole
     * container and passes only the entries whose provider type is BRAINTREE to the controller.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentController = new PaymentMethodController();

        if (getIntent().hasExtra(
                "via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE")) {
            paymentMethodsContainer = (PaymentMethodsContainer) getIntent().getSerializableExtra(
                    "via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE");
            // Filtering keeps the order of the original list. A container with no Braintree
            // entries stores an empty list.
            List<PaymentMethodAndTokenContainer> paymentMethodInfoList = CollectionsKt.filter(
                    paymentMethodsContainer.getPaymentMethodsList(), element ->
                    (element.getPaymentMethodInfo().getPaymentProviderType() ==
                            PaymentProviderType.BRAINTREE));
            paymentController.storePaymentMethods(this,
                    paymentMethodInfoList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers activities that never added a subscription. Disposing cancels
        // in-flight Singles such as pending server requests.
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Forwards every permission result to the helper, which matches it against the request made in
     * requestCameraPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }

    private void refreshPaymentMethods() {
        requestCameraPermission();
    }

    /**
     * Passes launchCardScanner as the callback for the camera permission under request code 8, so
     * the scanner opens only after the grant result arrives.
     */
    protected void requestCameraPermission() {
        permissionHelper.requestPermission(this,
                8,
                this::launchCardScanner,
                PermissionHelper.CAMERA_PERMISSION);
    }

    /**
     * Only the card scanner result is handled here. Other request codes and a null data intent
     * fall through to the base class, which is called after the scan is delivered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // request code 3 is the card scanner started in launchCardScanner
        if (requestCode == 3 && data != null && data.hasExtra("io.card.payment.scanResult")) {
            CreditCard result = data.getParcelableExtra("io.card.payment.scanResult");
            onCardScanned(result);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty hook for subclasses, called with the CreditCard parsed from the scanner's result
     * extra.
     */
    protected void onCardScanned(CreditCard creditCard) {
    }

    /**
     * Safe to call repeatedly. Note that once the composite has been disposed in onDestroy, RxJava
     * disposes any disposable added afterwards right away.
     */
    public void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Three outcomes: stored credentials are emitted as a present Optional; with no credentials
     * and login not required, an empty Optional is emitted so callers continue anonymously; with
     * no credentials and login required, the login screen is opened and the Maybe completes empty.
     */
    protected Maybe<Optional<WhoAmI>> getAuthCredentialsOrLogin(boolean shouldGoToLoginIfNeeded) {
        Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        LOGGER.debug("getAuthCredentialsOrGoToLogin isCredentialsRequired = " + shouldGoToLoginIfNeeded
                + " credentials.isPresent() = " + credentials.isPresent());

        if (credentials.isPresent()) {
            return Maybe.just(credentials);
        } else if (!shouldGoToLoginIfNeeded) {
            LOGGER.debug("auth credentials not found");
            return Maybe.just(credentials);
        } else {
            LOGGER.debug("auth credentials not found");
            AuthNavigationUtils.goToLogin(this);
            return Maybe.empty();
        }
    }

    /**
     * Chains credentials, the available payment methods request, and the controller's conversion
     * of that response into PaymentMethodInfo items. Each stage is logged with its value or error.
     * Only a successful list is pushed into the PaymentMethodsManager singleton; errors leave the
     * manager's previous list untouched.
     */
    public Single<List<PaymentMethodInfo>> getAvailablePaymentMethods(@Nullable String correlationId,
                                                                      boolean shouldGoToLoginIfNeeded,
                                                                      boolean isOnActive,
                                                                      RetryPolicy policy) {


        return getAuthCredentialsOrLogin(shouldGoToLoginIfNeeded)
                .doOnEvent((credentials, t) -> LogUtils.logEvent(LOGGER, "getAvailablePaymentMethods", "credentials", credentials, t))
                .<GetAvailablePaymentMethodsResponse>flatMapSingle(authCredentials -> fetchAvailablePaymentMethodsRequest(policy, authCredentials))
                .doOnEvent((response, t) -> LogUtils.logEvent(LOGGER, "getAvailablePaymentMethods", "paymentMethodsResponse", response, t))
                .<List<PaymentMethodInfo>>flatMap(response -> fetchPaymentMethodsResponse(
                            correlationId,
                            shouldGoToLoginIfNeeded,
                            isOnActive,
                            response)
                )
                .doOnEvent((paymentMethodInfos, t) -> LogUtils.logEvent(LOGGER, "getAvailablePaymentMethods", "paymentMethodInfos", paymentMethodInfos, t))
                .doOnSuccess(paymentMethodInfos -> PaymentMethodsManager.getInstance().setPaymentMethods(paymentMethodInfos));

    }

    public BraintreeClient getBraintreeClient() {
        return braintreeClient;
    }

    /**
     * Idempotent: the first client token wins and later calls, even with another token, are
     * ignored. When getDataSchemeSuffix returns a value, the client gets a redirect URI scheme
     * built from the package name. For example, package p.q with suffix constant ABC gives
     * "p.q.braintree.redirect.abc".
     */
    public void initBraintreeClient(@NonNull String clientToken) {
        if (braintreeClient != null) {
            return;
        }
        BraintreePaymentProvider.DataSchemeSuffix dataSchemeSuffix = getDataSchemeSuffix();
        if (dataSchemeSuffix == null) {
            braintreeClient = new BraintreeClient(this, clientToken);
        } else {
            String uriScheme = getPackageName() + ".braintree.redirect." + dataSchemeSuffix.name().toLowerCase();
            braintreeClient = new BraintreeClient(this, clientToken, uriScheme);
        }
    }

    @NonNull
    public GooglePayClient getPayPalClient() {
        return payPalClient;
    }

    /**
     * Does nothing when initBraintreeClient has not yet run, leaving payPalClient as it was. The
     * same rule holds for initVenmoClient and initCardClient.
     */
    public void initPayPalClient() {
        BraintreeClient braintreeClient = this.braintreeClient;
        if (braintreeClient == null) {
            return;
        }

        payPalClient = new GooglePayClient(this, braintreeClient);
    }

    @NonNull
    public PayPalClient getVenmoClient() {
        return venmoClient;
    }

    public void initVenmoClient() {
        BraintreeClient braintreeClient = this.braintreeClient;
        if (braintreeClient == null) {
            return;
        }

        venmoClient = new PayPalClient(this, braintreeClient);
    }

    @NonNull
    public ThreeDSecureClient getCardClient() {
        return cardClient;
    }

    public void initCardClient() {
        BraintreeClient braintreeClient = this.braintreeClient;
        if (braintreeClient == null) {
            return;
        }

        cardClient = new ThreeDSecureClient(this, braintreeClient);
    }

    /**
     * Returns null here, which makes initBraintreeClient use the two-argument constructor.
     * Subclasses may override it to request a redirect scheme.
     */
    @Nullable
    public BraintreePaymentProvider.DataSchemeSuffix getDataSchemeSuffix() {
        return null;
    }

    /**
     * Absent credentials become a null WhoAmI in the request body. City and client info come from
     * the base activity, and the provider type comes from the PaymentProvider object rather than
     * the string argument.
     */
    private PaymentClientDataRequest getPaymentClientReqBody(PaymentProvider paymentProvider,
                                                             String paymentProviderType,
                                                             PaymentAction paymentAction,
                                                             String nonce,
                                                             String amount,
                                                             PaymentMethodType paymentMethodType,
                                                             Map<String, Integer> extraDetails,
                                                             Optional<WhoAmI> credentialsOptional,
                                                             PaymentData paymentData) throws Exception {
        PaymentClientDataRequest out = new PaymentClientDataRequest(credentialsOptional.orElse(null), getCityId2(), getClientInfo(), paymentProvider.getProviderType(),
                paymentProviderType, paymentData, paymentAction, nonce, amount, paymentMethodType, extraDetails);
        // Logs only the hash code, so request contents such as nonces stay out of the debug log
        // while separate log lines can still be matched.
        LOGGER.debug("getPaymentClientReqBody paymentClientDataReq=" + out.hashCode());
        return out;
    }

    /**
     * Wraps the callback-style fetch request in a Single. Success emits the response's client data
     * result and failure uses tryOnError, so an error after the subscriber has gone away is
     * dropped rather than thrown. Nothing is sent until subscription.
     */
    public Single<PaymentClientDataResult> getPaymentClientDataResult(PaymentClientDataRequest paymentClientDataReq,
                                                                      RetryPolicy retryPolicy) {
        return Single.create(observer -> {
            LOGGER.debug("getPaymentClientDataResult paymentClientDataReq=" + paymentClientDataReq.hashCode());
            PaymentClientDataFetchRequest request = new PaymentClientDataFetchRequest(paymentClientDataReq,
                    response -> observer.onSuccess(response.getPaymentClientDataResult()), observer::tryOnError);
            request.setRetryPolicy(retryPolicy).send();
        });
    }

    /**
     * Convenience form of getPaymentClientRequestWithMap with an empty extra-details map.
     */
    public Single<PaymentClientDataRequest> getPaymentClientRequest(String correlationId,
                                                                    boolean shouldGoToLoginIfNeeded,
                                                                    PaymentAction paymentAction,
                                                                    String nonce,
                                                                    String amount,
                                                                    PaymentProvider paymentProvider,
                                                                    String paymentProviderType,
                                                                    PaymentMethodType paymentMethodType) {
        return getPaymentClientRequestWithMap(correlationId, shouldGoToLoginIfNeeded, paymentAction, nonce,
                amount, paymentProvider, paymentProviderType, paymentMethodType, new ArrayMap<>());
    }

    /**
     * Runs when subscribed. It combines the credentials Maybe and the controller's payment data
     * Single with zip, and blocks the subscribing thread until both are ready. If login navigation
     * left the Maybe empty, toSingle fails with NoSuchElementException, blockingGet rethrows it
     * and Single.create turns it into an error for the observer.
     */
    public Single<PaymentClientDataRequest> getPaymentClientRequestWithMap(String correlationId,
                                                                           boolean shouldGoToLoginIfNeeded,
                                                                           PaymentAction paymentAction,
                                                                           String nonce,
                                                                           String amount,
                                                                           PaymentProvider paymentProvider,
                                                                           String paymentProviderType,
                                                                           PaymentMethodType paymentMethodType,
                                                                           Map<String, Integer> extraDetails) {
        return Single.create(observer -> {
                Maybe<Optional<WhoAmI>> authCredentials = getAuthCredentialsOrLogin(shouldGoToLoginIfNeeded);
                Single<PaymentData> clientToken = paymentController.createPaymentData(this, correlationId, paymentProvider);

                observer.onSuccess(Single.zip(authCredentials.toSingle(), clientToken,
                        (credentialsOptional, paymentData) -> getPaymentClientReqBody(paymentProvider,
                                paymentProviderType, paymentAction, nonce, amount, paymentMethodType,
                                extraDetails, credentialsOptional, paymentData)).blockingGet());
        });
    }

    /**
     * Same as getPaymentClientDataWithMap with an empty extra-details map.
     */
    private Single<PaymentClientDataResult> getPaymentClientData(RetryPolicy retryPolicy,
                                                                 String correlationId,
                                                                 boolean shouldGoToLoginIfNeeded,
                                                                 PaymentAction paymentAction,
                                                                 String nonce,
                                                                 String amount,
                                                                 PaymentProvider googlePayProvider,
                                                                 String paymentProviderType,
                                                                 PaymentMethodType paymentMethodType) {

        return getPaymentClientDataWithMap(retryPolicy, correlationId, shouldGoToLoginIfNeeded, paymentAction,
                nonce, amount, googlePayProvider, paymentProviderType, paymentMethodType, new ArrayMap<>());
    }

    /**
     * Builds the request body, then sends it. The cache() call means every subscriber shares one
     * execution: the request is sent once on first subscription, and its result or error is
     * replayed to later subscribers. requestPaymentNonce depends on this because it subscribes to
     * the same Single several times.
     */
    private Single<PaymentClientDataResult> getPaymentClientDataWithMap(RetryPolicy retryPolicy,
                                                                        String correlationId,
                                                                        boolean shouldGoToLoginIfNeeded,
                                                                        PaymentAction paymentAction,
                                                                        String nonce,
                                                                        String amount,
                                                                        PaymentProvider googlePayProvider,
                                                                        String paymentProviderType,
                                                                        PaymentMethodType paymentMethodType,
                                                                        Map<String, Integer> extraDetails) {
        return getPaymentClientRequestWithMap(
                correlationId,
                shouldGoToLoginIfNeeded,
                paymentAction,
                nonce,
                amount,
                googlePayProvider,
                paymentProviderType,
                paymentMethodType,
                extraDetails)
                .<PaymentClientDataResult>flatMap(req -> fetchPaymentClientData(retryPolicy, req))
                .cache();
    }

    /**
     * Returns a raw SingleSource so it can serve as the flatMap function above.
     */
    private SingleSource fetchPaymentClientData(RetryPolicy retryPolicy, PaymentClientDataRequest req) throws Exception {
        return getPaymentClientDataResult(req, retryPolicy);
    }

    /**
     * The request is only sent when the returned Single is subscribed.
     */
    private Single<GetAvailablePaymentMethodsResponse> fetchAvailablePaymentMethods(@Nullable WhoAmI whoAmI, RetryPolicy retryPolicy) {
        return Single.create(observer -> sendPaymentMethodsRequest(whoAmI, retryPolicy, observer));
    }

    /**
     * The success callback emits the response as is, and errors go through tryOnError, as in
     * getPaymentClientDataResult.
     */
    private void sendPaymentMethodsRequest(WhoAmI whoAmI, RetryPolicy retryPolicy,
                                           SingleEmitter<GetAvailablePaymentMethodsResponse> observer) throws Exception {
        new PaymentMethodsRequest(whoAmI, getCityId2(), getClientInfo(), observer::onSuccess, observer::tryOnError)
                .setRetryPolicy(retryPolicy).send();
    }

    /**
     * An empty credentials Optional sends the request with a null WhoAmI.
     */
    private SingleSource<GetAvailablePaymentMethodsResponse> fetchAvailablePaymentMethodsRequest(RetryPolicy retryPolicy, Optional<WhoAmI> authCredentials) throws Exception {
        return fetchAvailablePaymentMethods(authCredentials.orElse(null), retryPolicy);
    }

    /**
     * Delegates the response-to-list conversion, including any login handling, to the controller.
     */
    private SingleSource<List<PaymentMethodInfo>> fetchPaymentMethodsResponse(String correlationId,
                                                     boolean shouldGoToLoginIfNeeded,
                                                     boolean isOnActive,
                                                     GetAvailablePaymentMethodsResponse response) throws Exception {
        return paymentController.getPaymentMethodList(this, response, correlationId, shouldGoToLoginIfNeeded, isOnActive);
    }

    /** The offered methods for analytics: their server names joined by commas, or null when none were loaded. */
    @Nullable
    protected String describePaymentMethods(@Nullable List<PaymentMethodInfo> paymentMethodInfoList) {
        if (paymentMethodInfoList == null) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (PaymentMethodInfo paymentMethodInfo : paymentMethodInfoList) {
            // A comma goes before every name except the first, so there is no leading or trailing
            // comma. An empty list gives "" rather than null. Entries without a method type fall
            // back to their display name.
            if (names.length() > 0) names.append(',');
            names.append(paymentMethodInfo.getPaymentMethodType() != null ? paymentMethodInfo.getPaymentMethodType().getServerName() : paymentMethodInfo.getName());
        }
        return names.toString();
    }

    /**
     * Returns true at the first credit card entry that requires a ZIP code. A null or empty list,
     * or a list with no such card, gives false.
     */
    protected boolean hasZipRequiredCreditCard(List<PaymentMethodInfo> paymentMethodInfoList) {
        if (paymentMethodInfoList == null) {
            return false;
        }

        for (PaymentMethodInfo paymentMethodInfo : paymentMethodInfoList) {
            if (PaymentMethodType.CREDIT_CARD.equals(paymentMethodInfo.getPaymentMethodType())
                    && paymentMethodInfo.isZipRequired()) {

                return true;
            }
        }

        return false;
    }

    /**
     * Resolves a chosen method for the add-payment-method flow. The client data Single passed to
     * the controller is built but not subscribed here, so its server request is sent only if
     * resolvePaymentMethod subscribes to it.
     */
    protected Single<PaymentMethodForInit> getPaymentMethodForInit(PaymentMethodInfo paymentMethod,
                                                                   CreditCardDetails2 selectedCardDetails,
                                                                   String paymentMethodNonceValue,
                                                                   String correlationId,
                                                                   boolean shouldGoToLoginIfNeeded,
                                                                   Long startTimestamp,
                                                                   ViewableCardDetails cardDetailsFromNonce,
                                                                   boolean isAddingPayment,
                                                                   PaymentClientData paymentClientData) {

        PaymentProviderType paymentProviderType = paymentMethod.getPaymentProviderType();
        PaymentProvider paymentProvider = PaymentProviderFactory.getProvider(paymentProviderType);
        // The 3-D Secure logger always records ADD_PAYMENT_METHOD and has no correlation id,
        // whatever the caller passes.
        ThreeDsAnalyticsLogger threeDsAnalyticsLogger = createThreeDsLogger(PaymentAction.ADD_PAYMENT_METHOD, null, paymentProviderType);

        return paymentController.resolvePaymentMethod(this, paymentMethod, selectedCardDetails,
                        paymentMethodNonceValue, startTimestamp, cardDetailsFromNonce, isAddingPayment,
                        threeDsAnalyticsLogger, paymentProvider,
                        paymentClientData,
                        getPaymentClientData(null, correlationId, shouldGoToLoginIfNeeded,
                                PaymentAction.ADD_PAYMENT_METHOD, null, null, paymentProvider,
                                paymentMethod.getServerPaymentProviderType(), paymentMethod.getPaymentMethodType()))
                .doOnEvent((paymentMethodForInit, t) -> LogUtils.logEvent(LOGGER, "getPaymentMethodForInit", "paymentMethodForInit", paymentMethodForInit, t));
    }

    /**
     * Uses the provider from PaymentProviderFactory for the given type and no extra payment data.
     */
    protected Single<Optional<PaymentNonceDetails>> getPaymentNonce(PaymentRequest paymentRequest,
                                                                    PaymentMethodType paymentMethodType,
                                                                    PaymentAction paymentAction,
                                                                    String correlationId,
                                                                    PaymentProviderType paymentProviderType,
                                                                    String backendPaymentProvider) {

        return getPaymentNonceWithProvider(paymentRequest, paymentMethodType, paymentAction,
                correlationId, paymentProviderType, backendPaymentProvider,
                PaymentProviderFactory.getProvider(paymentProviderType), new ArrayMap<>());
    }

    /**
     * Asks for a nonce when the method type needs one, runs 3-D Secure 2 when the controller says
     * the request needs it, or does both. Both paths also need a non-null provider type. When
     * neither applies, it emits an empty Optional without any server call.
     */
    protected Single<Optional<PaymentNonceDetails>> getPaymentNonceWithProvider(PaymentRequest paymentRequest,
                                                               PaymentMethodType paymentMethodType,
                                                               PaymentAction paymentAction,
                                                               String correlationId,
                                                               PaymentProviderType paymentProviderType,
                                                               String backendPaymentProvider,
                                                               PaymentProvider paymentProvider,
                                                               Map<String, Integer> extraPaymentData) {

        boolean verify3ds2 = paymentController.shouldVerifyWith3ds2(paymentRequest, this) &&
                paymentProviderType != null;

        boolean shouldGetPaymentNonce = (paymentMethodType != null &&
                paymentMethodType.isNoncePaymentRequired()) &&
                        paymentProviderType != null;

        Single<Optional<PaymentNonceDetails>> paymentNonceSingle;
        // defer keeps requestPaymentNonce, and the client data request it builds, from running
        // until subscription, and builds them again for each subscriber.
        if (shouldGetPaymentNonce || verify3ds2) {
            paymentNonceSingle = Single.<Optional<PaymentNonceDetails>>defer(() -> requestPaymentNonce(paymentAction, correlationId, paymentRequest, paymentProvider,
                    backendPaymentProvider, paymentMethodType, extraPaymentData, shouldGetPaymentNonce, paymentProviderType))
                    .doOnEvent((o, throwable) -> LogUtils.logEvent(LOGGER, "requestPaymentNonce", "PaymentNonce", o, throwable));
        } else {
            paymentNonceSingle = Single.just(Optional.empty());
        }

        return paymentNonceSingle;
    }

    /**
     * Builds one cached client data Single with no retry policy and login navigation enabled. The
     * provider first checks whether Google Pay is available against it, and then
     * resolvePaymentNonce reuses the same Single.
     */
    private SingleSource<Optional<PaymentNonceDetails>> requestPaymentNonce(PaymentAction paymentAction, String correlationId, PaymentRequest paymentRequest, PaymentProvider paymentProvider, String backendPaymentProvider, PaymentMethodType paymentMethodType, Map<String, Integer> extraPaymentData, boolean shouldGetPaymentNonce, PaymentProviderType paymentProviderType) throws Exception {
        // A price of zero or less, or a null request, sends a null amount (see
        // getPriceInCentsString).
        Single<PaymentClientDataResult> paymentClientData = getPaymentClientDataWithMap(null,
                null, true, paymentAction, correlationId,
                getPriceInCentsString(paymentRequest), paymentProvider, backendPaymentProvider,
                paymentMethodType,extraPaymentData);
        return paymentProvider.checkGooglePayAvailable(paymentClientData).flatMap(isAvailable -> resolvePaymentNonce(shouldGetPaymentNonce, paymentMethodType, paymentRequest, paymentProvider, paymentClientData, paymentAction, correlationId, paymentProviderType, isAvailable));
    }

    /**
     * Chooses one of three paths. When a nonce is required, it fetches one from the controller and
     * may then pass it through 3-D Secure. When no nonce is needed but the method and provider
     * require 3-D Secure, it runs verification with a null nonce string. Otherwise it emits an
     * empty Optional.
     */
    private SingleSource resolvePaymentNonce(boolean shouldGetPaymentNonce, PaymentMethodType paymentMethodType, PaymentRequest paymentRequest, PaymentProvider paymentProvider, Single<PaymentClientDataResult> paymentClientData, PaymentAction paymentAction, String correlationId, PaymentProviderType selectedPaymentProvider, Boolean isAvailable) throws Exception {
        if (shouldGetPaymentNonce) {
            return fetchPaymentNonce(paymentMethodType, paymentRequest,
                    paymentProvider, paymentClientData).flatMap(nonce -> handleOptionalNonce(paymentMethodType, paymentAction, correlationId,
                    paymentClientData, selectedPaymentProvider, paymentProvider, isAvailable,
                    nonce));
        } else if (paymentController.isRequire3ds(paymentMethodType, paymentProvider)) {
            // Reached only when verify3ds2 started the flow, so there is no earlier nonce to
            // verify.
            return createNonceFromProvider(paymentMethodType, createThreeDsLogger(paymentAction, correlationId,
                    selectedPaymentProvider), null, paymentClientData, paymentProvider, isAvailable);
        } else {
            return Single.just(Optional.empty());
        }
    }

    /**
     * Reuses the cached client data Single rather than starting another request.
     */
    private Single<Optional<PaymentNonceDetails>> fetchPaymentNonce(PaymentMethodType paymentMethodType, PaymentRequest paymentRequest, PaymentProvider paymentProvider, Single<PaymentClientDataResult> paymentClientData) {
        return paymentController.requestPaymentNonce(this, paymentRequest, paymentMethodType,
                paymentProvider, paymentClientData);
    }

    private SingleSource handleOptionalNonce(PaymentMethodType paymentMethodType, PaymentAction paymentAction, String correlationId, Single<PaymentClientDataResult> paymentClientData, PaymentProviderType selectedPaymentProvider, PaymentProvider paymentProvider, Boolean isAvailable, Optional<PaymentNonceDetails> nonce) throws Exception {
        return createNonceFromOptional(nonce, paymentMethodType, paymentAction,
                correlationId, paymentClientData, selectedPaymentProvider, paymentProvider, isAvailable);
    }

    /**
     * Verification only runs when a nonce came back and the method and provider require 3-D
     * Secure. An empty Optional, or a method without that need, is passed through unchanged.
     */
    private Single<Optional<PaymentNonceDetails>> createNonceFromOptional(Optional<PaymentNonceDetails> nonce, PaymentMethodType nonceInfo, PaymentAction paymentAction, String correlationId, Single<PaymentClientDataResult> clientData, PaymentProviderType paymentProviderType, PaymentProvider paymentProvider, boolean isAvailable) {
        if (nonce.isPresent() && paymentController.isRequire3ds(nonceInfo, paymentProvider)) {
            return createNonceFromProvider(nonceInfo, createThreeDsLogger(paymentAction, correlationId, paymentProviderType), nonce.get().getNonce(), clientData, paymentProvider, isAvailable);
        } else {
            return Single.just(nonce);
        }
    }

    /**
     * The controller's result string becomes the nonce, tagged with the method type. doOnEvent
     * logs both success and failure to the 3-D Secure logger before the mapping, and errors still
     * propagate to the caller.
     */
    private Single<Optional<PaymentNonceDetails>> createNonceFromProvider(PaymentMethodType nonceInfo, ThreeDsAnalyticsLogger threeDsAnalyticsLogger, String nonceString, Single<PaymentClientDataResult> clientData,
                                                                         PaymentProvider paymentProvider, boolean isAvailable) {
        return paymentController.getPaymentString(this, nonceString, threeDsAnalyticsLogger, clientData,
                paymentProvider, isAvailable)
                .doOnEvent(threeDsAnalyticsLogger::logResult)
                .map(response -> Optional.of(new PaymentNonceDetails(response, nonceInfo)));
    }

    /**
     * Entry point for a charge with no extra payment data, resolved against the profile's current
     * payment method.
     */
    protected Single<Optional<PaymentNonceDetails>> getPaymentNonceForRequest(PaymentRequest paymentRequest,
                                                               PaymentAction paymentAction,
                                                               String correlationId) {

        return getPaymentNonceForCurrentMethod(paymentRequest, paymentAction, correlationId, new ArrayMap<>());
    }

    /** {@link #getPaymentNonceForRequest} under the name the credit screen calls it by. */
    protected Single<Optional<PaymentNonceDetails>> requestPaymentNonce(PaymentRequest paymentRequest, PaymentAction paymentAction,
                                                                        String correlationId) {
        return getPaymentNonceForRequest(paymentRequest, paymentAction, correlationId);
    }

    /** Shows the error's dialog ({@link #showErrorDialog}). */
    protected void showError(Throwable error, DialogInterface.OnClickListener listener) {
        showErrorDialog(error, listener);
    }

    /**
     * Reads the method, provider and backend provider name from the profile's current payment
     * method details. Credit purchases with a method needing web view auth go straight to web
     * verification at the "pre_credit_transaction" stage. Methods that create a payment session
     * before a charge let the server decide between web verification and a ready nonce. All other
     * methods follow the provider nonce path.
     */
    protected Single<Optional<PaymentNonceDetails>> getPaymentNonceForCurrentMethod(PaymentRequest paymentRequest,
                                                               PaymentAction paymentAction,
                                                               String correlationId,
                                                               Map<String, Integer> extraPaymentData) {

        PaymentMethodDetails paymentMethodDetails = ProfileUtils.getCurrentPaymentMethodDetails();
        PaymentMethodType currentPaymentMethod = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getPaymentMethod());
        PaymentProviderType currentProvider = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getPaymentProviderType());
        String backendPaymentProvider = ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getServerPaymentProviderType());

        // Checked first, so a web-view-auth method used for a credit purchase never starts a
        // payment session, even if it also has the session flag.
        if (requiresWebViewAuth(paymentMethodDetails) && isCreditPurchase(paymentAction)) {
            logPaymentRequestAnalytics(currentPaymentMethod, paymentAction, correlationId, true, currentProvider, paymentRequest);
            return handleWebVerification(paymentAction, correlationId, currentPaymentMethod,
                    "pre_credit_transaction", null, null);
        } else if (shouldCreatePaymentSession(ProfileUtils.getCurrentPaymentMethodDetails())) {
            // The session start is logged before the request is built, so the log appears even if
            // the request later fails.
            EventTracker.getInstance(this).trackAnalyticsLog(new PaymentSessionStartLog(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                    ObjectUtils.resolveOrNull(() -> currentPaymentMethod.getServerName()),
                    ObjectUtils.resolveOrNull(() -> currentProvider.toString()),
                    ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getServerPaymentProviderType()),
                    ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequest.getPriceInCents())),
                    correlationId));
            // No retry policy, and login navigation is enabled for the client data fetch.
            return getPaymentClientDataWithMap(null, null, true,
                    paymentAction, correlationId, getPriceInCentsString(paymentRequest),
                    PaymentProviderFactory.getProvider(currentProvider), backendPaymentProvider,
                    currentPaymentMethod, extraPaymentData).
                    flatMap(paymentClientDataResult -> handlePaymentClientResult(paymentAction, currentPaymentMethod,
                            currentProvider, paymentMethodDetails, paymentRequest, correlationId, paymentClientDataResult));
        } else {
            // The NRCC log is written with hasWebViewState false, because this path uses no web
            // view.
            logPaymentRequestAnalytics(currentPaymentMethod, paymentAction, correlationId, false, currentProvider, paymentRequest);
            return getPaymentNonceWithProvider(paymentRequest, currentPaymentMethod, paymentAction,
                    correlationId, currentProvider, backendPaymentProvider,
                    PaymentProviderFactory.getProvider(currentProvider), extraPaymentData);
        }
    }

    /**
     * Logs the request outcome, then branches. If the server returned a web view state, its stage,
     * env and extra details drive web verification. Otherwise a nonce in the result is wrapped
     * with the current method type. If neither is present, a server error dialog is shown and an
     * empty Optional is emitted, so the chain succeeds without a nonce instead of failing.
     */
    private SingleSource handlePaymentClientResult(PaymentAction paymentAction, PaymentMethodType currentPaymentMethod,
                                                   PaymentProviderType currentProvider, PaymentMethodDetails paymentMethodDetails,
                                                   PaymentRequest paymentRequest, String correlationId,
                                                   PaymentClientDataResult paymentClientDataResult) throws Exception {

        EventTracker.getInstance(this).trackAnalyticsLog(new PaymentRequestLog(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                ObjectUtils.resolveOrNull(() -> currentPaymentMethod.getServerName()),
                ObjectUtils.resolveOrNull(() -> currentProvider.toString()),
                ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getServerPaymentProviderType()),
                ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequest.getPriceInCents())),
                paymentClientDataResult.getWebViewState() != null, correlationId, paymentClientDataResult.getClientToken()));

        if (paymentClientDataResult.getWebViewState() != null) {
            return handleWebVerification(paymentAction, correlationId, currentPaymentMethod,
                    ObjectUtils.resolveOrNull(() -> paymentClientDataResult.getWebViewState().getStage()),
                    ObjectUtils.resolveOrNull(() -> paymentClientDataResult.getWebViewState().getEnv()),
                    ObjectUtils.resolveOrNull(() -> paymentClientDataResult.getWebViewState().getExtraDetails()));
        } else {
            if (paymentClientDataResult.getNonce() != null) {
                return Single.just(Optional.of(new PaymentNonceDetails(paymentClientDataResult.getNonce(), currentPaymentMethod)));
            } else {
                DialogUtils.showErrorDialog(this, getString(maacom.saptco.R.string.error_server));
                return Single.just(Optional.empty());
            }
        }
    }

    /**
     * First fetches verification details, which must include a non-empty URL, then opens the web
     * payment screen. The emitted nonce is whatever that screen reports back.
     */
    private Single<Optional<PaymentNonceDetails>> handleWebVerification(PaymentAction paymentAction, String correlationId, PaymentMethodType currentPaymentMethod, String stage, String env, Map<String, String> extraDetails) {
        return requestWebVerification(new PaymentVerificationInfo(correlationId, paymentAction, currentPaymentMethod),
                stage, env, extraDetails)
                .flatMap(webVerificationResponse -> launchWebVerification(paymentAction, webVerificationResponse));
    }

    private void logPaymentRequestAnalytics(PaymentMethodType currentPaymentMethod, PaymentAction paymentAction,
                                            String correlationId, boolean hasWebViewState,
                                            PaymentProviderType currentProvider,
                                            PaymentRequest paymentRequest) {

        // Only NRCC payments produce this log; other method types log nothing here.
        if (PaymentMethodType.NRCC.equals(currentPaymentMethod)) {
            EventTracker.getInstance(this).trackAnalyticsLog(new NrccPaymentLog(ObjectUtils.resolveOrNull(() -> paymentAction.toValue()),
                    correlationId,
                    hasWebViewState,
                    ObjectUtils.resolveOrNull(() -> currentProvider.toString()),
                    ObjectUtils.resolveOrNull(() -> String.valueOf(paymentRequest.getPriceInCents()))));
        }
    }

    /**
     * Nothing is sent until subscription. stage, env and extraDetails may all be null, as in the
     * credit purchase path, which passes only a stage.
     */
    private Single<WebVerificationResponse> requestWebVerification(PaymentVerificationInfo extras, @Nullable String stage,
                                                                   @Nullable String env, @Nullable Map<String, String> extraDetails) {

        return Single.create(observer -> sendWebVerificationRequest(stage, env, extraDetails, extras,
                observer));
    }

    /**
     * The returned Single completes only when the web payment listener reports a result or a
     * dismissal.
     */
    private SingleSource<Optional<PaymentNonceDetails>> launchWebVerification(PaymentAction paymentAction, WebVerificationResponse webViewVerificationResponse) throws Exception {
        return Single.create(observer -> launchWebPayment(webViewVerificationResponse, paymentAction, observer));
    }

    private ThreeDsAnalyticsLogger createThreeDsLogger(PaymentAction paymentAction, String correlationId, PaymentProviderType paymentProviderType) {
        ThreeDsAnalyticsLogger threeDsAnalyticsLogger = new ThreeDsAnalyticsLogger();
        threeDsAnalyticsLogger.setPaymentAction(paymentAction);
        threeDsAnalyticsLogger.setPaymentProviderType(paymentProviderType);
        threeDsAnalyticsLogger.setCorrelationId(correlationId);
        return threeDsAnalyticsLogger;
    }

    /**
     * A null details object counts as no session.
     */
    private boolean shouldCreatePaymentSession(PaymentMethodDetails paymentMethodDetailsByTripEstimate) {
        return paymentMethodDetailsByTripEstimate != null && paymentMethodDetailsByTripEstimate.isCreatePaymentSessionBeforeCharge();
    }

    private void sendWebVerificationRequest(@Nullable String stage,
                                            @Nullable String env, @Nullable Map<String, String> extraDetails,
                                            PaymentVerificationInfo extras,
                                            SingleEmitter<WebVerificationResponse> observer) throws Exception {
        // The request also carries the device locale. The error callback uses tryOnError, so a
        // late error after disposal is ignored.
        new WebVerificationDetailsRequest(getClientInfo(), env, getCityId2(), stage, extraDetails, LocaleUtils.getLocale(this),
                extras, observer::tryOnError,
                response -> {
                    // TextUtils.isEmpty is true for both null and "", so a missing URL fails the
                    // Single rather than opening a blank web page.
                    if (!TextUtils.isEmpty(response.getUrl())) {
                        observer.onSuccess(response);
                    } else {
                        observer.tryOnError(new Throwable("Web view verification response has an empty URL"));
                    }
                }).send();
    }

    /**
     * Comparing from the constant side makes a null action return false.
     */
    private boolean isCreditPurchase(PaymentAction paymentAction) {
        return PaymentAction.PURCHASE_CREDIT.equals(paymentAction);
    }

    private boolean requiresWebViewAuth(PaymentMethodDetails paymentMethodDetails) {
        return paymentMethodDetails != null && paymentMethodDetails.isTransactionWebViewAuth();
    }

    /**
     * Only PURCHASE_CREDIT maps to a screen; every other action gives null. A null action makes
     * the switch throw NullPointerException.
     */
    private AccessFromScreenEnum toAccessFromScreen(PaymentAction paymentAction) {
        switch (paymentAction) {
            case PURCHASE_CREDIT:
                return AccessFromScreenEnum.RideCredit;
            default:
                return null;
        }
    }

    /**
     * Returns the price in cents as text only when it is positive. For example, 1250 gives "1250",
     * while 0, a negative price or a null request gives null, so no amount is sent.
     */
    @Nullable
    private String getPriceInCentsString(PaymentRequest paymentRequest) {
        int priceInCents = paymentRequest != null ? paymentRequest.getPriceInCents() : 0;
        return priceInCents > 0 ? String.valueOf(priceInCents) : null;
    }

    /**
     * Connects the web payment screen to the emitter through a listener stored in the
     * WebPaymentListenerManager singleton. A later call replaces the listener, so only the latest
     * web payment can complete its Single.
     */
    private void launchWebPayment(WebVerificationResponse response, PaymentAction paymentAction, SingleEmitter<Optional<PaymentNonceDetails>> observer) throws Exception {

        AnnouncementDialogListener paymentWebResultListener = new AnnouncementDialogListener() {
            @Override
            public void onDialogAction(BaseViaRiderActivity activity, String data, String paymentMethodName, boolean hasWebViewState, View view, String correlationId) {
                LOGGER.debug("onWebPaymentFinished");
                // The data string from the web flow becomes the nonce, and the payment method type
                // is looked up from the reported method name. The reporting activity is then
                // finished.
                observer.onSuccess(Optional.of(new PaymentNonceDetails(data,
                        PaymentMethodType.forValue(paymentMethodName))));

                activity.finish();
            }

            @Override
            public void onDismiss() {
                LOGGER.debug("onWebPaymentCanceled");
                // A dismissal fails the Single with a NonceCreationException, which has a null
                // message argument and code 0. tryOnError avoids throwing if a result was already
                // emitted.
                observer.tryOnError(new NonceCreationException(null, 0));
            }
        };

        WebPaymentListenerManager.getInstance().setListener(paymentWebResultListener);

        // Reads the persona id from the current user, which must exist at this point.
        String uuid = String.valueOf(ProfileUtils.getCurrentUser().getPersonaId());
        WebPaymentActivityBuilder webPaymentActivityBuilder = new WebPaymentActivityBuilder();
        webPaymentActivityBuilder.setActivity(this);
        webPaymentActivityBuilder.setWebVerificationResponse(response);
        webPaymentActivityBuilder.setPersonaId(uuid);
        webPaymentActivityBuilder.setAccessFromScreen(toAccessFromScreen(paymentAction));
        // The flow name is fixed to "add_payment_method" for every payment action, including
        // credit purchases.
        webPaymentActivityBuilder.setFlowName("add_payment_method");
        // The web payment result reaches this class through the listener set above, not through
        // onActivityResult, which reacts only to code 3.
        startActivityForResultWithAnimation(webPaymentActivityBuilder.build(),
                14);
    }

    /**
     * Callback for the permission prompt shown after a denial. A true answer opens the app's
     * permission settings through PermissionHelper.
     */
    private void onCameraPermissionResult(Boolean granted) {
        if (granted) {
            PermissionHelper.openPermissionSettings(this);
        }
    }

    /**
     * A grant logs the scan start, hides the keyboard and opens the scanner under request code 3,
     * so onActivityResult can pick up the result. A null or false grant shows the settings prompt
     * only when the helper records the camera permission as denied; otherwise nothing happens.
     */
    private void launchCardScanner(Boolean granted) {
        if (Boolean.TRUE.equals(granted)) {
            EventTracker.getInstance(this).trackAnalyticsLog(new CardScanStartLog());
            AnalyticsEventUtils.trackEvent(TrackType.TAP, "SCAN_CARD");
            KeyboardUtils.hideKeyboard(this);

            Intent scanIntent = new Intent(this, CardIOActivity.class);

            // These extras set up the scanner: manual entry and confirmation are suppressed, the
            // expiry date is scanned, and the logo is hidden.
            scanIntent.putExtra("io.card.payment.suppressManual", true);
            scanIntent.putExtra("io.card.payment.scanExpiry", true);
            scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
            scanIntent.putExtra("io.card.payment.hideLogo", true);
            scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

            startActivityForResultWithAnimation(scanIntent, 3);
        } else {
            if (permissionHelper.wasPermissionDenied(PermissionHelper.CAMERA_PERMISSION)) {
                PermissionHelper.showPermissionPrompt(
                        this,
                        getString(maacom.saptco.R.string.permission_camera_prompt),
                        this::onCameraPermissionResult
                );
            }
        }
    }

    /**
     * Rounds to the nearest cent, so binary fractions do not lose a cent. For example,
     * 0.29 * 100 is 28.999…, which becomes 29.
     */
    public int toCents(double priceDecimal) {
        // The result is only valid while the cents fit an int, up to 2147483647. Beyond that, the
        // long-to-int cast keeps only the low 32 bits.
        return (int) Math.round(priceDecimal * 100);
    }
}
