/*
 * Hosts the screen where a rider adds a new payment method or replaces the details of an existing
 * one, then hands the saved method back to the caller in the activity result. On creation it asks
 * the inherited payment controller, once per supplied container, whether that method may be
 * offered, and fills the selection view after the last answer arrives. Choosing a method swaps the
 * field listeners that drive the save button; saving runs submitPaymentMethod, which builds an
 * init object asynchronously and sends either an add or an update request. Success refreshes the
 * cached account before finishing with RESULT_OK, while failures restore the save button, hide the
 * progress overlay and show a dialog.
 */
package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;
import com.mparticle.MParticle;

import io.card.payment.CreditCard;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.billing.BillingCardValidationLog;
import via.rider.analytics.logs.billing.BillingCardScanLog;
import via.rider.analytics.logs.billing.BillingPaymentBlockerLog;
import via.rider.analytics.logs.billing.BillingPaymentMethodSelectLog;
import via.rider.analytics.logs.billing.BillingBlockerLog;
import via.rider.analytics.logs.billing.BillingCardAddedLog;
import via.rider.analytics.logs.billing.BillingAddCardResultLog;
import via.rider.analytics.logs.billing.BillingPaymentMethodsLoadedLog;
import via.rider.components.CustomTextView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCardDetails2;
import via.rider.components.payment.creditcard.CreditCardInputView;
import via.rider.components.payment.BankInfoInputView;
import via.rider.components.payment.BasePaymentMethodHandler;
import via.rider.components.payment.VoucherInputView;
import via.rider.components.payment.PaymentMethodInfoUpdater;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.features.payment_methods.model.PaymentMethodsContainer;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.error.RiderMissingCPFError;
import via.rider.frontend.error.TouristMissingCPFError;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.request.CommuterBenefitBinsRequest;
import via.rider.frontend.request.UpdateCreditCardRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodAndTokenContainer;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.model.payments.PaymentClientData;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AnnouncementUtils;
import via.rider.util.KeyboardVisibilityMonitor;

/**
 * Edit mode is decided only by whether the current intent carries EXTRA_CARD_TO_EDIT; that single
 * check picks the help text, the add-or-update request, and the card id and default flag placed in
 * the card details.
 */
public class EditPaymentMethodsActivity extends PaymentMethodActivity implements PaymentMethodSelectionListener {

    /**
     * Public result keys that callers read: the saved card response, the API error (written only
     * when no card is present), and whether the save was an update. setResultAndFinish is the only
     * writer.
     */
    public static final String RESULT_EXTRA_ERROR = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR";
    public static final String RESULT_EXTRA_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";
    public static final String RESULT_EXTRA_IS_EDIT = "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";
    /**
     * Written into the result only when a card was being edited, holding the PaymentMethodDetails
     * the screen was launched with.
     */
    private static final String RESULT_ORIGIN_CARD = "via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD";
    /**
     * Only the presence of this extra matters for edit mode; its value is read back by
     * getCardToEdit for the card id and default flag.
     */
    private static final String EXTRA_CARD_TO_EDIT = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT";
    private static final String EXTRA_USER_PROFILE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE";
    private static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
    private static final String EXTRA_PROFILE_ID = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID";
    private static final String EXTRA_PERSONA_TYPE = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE";

    /**
     * Commuter-benefit card prefixes may come in through this extra; when it is absent or empty,
     * onCreate fetches them from the server instead.
     */
    private static final String EXTRA_CC_BINS = "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS";
    private static final ViaLogger logger = ViaLogger.getLogger(EditPaymentMethodsActivity.class);

    private AvailablePaymentMethodsView paymentMethodsView;
    private LinearLayout cardInfoContainer;
    private RelativeLayout progressLayout;
    private CustomTextView billingHelpText;
    /**
     * Set in onPaymentMethodSelected for methods that need input and read by onSaveBilling;
     * methods that are submitted as soon as they are chosen, such as cash or PayPal, never assign
     * it.
     */
    private PaymentMethodInfo selectedPaymentMethod;
    private AccessFromScreenEnum accessFromScreen;
    /**
     * Replaced by a new list when the server response arrives, so a credit-card view attached
     * before then keeps the list it was given; attachCreditCardListeners passes whatever list is
     * current at each credit-card selection.
     */
    private List<String> commuterBenefitBins;
    /**
     * Stays null when the launch intent has no profile id extra; it is sent with add requests
     * only, not with updates.
     */
    private Long profileId;
    private RelativeLayout bottomHintLayout;
    /**
     * Deep copy of the launch extras, taken once in onCreate and handed to the payment controller
     * on every onResume; onNewIntent does not refresh it.
     */
    private Bundle savedExtras;


    /**
     * Shared by the wallet updater and the generic handlers: true enables the save button and
     * announces it as enabled for talkback, false disables it and announces the fields as not
     * valid.
     */
    private ActionCallback<Boolean> genericFieldsCallback = new ActionCallback<Boolean>() {
        @Override
        public void call( @Nullable Boolean param ) {
            if( param ){
                paymentMethodsView.setSaveButtonEnabled( true );
                paymentMethodsView.setSaveButtonContentDescription( R.string.talkback_cc_join_enabled );
            }
            else {
                paymentMethodsView.setSaveButtonEnabled( false );
                paymentMethodsView.setSaveButtonContentDescription( R.string.talkback_cc_join_disabled_not_valid );
            }
        }
    };


    /**
     * Active only while credit card is the selected method; each edit re-evaluates the save button
     * from the card's own validity, without touching the talkback description as the other
     * callbacks do.
     */
    private CreditCardInputView.CardFilledListener creditCardListener = new CreditCardInputView.CardFilledListener() {
        @Override
        public void onCardChanged( CreditCardDetails2 creditCard ) {
            paymentMethodsView.setSaveButtonEnabled( creditCard.isValid() );
        }

        @Override
        public void onCardInvalid() {
            // An invalid card only records an analytics event; the save button is left to
            // onCardChanged.
            AnalyticsLogger.logCustomEvent( "Credit card is not valid." );
        }
    };

    /**
     * A voucher counts as ready as soon as its code is non-empty; no format check is made here.
     */
    private ActionCallback<String> voucherCodeCallback = new ActionCallback<String>() {
        @Override
        public void call( @Nullable String param ) {
            paymentMethodsView.setSaveButtonEnabled( !TextUtils.isEmpty( param ) );
        }
    };

    /**
     * Same enable and talkback logic as genericFieldsCallback, attached to the SEPA bank fields by
     * setBankInfoListener.
     */
    private ActionCallback<Boolean> bankInfoCallback = new ActionCallback<Boolean>() {
        @Override
        public void call( @Nullable Boolean param ) {
            if( param ){
                paymentMethodsView.setSaveButtonEnabled( true );
                paymentMethodsView.setSaveButtonContentDescription( R.string.talkback_cc_join_enabled );
            }
            else {
                paymentMethodsView.setSaveButtonEnabled( false );
                paymentMethodsView.setSaveButtonContentDescription( R.string.talkback_cc_join_disabled_not_valid );
            }
        }
    };

    /**
     * Caller extras are copied first, so the profile id, account, access screen and payment-method
     * list written afterwards override any same-named keys. A null container list becomes an empty
     * one. The current persona id is read through resolveOrNull, so the stored profile id may be
     * null.
     */
    public static Intent createAddPaymentMethodIntent( Context context, List<PaymentMethodAndTokenContainer> paymentMethodContainers, Bundle extras ) {
        Intent intent = new Intent( context, EditPaymentMethodsActivity.class );
        if( extras != null ) {
            intent.putExtras( extras );
        }
        intent.putExtra( EXTRA_PROFILE_ID, (Serializable) ObjectUtils.resolveOrNull( () -> ProfileUtils.getCurrentProfile().getPersonaId() ) );
        intent.putExtra( EXTRA_USER_PROFILE, ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse() );
        intent.putExtra( EXTRA_ACCESS_FROM_SCREEN, AccessFromScreenEnum.Billing );
        List<PaymentMethodAndTokenContainer> containers = paymentMethodContainers == null ? new ArrayList<>() : paymentMethodContainers;
        // Wrapping the list in a PaymentMethodsContainer lets the whole list travel as one extra
        // under this key string.
        intent.putExtra( "via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE", new PaymentMethodsContainer( containers ) );
        return intent;
    }

    /**
     * Puts EXTRA_CARD_TO_EDIT, which switches the screen into edit mode, and no access-screen
     * extra, so onCreate falls back to Billing for analytics; the persona is fixed to PERSONAL.
     */
    public static Intent createEditPaymentMethodIntent( Context context, GetAccountResponse account, PaymentMethodDetails cardToEdit, Long profileId ) {
        Intent intent = new Intent( context, EditPaymentMethodsActivity.class );
        intent.putExtra( EXTRA_USER_PROFILE, account );
        intent.putExtra( EXTRA_CARD_TO_EDIT, cardToEdit );
        intent.putExtra( EXTRA_PROFILE_ID, profileId );
        intent.putExtra( EXTRA_PERSONA_TYPE, PersonaType.PERSONAL );
        return intent;
    }


    /**
     * Reports the EDIT suffix for Braintree data schemes whether the screen is adding or editing.
     */
    @Nullable
    @Override
    public BraintreePaymentProvider.DataSchemeSuffix getDataSchemeSuffix() {
        return BraintreePaymentProvider.DataSchemeSuffix.EDIT;
    }

    /**
     * Resolves the views and launch extras, then shows the progress overlay until the method list
     * is ready; onPaymentMethodsLoaded is what hides it. When the inherited container is null,
     * nothing in this method loads methods or hides the overlay.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        bottomHintLayout = findViewById( R.id.rlEditCcBottomHint );
        bottomHintLayout.setVisibility(View.VISIBLE);
        paymentMethodsView = findViewById( R.id.llPaymentMethods );
        cardInfoContainer = findViewById( R.id.rlCardInfoContainer );
        progressLayout = findViewById( R.id.progress_layout );
        billingHelpText = findViewById( R.id.billing_help_one );
        // The help text differs between replacing an existing card and adding a new method.
        billingHelpText.setText(isEditingCard() ? R.string.enter_new_info : R.string.edit_cards_enter_payment_method);

        if( getIntent().hasExtra( EXTRA_ACCESS_FROM_SCREEN )){
            accessFromScreen = (AccessFromScreenEnum) getIntent().getSerializableExtra( EXTRA_ACCESS_FROM_SCREEN );
        }
        else {
            accessFromScreen = AccessFromScreenEnum.Billing;
        }

        // Without the extra, profileId stays null; with it, -1 is what getLongExtra returns when
        // no long can be read from the stored value.
        if( getIntent().hasExtra( EXTRA_PROFILE_ID ) ){
            profileId = getIntent().getLongExtra( EXTRA_PROFILE_ID, -1 );
        }
        logger.debug( "onCreate, profileId = " + profileId );

        progressLayout.setVisibility( View.VISIBLE );

        if( paymentMethodsContainer != null ) {
            List<PaymentMethodAndTokenContainer> containerList = paymentMethodsContainer.getPaymentMethodsList();
            List<PaymentMethodInfo> listToReturn = new ArrayList<>();
            // Each container's eligibility check answers asynchronously on the main thread; the
            // counter records how many have answered so the load fires once, after the last. For
            // example, with three containers of which two are allowed, the third answer brings the
            // counter to 3, equal to the list size, and a two-item list is shown.
            AtomicInteger counter = new AtomicInteger();
            containerList.forEach( paymentMethodAndTokenContainer -> fetchPaymentMethodInfo( listToReturn, counter, containerList, paymentMethodAndTokenContainer ) );
            // An empty list starts no checks, so the counter could never reach its target; the
            // empty load is reported directly instead.
            if( containerList.isEmpty() ) {
                onPaymentMethodsLoaded( listToReturn, null );
            }
        }
        // Bins from the intent are used as given; when there are none, a server request fills the
        // field later, possibly after a card view has already been set up.
        commuterBenefitBins = getCommuterBenefitBinsExtra();
        if( commuterBenefitBins == null || commuterBenefitBins.isEmpty() ) {
            loadCommuterBenefitBins();
        }

        // keep a copy of the launch extras for the payment controller
        if( savedExtras == null ){
            // deepCopy keeps later changes to the intent's extras out of the saved bundle; with no
            // extras at all an empty bundle is stored so onResume always has something to pass.
            if( getIntent().getExtras() != null ) {
                savedExtras = getIntent().getExtras().deepCopy();
            }
            else {
                savedExtras = new Bundle();
            }
        }
    }

    /**
     * Asks the payment controller whether this container's method can be added, passing its client
     * data, info and the edit flag, and forwards the boolean answer on the main thread; the
     * subscription is handed to addDisposable.
     */
    private void fetchPaymentMethodInfo( List<PaymentMethodInfo> listToReturn, AtomicInteger counter, List<PaymentMethodAndTokenContainer> containerList, PaymentMethodAndTokenContainer paymentMethodAndTokenContainer ) {
        addDisposable( paymentController.canAddPaymentMethod( this, paymentMethodAndTokenContainer.getPaymentClientDataResult(), paymentMethodAndTokenContainer.getPaymentMethodInfo(), isEditingCard() ).observeOn( AndroidSchedulers.mainThread() )
            .subscribe( paymentMethodInfoResult -> onPaymentMethodContainerReady( listToReturn, paymentMethodAndTokenContainer, counter, containerList, paymentMethodInfoResult ) ) );
    }

    /**
     * Allowed methods are appended in the order the answers arrive, not the order of
     * containerList. The load callback fires when the count equals the list size, so each
     * container has to answer exactly once for the list to appear.
     */
    private void onPaymentMethodContainerReady( List<PaymentMethodInfo> listToReturn, PaymentMethodAndTokenContainer paymentMethodAndTokenContainer, AtomicInteger counter, List<PaymentMethodAndTokenContainer> containerList, Boolean paymentMethodInfoResult ) throws Exception {
        if( paymentMethodInfoResult ) {
            listToReturn.add( paymentMethodAndTokenContainer.getPaymentMethodInfo() );
        }
        counter.getAndIncrement();
        if( counter.get() == containerList.size() ){
            onPaymentMethodsLoaded( listToReturn, null );
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes the getIntent-based helpers, such as isEditingCard,
        // getCardToEdit and getUserProfile, read the new extras; savedExtras still holds the copy
        // taken at creation.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume with the extras captured in onCreate, not with those of a
        // later intent.
        paymentController.applyIntentExtras( this, savedExtras );
    }

    /**
     * Skipped entirely when offline; a failed request is only logged and leaves
     * commuterBenefitBins as it was.
     */
    private void loadCommuterBenefitBins() {
        if( ConnectivityUtils.isConnected( this ) ){
            CommuterBenefitBinsRequest commuterBenefitBinsRequest = new CommuterBenefitBinsRequest(
                getCredentialsOrExit(), getCityId2(), getClientInfo(),
                this::onCommuterBenefitsReceived,
                error -> logger.debug( "fail to get ccbins" )
            );
            commuterBenefitBinsRequest.send();
        }

    }

    private List<String> getCommuterBenefitBinsExtra() {
        return getIntent().hasExtra( EXTRA_CC_BINS ) ? getIntent().getStringArrayListExtra( EXTRA_CC_BINS ) : new ArrayList<>();
    }

    private void onCommuterBenefitsReceived( GetCommuterBenefitsResponse response ) {
        // Copies the server's bins into a new list; card views attached before this keep the
        // previous list object.
        commuterBenefitBins = new ArrayList<>( response.getCBBins() );
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_credit_card_info_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getTitleKey() {
        // A lookup key for the toolbar title, not the title text itself.
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    /**
     * Edit mode depends on whether the extra exists, not on its value.
     */
    private boolean isEditingCard(){
        return getIntent().hasExtra( EXTRA_CARD_TO_EDIT );
    }

    private PaymentMethodDetails getCardToEdit(){
        return getIntent().hasExtra( EXTRA_CARD_TO_EDIT ) ?
                (PaymentMethodDetails)getIntent().getSerializableExtra( EXTRA_CARD_TO_EDIT ) : null;
    }

    /**
     * Returns the account passed at launch rather than any cached account; null when no extra was
     * given, which makes the phone, email and name lookups return null.
     */
    private GetAccountResponse getUserProfile(){
        return getIntent().hasExtra( EXTRA_USER_PROFILE ) ?
                (GetAccountResponse)getIntent().getSerializableExtra( EXTRA_USER_PROFILE ) : null;
    }

    /**
     * Click handler for the save button. The button is made unclickable first so a second tap
     * cannot start a second submit; the completion and error handlers further down re-enable it.
     * selectedPaymentMethod must already be set by onPaymentMethodSelected, since it is
     * dereferenced at once. Each case reads input from the view of the selected type and does
     * nothing if that view is absent.
     */
    public void onSaveBilling( View v ){
        logger.debug( "EditPaymentMethod: save payment method = " + selectedPaymentMethod.getPaymentMethodType().name() );
        paymentMethodsView.setSaveButtonClickable( false );
        switch( selectedPaymentMethod.getPaymentMethodType() ){
            case CREDIT_CARD: {
                    CreditCardInputView ccView = paymentMethodsView.getCreditCardView();
                    if( ccView != null ) {
                        submitPaymentMethod( isEditingCard(), selectedPaymentMethod, ccView.getCreditCard(), null, null, null);
                    }
                    break;
                }

            // Voucher saves are always sent as adds, even while the screen is in edit mode.
            case VOUCHER: {
                    VoucherInputView voucherView = paymentMethodsView.getVoucherView();
                    if( voucherView != null ) {
                        submitPaymentMethod( false, selectedPaymentMethod, null, null, voucherView.getVoucherCode(), null);
                    }
                    break;
                }

            // The bank view's payment info goes in as the paymentClientData argument, not as card
            // details.
            case SEPA: {
                    BankInfoInputView bankInfoInputView = paymentMethodsView.getBankInfoInputView();
                    if( bankInfoInputView != null ){
                        submitPaymentMethod( isEditingCard(), selectedPaymentMethod, null, null, null, bankInfoInputView.getPaymentMethodInfo() );
                    }
                    break;
                }

            // Wallet and generic cases submit the info returned by their updater or handler, which
            // carries the entered fields, instead of selectedPaymentMethod itself.
            case WALLET: {
                    PaymentMethodInfoUpdater walletInputView = paymentMethodsView.getWalletInputView();
                    if( walletInputView != null ){
                        submitPaymentMethod( isEditingCard(), walletInputView.getUpdatedPaymentMethodInfo(), null, null, null, null );
                    }
                    break;
                }

            case GENERIC_PAYMENT_METHOD: {
                   BasePaymentMethodHandler genericHandler = paymentMethodsView.getGenericPaymentMethodHandler( selectedPaymentMethod.getServerPaymentMethodType() );
                   if( genericHandler != null ){
                       submitPaymentMethod( isEditingCard(), genericHandler.getUpdatedPaymentMethodInfo(), null, null, null, null );
                   }
                }
        }
    }

    /**
     * Called by the method list when an entry is activated or deactivated. Activation first
     * detaches every change listener so only the newly chosen view drives the save button, then
     * initialises that view and sets the button from its current content before attaching its
     * listeners. Deactivation hides the keyboard when it was visible and disables saving.
     */
    @Override
    public void onPaymentMethodSelected(
        @NonNull
        PaymentMethodInfo paymentMethod,
        boolean isActive
    ) {
        logger.debug( "PaymentMethods: onPaymentMethodSelected: " + paymentMethod.getPaymentMethodType().name() + " isActive = " + isActive );
        // Read on entry, before any view is initialised, so the deactivation branch acts on the
        // keyboard state at that moment.
        boolean keyboardVisible = KeyboardVisibilityMonitor.isKeyboardVisible(this);

        if( isActive ){
            CreditCardInputView ccView = paymentMethodsView.getCreditCardView();
            VoucherInputView voucherView = paymentMethodsView.getVoucherView();
            BankInfoInputView bankInfoInputView = paymentMethodsView.getBankInfoInputView();
            PaymentMethodInfoUpdater walletInfoInputView = paymentMethodsView.getWalletInputView();
            BasePaymentMethodHandler genericMethodHandler = paymentMethodsView.getGenericPaymentMethodHandler( paymentMethod.getServerPaymentMethodType() );
            clearFieldListeners( ccView, voucherView, bankInfoInputView, walletInfoInputView, genericMethodHandler );
            switch( paymentMethod.getPaymentMethodType() ){

                case CREDIT_CARD:
                    selectedPaymentMethod = paymentMethod;
                    if( ccView != null ) {
                        ccView.initCardInput();
                        paymentMethodsView.setSaveButtonEnabled( ccView.getCreditCard().isValid() );
                        attachCreditCardListeners( paymentMethod, ccView );
                    }
                    break;

                case VOUCHER:
                    selectedPaymentMethod = paymentMethod;
                    if( voucherView != null ) {
                        voucherView.initVoucherInput();
                        paymentMethodsView.setSaveButtonEnabled( !TextUtils.isEmpty( voucherView.getVoucherCode() ) );
                        attachVoucherListeners( paymentMethod, voucherView );
                    }
                    break;

                case SEPA:
                    selectedPaymentMethod = paymentMethod;
                    if( bankInfoInputView != null ){
                        bankInfoInputView.initBankInput();
                        // SEPA is ready only when both the IBAN and the account name are
                        // non-empty.
                        paymentMethodsView.setSaveButtonEnabled( !TextUtils.isEmpty( bankInfoInputView.getIban() ) && !TextUtils.isEmpty( bankInfoInputView.getName() ) );
                        setBankInfoListener( bankInfoInputView );
                    }
                    break;

                case WALLET:
                    // The break sits inside this if, so only GENERIC_WALLET stops here and uses
                    // the wallet input view.
                    if( paymentMethod.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET ){
                        selectedPaymentMethod = paymentMethod;
                        if( walletInfoInputView != null ){
                            walletInfoInputView.initWalletInput();
                            paymentMethodsView.setSaveButtonEnabled( walletInfoInputView.isWalletInputValid() );
                            setWalletFieldsListener( walletInfoInputView );
                        }
                        break;
                    }
                    // other wallets are handled like a generic payment method
                case GENERIC_PAYMENT_METHOD:
                    selectedPaymentMethod = paymentMethod;
                    if( genericMethodHandler != null ){
                        genericMethodHandler.initGenericInput();
                        paymentMethodsView.setSaveButtonEnabled( genericMethodHandler.isGenericInputValid() );
                        setGenericFieldsListener( genericMethodHandler );
                    }
                    else {
                        // With no handler for the server type there are no fields to fill: the
                        // server's method and provider types, where present, replace the local
                        // ones and the method is submitted at once as an add.
                        if( ObjectUtils.resolveOrNull( () -> paymentMethod.getServerPaymentMethodType() ) != null ){
                            paymentMethod.setPaymentMethodType( paymentMethod.getServerPaymentMethodType() );
                        }
                        if( ObjectUtils.resolveOrNull( () -> paymentMethod.getServerPaymentProviderType() ) != null ){
                            paymentMethod.setPaymentProviderType( paymentMethod.getServerPaymentProviderType() );
                        }
                        submitPaymentMethod( false, paymentMethod, null, null, null, null );
                    }
                    break;

                // These need no input on this screen, so choosing one submits it immediately as an
                // add; selectedPaymentMethod keeps its earlier value.
                case GOOGLE_PAY:
                case CASH:
                case NRCC:
                case OPAL_PAY:
                case PAYPAL:
                    submitPaymentMethod( false, paymentMethod, null, null, null, null );
                    break;

                default:
                    break;
            }

        }
        else {
            if( keyboardVisible ){
                KeyboardUtils.hideKeyboard( this );
            }
            paymentMethodsView.setSaveButtonEnabled( false );
        }

    }

    /**
     * Each view may be null and is skipped then. Only the change listeners that toggle the save
     * button are cleared; editor-action, scan and link listeners set by the attach methods stay in
     * place until replaced.
     */
    private void clearFieldListeners(
        CreditCardInputView ccView,
        VoucherInputView voucherView,
        BankInfoInputView bankInfoInputView,
        PaymentMethodInfoUpdater walletInputView,
        BasePaymentMethodHandler genericPaymentHandler
    ) {
        if( voucherView != null  ){
            voucherView.setCodeChangeListener( null );
        }
        if( ccView != null ){
            ccView.setCardFilledListener( null );
        }
        if( bankInfoInputView != null ){
            bankInfoInputView.setBankInfoFilledListener( null );
        }
        if( walletInputView != null ) {
            walletInputView.setGenericFieldsChangeListener( null );
        }
        if( genericPaymentHandler != null ) {
            genericPaymentHandler.setGenericFieldsChangeListener( null );
        }
    }

    private void setGenericFieldsListener( BasePaymentMethodHandler genericPaymentMethodInfo ){
        if( genericPaymentMethodInfo != null ) {
            genericPaymentMethodInfo.setGenericFieldsChangeListener( genericFieldsCallback );
        }
    }

    private void setWalletFieldsListener( PaymentMethodInfoUpdater walletFieldsInfo ){
        if( walletFieldsInfo != null ) {
            walletFieldsInfo.setGenericFieldsChangeListener( genericFieldsCallback );
        }
    }

    private void setBankInfoListener( BankInfoInputView bankInfoInputView ) {
        if( bankInfoInputView != null ){
            bankInfoInputView.setBankInfoFilledListener( bankInfoCallback );
        }
    }

    /**
     * Wires the keyboard done action to a submit, code changes to the save-button callback, and
     * the purchase link to an in-app web page. The lambdas capture paymentMethod, so an editor
     * action submits the method chosen when the listeners were attached.
     */
    private void attachVoucherListeners( PaymentMethodInfo paymentMethod, VoucherInputView voucherView) {
        if( voucherView != null ) {
            voucherView.setOnEditorActionListener( ( v, actionId, event ) -> onVoucherEditorAction( paymentMethod, voucherView, v, actionId, event ) );
            voucherView.setCodeChangeListener( voucherCodeCallback );
            voucherView.setVoucherLinkClickListener( s -> onVoucherLinkClicked( voucherView, s ) );
        }
    }

    /**
     * Scanning starts the camera permission request; the bins passed are the ones known at this
     * moment; the CVV field's done action can submit directly without the save button being
     * tapped.
     */
    private void attachCreditCardListeners( PaymentMethodInfo paymentMethod, CreditCardInputView ccView) {
        if( ccView != null ) {
            ccView.setScanCardClickListener( v -> requestCameraPermission() );
            ccView.setCommuterBenefitBins( commuterBenefitBins );
            ccView.setCardFilledListener( creditCardListener );
            ccView.setOnEditListenerToCvv( ( v1, actionId, event ) -> onCvvEditorAction( paymentMethod, ccView, v1, actionId, event ) );
        }
    }

    /**
     * Analytics only: records the chosen method with the inherited method list, the loaded flag,
     * the access screen and the zip details.
     */
    private void trackBillingSelection(
        @NonNull
        PaymentMethodInfo paymentMethod,
        boolean hasZipCode,
        String zipCode
    ){
        EventTracker.getInstance( this ).trackAnalyticsLog( new BillingPaymentMethodSelectLog( "Billing", paymentMethods, paymentMethod, paymentMethodsLoaded, accessFromScreen, hasZipCode, zipCode ) );
    }

    /**
     * The card is already saved at this point, so a failed account refresh is only logged and the
     * screen still finishes with RESULT_OK and the card.
     */
    private void onAccountFetchFailed( AddEditCreditCardResponse response, boolean isEdit, APIError error ) {
        logger.error( "EditPaymentActivity: can't get account.", error );
        finishWithCard( response, isEdit );
    }

    private void hideProgress() {
        progressLayout.setVisibility( View.GONE );
    }

    /**
     * Empty links are ignored. Otherwise the link is logged, the keyboard is hidden and a web page
     * opens, titled with the method's purchase-link text, or with the app name when the info or
     * that text is missing. The overlay shown before launching is hidden by a call scheduled 500
     * ms later, not on return from the page.
     */
    private void onVoucherLinkClicked( final VoucherInputView voucherView, final String link ) {
        logger.debug( "EditPaymentMethod: voucher link click" );
        if( !TextUtils.isEmpty( link ) ) {
            AnalyticsLogger.logCustomProperty( "purchase_voucher_link", "purchase_link", link, MParticle.EventType.Transaction );
            progressLayout.setVisibility( View.VISIBLE );
            KeyboardUtils.hideKeyboard( EditPaymentMethodsActivity.this );
            startActivityWithDefaultAnimation(new Intent( this, GenericWebViewActivity.class ) {{
                    putExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", link );
                    putExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", voucherView.getPaymentMethodInfo() != null && !TextUtils.isEmpty( voucherView.getPaymentMethodInfo().getPurchaseLinkText() ) ?
                        voucherView.getPaymentMethodInfo().getPurchaseLinkText() : EditPaymentMethodsActivity.this.getString( R.string.app_name ) );
                }}
            );
            ActivityUtil.scheduleOnMainThread( this::hideProgress, 500L );
        }
    }

    /**
     * Hides the overlay that startWebVerification showed, then shows the API error.
     */
    private void onWebVerificationError( APIError apiError ) {
        progressLayout.setVisibility( View.GONE );
        showError( apiError, null );
    }

    /**
     * Opens the verification page only when both the page URL and the success redirect URL are
     * non-empty; when either is empty a generic server error is shown instead. The method type's
     * server name is passed along for the page's analytics.
     */
    private void onWebVerificationResponse( PaymentMethodType type, WebVerificationResponse response ) {
        progressLayout.setVisibility( View.GONE );
        if( !TextUtils.isEmpty( response.getUrl() ) && !TextUtils.isEmpty( response.getSuccessRedirectUrl() ) ) {
            logger.debug( "VerificationResponse: opening web verification page" );
            startActivityForResultWithAnimation(new Intent( this, WebVerificationActivity.class ) {{
                    putExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.getUrl() );
                    putExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.getTitle() );
                    putExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", response.getWebViewType() );
                    putExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", response.getSuccessRedirectUrl() );
                    putExtra( "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", EditPaymentMethodsActivity.this.getPhoneDetails2() );
                    putExtra( "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true );
                    // A null domain list from the server stays null rather than becoming an empty
                    // list.
                    putStringArrayListExtra( "via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", response.getJavaScriptAllowedDomains() != null ? new ArrayList<>( response.getJavaScriptAllowedDomains() ) : null );
                    putExtra( "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "add_pm" );
                    putExtra( "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_PM_TYPE", type.getServerName() );
                }}, 50
            );
        }
        else {
            logger.error( "VerificationResponse: no URLs specified" );
            DialogUtils.showErrorMessage( this, getString( R.string.error_server ) );
        }
    }

    /**
     * Records how the blocker dialog was answered; paymentType must be non-null because its server
     * name is read without a check.
     */
    private void trackAddPaymentBlocker( final String oobAction, final PaymentMethodType paymentType, final String eventName, final String action ) {
        EventTracker.getInstance( this ).trackAnalyticsLog(
            new BillingBlockerLog(
                "add_pm_blocker",
                oobAction,
                accessFromScreen.getValue(),
                paymentType.getServerName(),
                eventName,
                action
            )
        );
    }

    /**
     * Closing the no-connection dialog only re-enables the save button; the submit is not retried.
     */
    private void onNoConnectionDialogClosed( DialogInterface dialog, int which ) {
        paymentMethodsView.setSaveButtonClickable( true );
    }

    /**
     * Shows the announcement carried by the error and logs the blocker as cpf_needed. Confirming
     * starts web verification with the announcement's web view state and logs the confirmation;
     * going back only logs. Without an error or announcement there is nothing specific to show, so
     * a generic server error appears.
     */
    private void showMissingCpfError( APIError apiError, PaymentMethodType type ) {
        if( apiError != null && apiError.getAnnouncement() != null ){
            Announcement announcement = apiError.getAnnouncement();
            logger.debug( "onErrorAddCreditCard" + announcement.getBody() );
            EventTracker.getInstance( this ).trackAnalyticsLog(
                new BillingPaymentBlockerLog(
                    "add_pm_blocker",
                    "cpf_needed",
                    accessFromScreen.getValue(),
                    type != null ? type.getServerName() : null
                )
            );
            AnnouncementUtils.showAnnouncementDialog(
                this,
                apiError.getAnnouncement(),
                new DefaultAnnouncementDialog.AnnouncementActionListener() {
                    @Override
                    public void onPrimaryAction() {
                        startWebVerification( announcement.getWebViewState(), type );
                        trackAddPaymentBlocker( "cpf_needed", type, "add_cpf", "confirm");
                    }
                    @Override
                    public void onSecondaryAction() {
                        trackAddPaymentBlocker( "cpf_needed", type, "ok","back" );
                    }
                },
                progressLayout,
                AccessFromScreenEnum.Account
            );
        }
        else {
            DialogUtils.showErrorMessage( this, getString( R.string.error_server ) );
        }
    }

    /**
     * Shows the overlay and requests verification details for the environment and stage in the
     * given state; the response and error callbacks both hide it again. state must be non-null,
     * since its fields are read directly.
     */
    private void startWebVerification( InfraWebVerificationState state, PaymentMethodType type ) {
        progressLayout.setVisibility( View.VISIBLE );
        WebVerificationDetailsRequest request =
            new WebVerificationDetailsRequest(
                getClientInfo(),
                state.getEnv(),
                getCityId2(),
                state.getStage(),
                LocaleUtils.getLocale( this ),
                null,
                this::onWebVerificationError,
                response -> onWebVerificationResponse( type, response )
            );
        request.send();
    }

    /**
     * The last four digits come from the init object's card details and are empty for non-card
     * methods; they are captured once and handed to both callbacks for analytics. The request also
     * carries profileId, which may be null.
     */
    protected void sendAddCreditCardRequest( PaymentMethodInfo selectedPaymentMethodInfo, PaymentMethodForInit initPaymentMethodReturnObj ) {
        String lastFourDig = initPaymentMethodReturnObj.getCreditCardDetails() != null ?
            initPaymentMethodReturnObj.getCreditCardDetails().getViewableCardDetails().getLastFourDigits() : "";
        AddCreditCardRequest request = new AddCreditCardRequest(
            getCredentialsOrExit(), getCityId2(), getClientInfo(),
                initPaymentMethodReturnObj, profileId,
            newCard -> handleCreditCardAdded(lastFourDig, initPaymentMethodReturnObj, selectedPaymentMethodInfo, newCard),
            apiError -> handleAddCardError(lastFourDig, initPaymentMethodReturnObj, selectedPaymentMethodInfo, apiError)
        );
        request.send();
    }

    protected void handleAddCardError(String lastFourDig, PaymentMethodForInit initPaymentMethodReturnObj, PaymentMethodInfo selectedPaymentMethodInfo, APIError apiError) {
        onAddCreditCardError( apiError, lastFourDig, initPaymentMethodReturnObj,selectedPaymentMethodInfo );
    }

    private void handleCreditCardAdded( String lastFourDig, PaymentMethodForInit initPaymentMethodReturnObj, PaymentMethodInfo selectedPaymentMethodInfo, AddEditCreditCardResponse newCard ) {
        handleCreditCardSuccess( newCard, lastFourDig, initPaymentMethodReturnObj, selectedPaymentMethodInfo );
    }

    /**
     * Logs a validation event before sending. The card id comes from the intent's card to edit;
     * success goes to onAddCreditCardSuccess, which finishes with the result marked as an edit.
     */
    private void sendUpdateCreditCardRequest( PaymentMethodInfo selectedPaymentMethodInfo, PaymentMethodForInit initPaymentMethodReturnObj, CreditCardDetails2 details ) {
        trackCardValidation( selectedPaymentMethodInfo, details );
        BaseRequest request = new UpdateCreditCardRequest(
            getCredentialsOrExit(), getCityId2(), getClientInfo(),
            getCardToEdit() != null ? getCardToEdit().getId() : null,
            initPaymentMethodReturnObj,
            response -> handleUpdateCardResponse( initPaymentMethodReturnObj, selectedPaymentMethodInfo, response ),
            this::handleUpdateCardError
        );
        request.send();
    }

    private void handleUpdateCardError( APIError apiError ) {
        handleCardSaveError( apiError );
    }

    private void handleUpdateCardResponse( PaymentMethodForInit initPaymentMethodReturnObj, PaymentMethodInfo selectedPaymentMethodInfo, AddEditCreditCardResponse accountResponse ) {
        onAddCreditCardSuccess( accountResponse, initPaymentMethodReturnObj, selectedPaymentMethodInfo );
    }

    /**
     * Common submit path for every method. Checks run in order: a credit card that is missing or
     * invalid shows an error, no connection shows a dialog, and otherwise the selection is logged
     * for adds, the keyboard is hidden, the overlay is shown and the init object is built
     * asynchronously. ccDetails is null for non-card methods, which makes the card-derived
     * arguments null as well.
     */
    private void submitPaymentMethod(
        boolean isUpdatingCard,
        PaymentMethodInfo selectedPaymentMethodInfo,
        @Nullable
        CreditCardDetails2 ccDetails,
        String code,
        String voucherCode,
        PaymentClientData paymentClientData
    ) {

        // check validation of credit card
        if( PaymentMethodType.CREDIT_CARD.equals( selectedPaymentMethodInfo.getPaymentMethodType() ) && ( ccDetails == null || !ccDetails.isValid() )) {
            DialogUtils.showErrorMessage( this, getResources().getString( R.string.error_invalid_credit_card ) );
        }
        // check connection
        else if( !ConnectivityUtils.isConnected( this ) ) {
            DialogUtils.showNoConnectionDialog( this, (dialog, which) -> onNoConnectionDialogClosed( dialog, which ) );
        }
        else {
            if( !isUpdatingCard ) {
                // Zip details are read through resolveOrElse with false and the text "null" as
                // fallbacks, the same pattern the analytics helpers below use.
                trackBillingSelection( selectedPaymentMethodInfo, ObjectUtils.resolveOrElse( () -> ccDetails.hasZipCode(), false ), ObjectUtils.resolveOrElse( () ->ccDetails.getZipCode().toString(), "null" ) );
            }
            if( KeyboardVisibilityMonitor.isKeyboardVisible( this ) ) {
                KeyboardUtils.hideKeyboard( this );
            }
            progressLayout.setVisibility( View.VISIBLE );
            // submit payment method
            addDisposable( getPaymentMethodForInit(
                selectedPaymentMethodInfo,
                ccDetails,
                voucherCode,
                getProfileEmail(),
                true,
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                ccDetails != null ? buildViewableCardDetails( ccDetails ) : null,
                selectedPaymentMethodInfo.isGenericPaymentMethod(),
                paymentClientData
                )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(
                    t -> submitInitializedPaymentMethod( selectedPaymentMethodInfo, isUpdatingCard, ccDetails, t ),
                    error -> handleSaveCardError( selectedPaymentMethodInfo, ccDetails, error )
                )
            );
        }
    }

    /**
     * Generic wallets and generic providers carry user-entered dynamic fields, which are copied
     * onto the init object before sending. The edit flag chosen at submit time then picks the
     * update request over the add request.
     */
    private void submitInitializedPaymentMethod( PaymentMethodInfo selectedPaymentMethodInfo, boolean isUpdatingCard, @Nullable CreditCardDetails2 ccDetails, PaymentMethodForInit t ) throws Exception {
        if( selectedPaymentMethodInfo.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET || selectedPaymentMethodInfo.getPaymentProviderType() == PaymentProviderType.GENERIC_PAYMENT_PROVIDER ){
            t.setDymanicFields( selectedPaymentMethodInfo.getDynamicInputFields() );
        }

        if( isUpdatingCard ){
            sendUpdateCreditCardRequest( selectedPaymentMethodInfo, t, ccDetails );
        }
        else {
            sendAddCreditCardRequest( selectedPaymentMethodInfo, t );
        }
    }

    /**
     * Rethrows the error so catch clauses can sort it by type. Unsupported methods, Adyen checkout
     * failures and nonce failures show the payment error, except that a nonce failure carrying a
     * cancel request code shows nothing; anything else shows the server error. Every path then
     * re-enables saving, hides the overlay, logs, and records a failure event when the method is
     * PayPal.
     */
    private void handleSaveCardError( PaymentMethodInfo selectedPaymentMethodInfo, CreditCardDetails2 ccDetails, Throwable t ) throws Exception {
        try {
            logger.error( "saveCardInfo", t );
            throw t;
        }
        catch( PaymentMethodNotSupportedException e ) {
            DialogUtils.showErrorMessage( this, getString( R.string.payment_error ) );
        }
        catch( CheckoutException e ) {
            AnalyticsLogger.logCustomEvent( "adyen_checkout_exception" );
            DialogUtils.showErrorMessage( this, getString( R.string.payment_error ) );
        }
        catch( NonceCreationException e ) {
            if( e.getCancelRequestCode() == null ){
                DialogUtils.showErrorMessage( this, getString( R.string.payment_error ) );
            }
        }
        catch( Throwable e ) {
            DialogUtils.showErrorMessage( this, getString( R.string.error_server ) );
        }
        paymentMethodsView.setSaveButtonClickable( true );
        progressLayout.setVisibility( View.GONE );
        logger.error( "Failed to get payment method for init", t );
        trackPaypalFailure( selectedPaymentMethodInfo, t, ObjectUtils.resolveOrElse( () -> ccDetails.hasZipCode(), false ),
            ObjectUtils.resolveOrElse( () ->ccDetails.getZipCode().toString(), "null" ) );
    }

    /**
     * Only PayPal failures are recorded. For example, a NonceCreationException with cancel code 5
     * and no cause is logged as onCanceled with message "5"; an error with a cause and no code is
     * logged as onError with its own message.
     */
    private void trackPaypalFailure( PaymentMethodInfo selectedPaymentMethodInfo, Throwable t, boolean hasZip, String zip ) {
        if( selectedPaymentMethodInfo != null && PaymentMethodType.PAYPAL.equals( selectedPaymentMethodInfo.getPaymentMethodType() ) ){
            Integer code = null;
            if( t instanceof NonceCreationException ){
                NonceCreationException ex = (NonceCreationException) t;
                if( ex.getCancelRequestCode() != null ){
                    code = ex.getCancelRequestCode();
                }
            }
            trackAddPaymentResult( "", "", false, "Fail",
                selectedPaymentMethodInfo,
                t.getCause() != null ? "onError" : "onCanceled",
                "paypal sdk",
                code == null ? t.getMessage() : String.valueOf( code ), hasZip, zip
            );
        }
    }

    /**
     * Walks account, rider account, profile and contact, returning null as soon as any link is
     * missing; the result is passed to the verification page.
     */
    @Nullable
    private PhoneDetails getPhoneDetails2() {
        if( getUserProfile() != null && getUserProfile().getRiderAccount() != null && getUserProfile().getRiderAccount().getRiderProfile() != null &&
                    getUserProfile().getRiderAccount().getRiderProfile().getContact() != null ){
            return getUserProfile().getRiderAccount().getRiderProfile().getContact().getPhoneDetails();
        }
        return null;
    }

    /**
     * Same null-guarded walk as getPhoneDetails2, supplying the email for the init object.
     */
    @Nullable
    private String getProfileEmail() {
        if( getUserProfile() != null && getUserProfile().getRiderAccount() != null && getUserProfile().getRiderAccount().getRiderProfile() != null &&
                    getUserProfile().getRiderAccount().getRiderProfile().getContact() != null ){
            return getUserProfile().getRiderAccount().getRiderProfile().getContact().getEmail();
        }
        return null;
    }

    /**
     * getRiderFullName has no null checks of its own; callers here go through this wrapper.
     */
    @Nullable
    private String getRiderFullNameOrNull() {
        return ObjectUtils.resolveOrNull( () -> getRiderFullName() );
    }

    private String getRiderFullName() {
        return getUserProfile().getRiderAccount().getRiderProfile().getName().getFullName();
    }

    private void onApiErrorDialogClosed( DialogInterface dialog, int which ) {
        paymentMethodsView.setSaveButtonClickable( true );
    }

    private void onCannotUpdateDialogClosed( DialogInterface dialog, int which ) {
        paymentMethodsView.setSaveButtonClickable( true );
    }

    /**
     * Used by the update path. Records success with the new card's digits, commuter flag and zip,
     * logging the voucher code only for voucher methods, then restores the UI and refreshes the
     * account with isEdit true before finishing.
     */
    private void onAddCreditCardSuccess(
        final AddEditCreditCardResponse newCard,
        final PaymentMethodForInit initPaymentObj,
        final PaymentMethodInfo selectedPaymentMethodInfo
    ) {
        String cardDigits = ObjectUtils.resolveOrNull( () -> newCard.getCreditCard().getLastFourDigits() );
        trackCardAddSuccess(
            selectedPaymentMethodInfo,
            initPaymentObj,
            cardDigits,
            ObjectUtils.resolveOrElse( () -> newCard.getCreditCard().isCommuterBenefit(), false ),
            "Success",
            PaymentMethodType.VOUCHER.equals(  initPaymentObj.getPaymentMethod() ) ? initPaymentObj.getVoucherCode() : "",
            ObjectUtils.resolveOrElse( () -> !TextUtils.isEmpty( newCard.getCreditCard().getBillingZip() ), false ),
            ObjectUtils.resolveOrElse( () -> newCard.getCreditCard().getBillingZip(), "null" )
        );
        paymentMethodsView.setSaveButtonClickable( true );
        progressLayout.setVisibility( View.GONE );
        fetchAccountAfterCard( newCard, true );
    }


    /**
     * Records the failure with the server's frontend error text, then restores the UI before
     * choosing a dialog: a rider missing CPF gets the announcement and verification flow, a
     * tourist missing CPF its own dialog, and any other error the generic one. Last four digits
     * are logged only for cards and the voucher code only for vouchers.
     */
    private void onAddCreditCardError(
        final APIError apiError,
        final String lastFour,
        final PaymentMethodForInit initPaymentObj,
        final PaymentMethodInfo selectedPaymentMethodInfo
    ) {

        PaymentMethodType paymentType = ObjectUtils.resolveOrElse( () -> initPaymentObj.getPaymentMethod(), null );
        trackAddPaymentResult(
            PaymentMethodType.CREDIT_CARD.equals( paymentType ) ? lastFour : "",
            PaymentMethodType.VOUCHER.equals( paymentType ) ? initPaymentObj.getVoucherCode() : "",
            initPaymentObj.getCreditCardDetails() != null && ObjectUtils.resolveOrElse( () -> initPaymentObj.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false ),
            "Fail",
            selectedPaymentMethodInfo,
            "onError",
            "server",
            apiError.getFrontendError(),
            ObjectUtils.resolveOrElse( () -> !TextUtils.isEmpty( initPaymentObj.getCreditCardDetails().getViewableCardDetails().getBillingZip() ), false ),
            ObjectUtils.resolveOrElse( () -> initPaymentObj.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null" )
        );

        paymentMethodsView.setSaveButtonClickable( true );
        progressLayout.setVisibility( View.GONE );
        logger.error( EditPaymentMethodsActivity.class.getSimpleName() + ".requestAddCreditCard.onErrorAddCreditCard", apiError );
        if( apiError instanceof RiderMissingCPFError ){
            showMissingCpfError( apiError, paymentType );
        }
        else if( apiError instanceof TouristMissingCPFError ){
            AnnouncementUtils.showTouristMissingCpfDialog( this, apiError, accessFromScreen.getValue(), paymentType != null ? paymentType.getServerName() : null );
        }
        else {
            showError( apiError, null );
        }
    }

    /**
     * Combines the rider's name from the launch account with the entered card's zip, type name and
     * masked number; when editing, the existing card's id and default flag are filled in,
     * otherwise they are null and false.
     */
    private ViewableCardDetails buildViewableCardDetails( @NonNull CreditCardDetails2 ccDetails ) {
        return new ViewableCardDetails(
                getRiderFullNameOrNull(),
                ccDetails.hasZipCode() ? ccDetails.getZipCode().toString() : null,
                ccDetails.getCardType().getTypeName(),
                getCardToEdit() != null ? getCardToEdit().getId() : null,
                getCardToEdit() != null && getCardToEdit().isDefault(),
                ccDetails.getMaskedNumber(),
                null,
                false,
                null
        ) ;
    }

    /**
     * Enter or the IME done action submits only while the save button is enabled, and the action
     * is consumed either way; other actions return false so the field handles them. Because &&
     * binds before ||, a done action counts even when event is null.
     */
    private boolean onVoucherEditorAction(PaymentMethodInfo selectedPaymentMethodInfo, VoucherInputView voucherView, TextView v, int actionId, KeyEvent event ) {
        if ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || (actionId == EditorInfo.IME_ACTION_DONE ) ) {
            if( paymentMethodsView != null && paymentMethodsView.isSaveButtonEnabled() ){
                submitPaymentMethod( false, selectedPaymentMethodInfo, null, null, voucherView.getVoucherCode(), null );
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule for the CVV field; the card is read fresh from the view, and edit mode decides
     * between update and add.
     */
    private boolean onCvvEditorAction( PaymentMethodInfo selectedPaymentMethodInfo, CreditCardInputView ccView, TextView v1, int actionId, KeyEvent event ) {
        if ( (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE) ) {
            if( paymentMethodsView != null && paymentMethodsView.isSaveButtonEnabled() ){
                submitPaymentMethod( isEditingCard(), selectedPaymentMethodInfo, ccView.getCreditCard(), null, null, null );
            }
            return true;
        }
        return false;
    }

    /**
     * Refreshes the account after a save; both the success and the failure callback end in
     * finishWithCard with the same card and edit flag.
     */
    private void fetchAccountAfterCard( AddEditCreditCardResponse newCard, boolean isEdit ){
        final GetAccountRequest getAccountRequest = new GetAccountRequest(
        getCredentialsOrExit(),
        getCityId2(),
        getClientInfo(),
        false,
        account -> onAccountReceived( newCard, isEdit, account ),
        error -> onAccountFetchFailed( newCard, isEdit, error )

        );
        getAccountRequest.send();
    }

    private void onAccountReceived( AddEditCreditCardResponse creditCard, boolean isEdit, GetAccountResponse response ) {
        logger.debug( "EditPaymentActivity: account received." );
        // Stores the fresh account in the shared response manager before finishing, so the cached
        // account matches the saved method.
        ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse( response );
        finishWithCard( creditCard, isEdit );
    }

    /**
     * Every caller reaches this after a successful save, so the result is always RESULT_OK.
     */
    private void finishWithCard( AddEditCreditCardResponse newCard, boolean isEdit ) {
        paymentMethodsView.setSaveButtonClickable( true );
        progressLayout.setVisibility( View.GONE );
        setResultAndFinish( RESULT_OK, newCard, isEdit, null );
    }

    /**
     * A card takes precedence: the error is written only when no card is given. The original card
     * is included whenever one was being edited, and the edit flag is always written.
     */
    private void setResultAndFinish( final int resultCode,
                                    final AddEditCreditCardResponse newCard,
                                    final boolean isEdit,
                                    final APIError apiError ) {
        final Intent resultIntent = new Intent();
        if (newCard != null) {
            resultIntent.putExtra( RESULT_EXTRA_CARD, newCard );
        }
        else if (apiError != null) {
            resultIntent.putExtra( RESULT_EXTRA_ERROR, apiError );
        }
        if(getCardToEdit() != null) {
            resultIntent.putExtra(RESULT_ORIGIN_CARD, getCardToEdit());
        }
        resultIntent.putExtra( RESULT_EXTRA_IS_EDIT, isEdit );
        setResult( resultCode, resultIntent );
        finish();
    }

    /**
     * Stores the list in the inherited paymentMethods that every analytics log here includes, logs
     * what loaded and whether credentials exist, and then either fills the selection view or hides
     * the card container and explains why. The overlay from onCreate is hidden in both cases.
     * Every call in this file passes a null error, so an empty list shows the add-payment-method
     * message.
     */
    private void onPaymentMethodsLoaded( @Nullable List<PaymentMethodInfo> paymentMethods, @Nullable Throwable error ) {
        this.paymentMethods = paymentMethods;
        EventTracker.getInstance( this ).trackAnalyticsLog( new BillingPaymentMethodsLoadedLog( describePaymentMethods( this.paymentMethods ), credentialsRepository.getCredentials().isPresent() ) );
        // no payment methods available
        if( ListUtils.isEmpty( paymentMethods ) ){
            cardInfoContainer.setVisibility( View.GONE );
            if( error == null ) {
                DialogUtils.showErrorMessage(this, getString(R.string.add_payment_method_error));
            }
            else {
                showError( error, null );
            }
        }
        else {
            paymentMethodsView.setPaymentMethods( paymentMethods, this, getRiderFullNameOrNull() );
            cardInfoContainer.setVisibility( View.VISIBLE );
        }
        progressLayout.setVisibility( View.GONE );
    }

    /**
     * Passes the scan to the credit-card view when one exists and then sets paymentMethodsLoaded,
     * which later analytics logs include; the scan log is sent even without a card view.
     */
    @Override
    protected void onCardScanned( CreditCard creditCard ) {
        super.onCardScanned( creditCard );
        CreditCardInputView ccView = paymentMethodsView.getCreditCardView();
        if( ccView != null ) {
            paymentMethodsLoaded = true;
            ccView.setScannedCardResults( creditCard );
        }
        EventTracker.getInstance( this ).trackAnalyticsLog( new BillingCardScanLog( paymentMethodsLoaded ) );
    }

    /**
     * Add path: records success, then refreshes the account with isEdit false. Unlike
     * onAddCreditCardSuccess, restoring the button and overlay is left to finishWithCard.
     */
    private void handleCreditCardSuccess(
        final AddEditCreditCardResponse newCard,
        final String lastFour,
        final PaymentMethodForInit initPaymentObj,
        final PaymentMethodInfo selectedPaymentMethodInfo
    ) {
        PaymentMethodType paymentType = ObjectUtils.resolveOrElse( () ->initPaymentObj.getPaymentMethod(), null );
        trackAddPaymentResult(
            PaymentMethodType.CREDIT_CARD.equals( paymentType ) ? lastFour : "",
            PaymentMethodType.VOUCHER.equals( paymentType ) ? initPaymentObj.getVoucherCode() : "",
            (newCard.getCreditCard() != null) && newCard.getCreditCard().isCommuterBenefit(),
            "Success",
            selectedPaymentMethodInfo,
            "onSuccess",
            "",
            "",
            ObjectUtils.resolveOrElse( () -> !TextUtils.isEmpty( newCard.getCreditCard().getBillingZip() ), false ),
            ObjectUtils.resolveOrElse( () -> newCard.getCreditCard().getBillingZip(), "null" )
        );
        fetchAccountAfterCard( newCard, false );
    }

    /**
     * Rethrows to dispatch by type, with the more specific case listed first: a
     * CannotUpdateCreditCardError shows its own message, any other APIError goes through
     * showError. Both re-enable saving right away and again when their dialog is closed.
     */
    private void handleCardSaveError( APIError error ) {

        try{
            throw error;
        }
        catch( CannotUpdateCreditCardError creditCardError ) {
            paymentMethodsView.setSaveButtonClickable( true );
            progressLayout.setVisibility( View.GONE );
            DialogUtils.showErrorMessageWithListener( this, error.getMessage(), (dialog, which) -> onCannotUpdateDialogClosed( dialog, which ));
        }
        catch( APIError apiError ) {
            paymentMethodsView.setSaveButtonClickable( true );
            progressLayout.setVisibility( View.GONE );
            showError( apiError, (dialog, which) -> onApiErrorDialogClosed( dialog, which ));
        }
    }

    /**
     * Builds the add-result analytics event; the "Billing" screen name and the two false flags are
     * the same for every call here.
     */
    private void trackAddPaymentResult(@NonNull String lastFour1, String voucherCode, boolean isCommuterBenefit, String status, PaymentMethodInfo selectedPaymentMethodInfo, String detailType, String detailSource, String detailMessage, boolean hasZip, String billingZip ) {
        EventTracker.getInstance( this ).trackAnalyticsLog(
            new BillingAddCardResultLog( false, isCommuterBenefit, status, detailType, detailSource, detailMessage,
                lastFour1, voucherCode, "Billing", paymentMethods, selectedPaymentMethodInfo, paymentMethodsLoaded, accessFromScreen, false, hasZip, billingZip )
        );
    }

    /**
     * The voucher code logged is recomputed from the init object and is non-empty only for voucher
     * methods.
     */
    private void trackCardAddSuccess(
        final PaymentMethodInfo selectedPaymentMethodInfo,
        final PaymentMethodForInit onSuccess,
        final String last4Digits,
        boolean isCommuterBenefit,
        final String detailType,
        final String voucherCode,
        boolean hasZip, String billingZip
    ) {
        EventTracker.getInstance( this ).trackAnalyticsLog(
            new BillingCardAddedLog( false, isCommuterBenefit, detailType, "onSuccess", "", "", last4Digits,
                PaymentMethodType.VOUCHER.equals(  onSuccess.getPaymentMethod() ) ? onSuccess.getVoucherCode() : "", "Billing", paymentMethods, selectedPaymentMethodInfo, paymentMethodsLoaded, accessFromScreen, false, hasZip, billingZip )
        );
    }

    /**
     * Records the card validation attempt before an update, reading zip presence and value with
     * false and the text "null" as fallbacks.
     */
    private void trackCardValidation(
        @NonNull
        PaymentMethodInfo paymentMethod,
        @Nullable
        CreditCardDetails2 creditCardDetails2
    ) {
        EventTracker.getInstance( this ).trackAnalyticsLog(
            new BillingCardValidationLog( "Billing", paymentMethods,paymentMethod, paymentMethodsLoaded, accessFromScreen,
                ObjectUtils.resolveOrElse( () -> creditCardDetails2.hasZipCode(), false ),
                ObjectUtils.resolveOrElse( () ->creditCardDetails2.getZipCode().toString(), "null" ) )
        );
    }
}
