/*
 * Collects a new rider's name, email, phone and password, checks them with the server, and then
 * leads the rider through the optional steps before the account is created and the map opens: web
 * verification, consent forms, SMS verification and payment. onCreate binds the views, applies the
 * hidden and disabled field configuration, and adds watchers that enable Next only while every
 * required field is filled. Pressing Next copies the field text into the *Value fields, and every
 * later request, bundle and RiderInfo is built from them. The server's check response is kept in
 * signUpViewModel, so the flow can resume after the consent screen or the web verification
 * broadcast. nextButton is made unclickable while a request runs, and the dialog callbacks make it
 * clickable again.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsLog;
import via.rider.analytics.logs.agreements.AgreementMissingDialogImpressionAnalyticsLog;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.LegalAgreementsPrivacyAnalyticsLog;
import via.rider.analytics.logs.agreements.LegalAgreementsTermsAnalyticsLog;
import via.rider.analytics.logs.authentication.GoToLoginAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.PhoneVerificationAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpEntryAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpErrorAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpPaymentMethodAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpTypeAnalyticsLog;
import via.rider.analytics.logs.billing.BillingAddCardResultLog;
import via.rider.builders.WebPaymentActivityBuilder;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.TextWatcherDefaults;
import via.rider.components.SimpleTextWatcher;
import via.rider.configurations.Country;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.features.consent_manager.activity.ConsentManagerIntroActivity;
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity;
import via.rider.features.signup.viemodel.SignUpViewModel;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.RiderProfileBuilder;
import via.rider.frontend.entity.rider.configurations.AgreementDetailsUiData;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.CheckNewAccountValidRequest;
import via.rider.frontend.request.CommuterBenefitBinsRequest;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.SendVerificationRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.AnnouncementDialogListener;
import via.rider.interfaces.DialogCallbacks;
import via.rider.managers.ActivityClassResolver;
import via.rider.managers.KioskModeManager;
import via.rider.managers.WebPaymentListenerManager;
import via.rider.model.AccountInfoParcel;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProfileDeeplink;
import via.rider.model.viewModel.UserAccountViewModel;
import via.rider.model.viewModel.agreements.AgreementsAdapter;
import via.rider.model.viewModel.agreements.AgreementsUtils;
import via.rider.model.viewModel.agreements.AgreementsViewModel;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.features.consent_manager.usecase.ConsentSaveUseCase;
import via.rider.util.ClientInfoProvider;
import via.rider.util.AnnouncementUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailIntentUtils;
import via.rider.util.CountryUtils;
import via.rider.util.KeyboardVisibilityMonitor;
import via.rider.util.LatLngConverter;
import via.rider.util.LocationProvider;
import via.rider.util.PhoneNumberInternationalWatcher;
import via.rider.util.PhoneNumberTextWatcher;
import via.rider.util.PhotoUtils;
import via.rider.util.login.LoginManager;

/**
 * Serves as the click and focus listener for its own views: one instance handles the toolbar Next
 * button, the login link, the country picker and the focus changes of every form field.
 */
public class SignUpActivity extends BaseUserPhotoActivity implements View.OnClickListener, View.OnFocusChangeListener
{
    private static final ViaLogger logger = ViaLogger.getLogger(SignUpActivity.class);

    /**
     * Request codes that onActivityResult dispatches on. Both payment screens are started with the
     * literal request code 1 instead, and onActivityResult only hides the progress layout for that
     * code.
     */
    private static final int REQUEST_CODE_WEB_VERIFICATION = 50;
    private static final int REQUEST_CODE_SELECT_COUNTRY = 2;
    private static final int REQUEST_CODE_PHONE_VERIFICATION = 376;
    private static final int REQUEST_CODE_CONSENT_MANAGER_INTRO = 28;
    /**
     * Two separate states are used here. "Enabled" is set by the watchers in addNextListener while
     * all required fields are filled. "Clickable" is turned off when a server round trip starts
     * and turned back on by the error and dialog callbacks, so a second press cannot start a
     * second check.
     */
    protected CustomButton nextButton;
    protected ViewGroup subscribeEmailContainer;
    protected CheckBox subscribeEmailCheckBox;
    /**
     * Set only by handleDeeplink. When it is non-null, the entry analytics log records a deeplink
     * entry, and buildSignUpBundle forwards its promo code if it has one.
     */
    private ProfileDeeplink profileDeeplink;
    private View passwordLayout;
    private View emailLayout;
    private View firstNameLayout;
    private View lastNameLayout;
    private View phoneLayout;
    private View defaultLogo;
    private RecyclerView agreementsList;
    private AgreementsViewModel agreementsViewModel;
    private SignUpViewModel signUpViewModel;
    private LinearLayout accountInfoLayout;
    private CustomEditText firstNameEdit;
    private CustomEditText lastNameEdit;
    private CustomEditText emailEdit;
    private CustomEditText phoneEdit;
    private TextInputLayout passwordInputLayout;
    private CustomEditText passwordEdit;
    private CustomTextView countryPhoneCodeText;
    private ImageView countryFlagImage;

  	private View goToLoginView;

    private LinearLayout countryCodeLayout;
    private LinearLayout termsTalkBackLayout;
    private CustomTextView termsOfUseButton;
    private CustomTextView privacyPolicyButton;
    private RelativeLayout bottomSignUpLayout;
    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    /**
     * The fields that addNextListener requires to be non-empty before Next is enabled. It is a
     * mutable copy when configured hidden fields were removed from it, and an unmodifiable list
     * otherwise. After bindViews it is only read.
     */
    private List<CustomEditText> visibleEditTexts;
    /**
     * Only one of these three phone watchers is attached to phoneEdit at a time. setCountryCode
     * swaps them to match the selected country.
     */
    private PhoneNumberTextWatcher usPhoneWatcher;
    private PhoneNumberInternationalWatcher ilPhoneWatcher;
    private PhoneNumberFormattingTextWatcher phoneFormattingWatcher;
    private RelativeLayout progressLayout;
    private ScrollView formScrollView;
    /**
     * Signup Activity Variables
     */
    private String firstNameValue;
    private String lastNameValue;
    private String emailValue;
    /**
     * Set in onNextClicked. When the phone field is visible it holds the formatted country code
     * plus the typed digits. Otherwise it holds the E.164 number from the intent, or "" when that
     * lookup fails. getPhoneDetails and requestSmsVerification read it, so it is null until Next
     * has been pressed.
     */
    private String phoneNumberValue;
    /**
     * Holds either the typed password or, when the field is empty (for example when it is hidden),
     * a random password from EmailIntentUtils.
     */
    private String passwordValue;
    /**
     * Holds the password field's transformation as it was after the previous text change.
     * passwordTextWatcher compares it with the current one to detect a switch from masked to plain
     * text.
     */
    private TransformationMethod passwordTransformation = new PasswordTransformationMethod();

    /**
     * Sent with the contact details and the sign-up bundle. The email watcher resets it to false
     * on every edit, and it becomes true only when the rider confirms the suspicious email dialog.
     * This way an override applies only to the exact address the rider confirmed.
     */
    private Boolean overrideSuspiciousEmail = false;
    /**
     * Registered in openWebVerification and unregistered when the REQUEST_CODE_WEB_VERIFICATION
     * result arrives. Broadcasts without the check-response extra are ignored. A broadcast that
     * carries it stores the response and resumes the flow at the consent check, just as a direct
     * server answer in onCheckResponse does.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent == null || !intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE"))
            {
                return;
            }

            started = true;
            CheckNewAccountValidResponse accountValidResponse = (CheckNewAccountValidResponse)intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE");
            // The response is stored before the consent check, because onActivityResult for the
            // consent screen reads it back from the view model.
            signUpViewModel.setAccountValidResponse(accountValidResponse);
            checkConsentThenContinue(accountValidResponse);
        }
    };

    /**
     * Single entry point for CreateAccountRequest failures. It forwards to
     * handleCreateAccountFailure with the arguments reordered.
     */
    private void handleCreateAccountError(BaseViaRiderActivity activity, View progressInd, APIError error)
    {
        handleCreateAccountFailure(activity, error, progressInd);
    }

    @Override
    protected int getBackButtonDescription()
    {
        // Chooses the spoken description of the back button. When the screen was opened from
        // login, back is announced as returning to login.
        if (getIntent() != null && getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false))
        {
            return R.string.talkback_back_to_login;
        }
        return R.string.talkback_back_to_login_signup;
    }

    /**
     * Logs the failure message, hides the given progress view and shows the error dialog on the
     * activity that sent the request. Rethrowing the error into its own APIError catch means every
     * failure reaches the dialog branch. Clickability is restored only when nextButton has been
     * bound.
     */
    private void handleCreateAccountFailure(BaseViaRiderActivity activity, APIError error, View progressInd)
    {
        AnalyticsLogger.logCustomProperty("Sign up failed",
                "error",
                error.getMessage());

        progressInd.setVisibility(View.GONE);
        try
        {
            throw error;
        }
        catch (APIError e)
        {
            logger.error("CreditCardActivity.OnCreateAccountError APIError: " + e.getClass() + ": + e.getMessage()");
            activity.showErrorDialog(error, null);
            if (nextButton != null)
                nextButton.setClickable(true);
        }
    }

    /**
     * Sends the account creation with the rider info, client info, city id and the location
     * centre. braintreeNonce and paypalFlow are carried unchanged to the success path, where they
     * decide which analytics logs are sent. progressInd is the view that is hidden on failure.
     */
    private void createAccountRequest(BaseViaRiderActivity activity, RiderInfo riderInfo,
                                      LatLng center, View progressInd, final String braintreeNonce, final boolean paypalFlow
    )
    {
        // Account information.
        new CreateAccountRequest(riderInfo,
                activity.getClientInfo(),
                activity.getCityId2(),
                center,
                response ->
                {
                    onCreateAccountResponse(activity, progressInd, braintreeNonce, paypalFlow, response);
                },
                error ->
                {
                    handleCreateAccountError(activity, progressInd, error);
                },
                getSignUpTypeOrDefault()
        ).setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable"))
                .send();
    }


    private void onCreateAccountResponse(BaseViaRiderActivity activity, View progressInd, final String braintreeNonce, final boolean paypalFlow, CreateAccountResponse response) {
        navigateAfterCreate(activity, response, progressInd, braintreeNonce, paypalFlow);
    }

    /**
     * Analytics depend on whether a payment nonce came with the request. With a nonce, both a
     * payment-method log and a successful add-card result are sent. Without one, only a
     * payment-method log without the nonce is sent. After that, the response is handed to the user
     * account view model, and the account fetch whose callback finishes sign-up starts only once
     * that call returns.
     */
    private void navigateAfterCreate(BaseViaRiderActivity activity, CreateAccountResponse response, View progressInd,
                                     final String braintreeNonce, final boolean paypalFlow
    )
    {
        if (braintreeNonce != null)
        {
            EventTracker.getInstance(this).trackAnalyticsLog(new SignUpPaymentMethodAnalyticsLog(
                            braintreeNonce,
                            getLoginType(),
                            LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
                    )
            );
            EventTracker.getInstance(SignUpActivity.this).trackAnalyticsLog(
                    new BillingAddCardResultLog(paypalFlow, false, "Success", "onSuccess",
                            "", "", "", "Billing", AccessFromScreenEnum.SignUp,
                            braintreeNonce, true, false, "null")
            );
        }
        else
        {
            EventTracker.getInstance(this).trackAnalyticsLog(new SignUpPaymentMethodAnalyticsLog(
                            getLoginType(),
                            LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
                    )
            );
        }

        // The view model is scoped to the activity that sent the request. That is this screen on
        // the no-billing path, and the activity passed to the web payment listener on the web
        // billing path.
        UserAccountViewModel userAccountViewModel = new ViewModelProvider(activity).get(UserAccountViewModel.class);

        userAccountViewModel.onCreateAccountResponse2(
                this, response, activity.credentialsRepository, activity.userHelpInfoRepository,
                activity.loginEmailRepository, buildIntentWithImage(activity), ViaLogger.getLogger(activity.getClass()),
                activity.userPhotoRepository);

        // When the account fetch completes, onAccountInfoResponse checks for a stored auth token
        // and then opens the map.
        userAccountViewModel.fetchAccount(
                getCredentialsOrExit(), getCityId2(), getClientInfo(), logger,
                        (account) -> onAccountInfoResponse(activity, response, progressInd, account));
    }

    /**
     * Returns the configured hidden-field list as a raw List. bindViews casts it, wrapped in
     * resolveOrElse with a null fallback.
     */
    private List getHiddenAccountFields2() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields();
    }

    /**
     * Uses request code 1, so onActivityResult hides the progress layout when the payment methods
     * screen returns.
     */
    private void openPaymentMethods(Bundle signUpBundle) {
        Intent intent = PaymentMethodsLoaderActivity.signupIntent(this, signUpBundle);
        startActivityForResultWithAnimation(intent, 1);
    }

    /**
     * True when the sign-up configuration lists at least one hidden field. bindViews calls it
     * inside resolveOrElse with false as the fallback.
     */
    private Boolean hasHiddenAccountFields() {
        return !RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields()
                .isEmpty();
    }

    /**
     * Passes the whole sign-up bundle on to the code entry screen, marked with the CREATE_PROFILE
     * flow. Its result arrives under REQUEST_CODE_PHONE_VERIFICATION, which hides the progress
     * layout.
     */
    private void openVerificationCode(Bundle data, boolean triggered)
    {
        Intent intent =  new Intent(SignUpActivity.this, EnterVerificationCodeActivity.class);
        intent.putExtras(data);
        intent.putExtra("triggered_by_rider", triggered);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);

        startActivityForResultWithAnimation(intent,REQUEST_CODE_PHONE_VERIFICATION);
    }

    /**
     * Picks the payment step. When the app configuration says a web payment processor is used
     * (false if the lookup fails), the progress layout is shown and web verification details are
     * requested for the "add_payment_method" stage, and onWebVerificationResponse then opens the
     * web payment screen. Otherwise the native payment methods screen opens with the full sign-up
     * bundle.
     */
    private void proceedToPaymentOrNext(CheckNewAccountValidResponse accountValidResponse, GetCommuterBenefitsResponse commuterBenefitsResponse)
    {
        if (ObjectUtils.resolveOrElse(()->(isWebPaymentProcessor4()),false))
        {
            setProgressVisible(true);

            new WebVerificationDetailsRequest(getClientInfo(),
                    null,
                    getCityId2(),
                    "add_payment_method",
                    LocaleUtils.getLocale(this),
                    null,
                    error -> onAddPaymentError(error),
                    response -> onWebVerificationResponse(accountValidResponse, response)).send();
        }
        else
        {
            setProgressVisible(false);
            openPaymentMethods(buildSignUpBundle(accountValidResponse, commuterBenefitsResponse));
        }
    }

    /**
     * Registers a listener with WebPaymentListenerManager before the web payment screen starts, so
     * that screen's result can create the account from here. The listener rebuilds the rider info
     * when the result arrives, adds the card as the initial payment method unless it is PayPal,
     * waits for a location fix and then sends CreateAccountRequest. The web screen itself also
     * receives a RiderInfo and the billing type from the check response.
     */
    private void openBillingCreditCard(WebVerificationResponse response, CheckNewAccountValidResponse accountValidResponse)
    {
        AnnouncementDialogListener announcementDialogListener = new AnnouncementDialogListener()
        {
            @Override
            public void onDismiss()
            {
            }

            // Runs inside the listener, using the activity and progress view that the web payment
            // screen supplies, so a failure hides that screen's progress indicator and not this
            // one's.
            private void startSignUpActionWithLocation(BaseViaRiderActivity activity, RiderInfo riderInfo, View progressInd, final String braintreeNonce, final boolean paypalFlow, Location location)
            {
                createAccountRequest(activity, riderInfo,
                        LatLngConverter.toLatLng(location),
                        progressInd,
                        braintreeNonce,
                        paypalFlow);
            }

            @Override
            public void onDialogAction(BaseViaRiderActivity activity, String nonceOrDescription, String cardType, boolean paypal, View progressInd, String paypalEmail)
            {
                // Rider info is built again at callback time, so it reflects the current snapshot
                // values and any consent form data stored in signUpViewModel.
                RiderInfo riderInfo = buildRiderInfo(accountValidResponse);

                if (!paypal)
                {
                    // For a card, cardType is mapped through PaymentMethodType.forValue and
                    // nonceOrDescription is used as the nonce. For PayPal, no initial payment
                    // method is set here.
                    riderInfo.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(cardType), nonceOrDescription));
                }
                // Account creation needs the current location.
                LocationProvider.getInstance().requestLocation(location ->
                        startSignUpActionWithLocation(activity,
                                riderInfo,
                                progressInd,
                                paypalEmail,
                                paypal,
                                location)
                );
            }
        };

        WebPaymentListenerManager.getInstance().addListener(announcementDialogListener);
        WebPaymentActivityBuilder billingActivityBuilder = new WebPaymentActivityBuilder();
        billingActivityBuilder.setActivity(this);
        billingActivityBuilder.setResponse(response);
        billingActivityBuilder.setRiderInfo(buildRiderInfo(accountValidResponse));
        billingActivityBuilder.setBillingType(accountValidResponse.getBillingType());
        billingActivityBuilder.setAccessFromScreen(AccessFromScreenEnum.SignUp);
        billingActivityBuilder.setCreateAccount(true);

        // Request code 1, the same as the native payment screen, so a return from the web payment
        // screen also hides the progress layout.
        startActivityForResultWithAnimation(billingActivityBuilder.build(), 1);
    }

    /**
     * First server step after Next. It hides the keyboard, shows progress, and resolves the city
     * for the current location before checking the account. It runs from onNextClicked and again
     * after the rider confirms a suspicious email. The overrideBlockSignup intent extra defaults
     * to false.
     */
    private void checkAvailability()
    {
        KeyboardUtils.hideKeyboard(SignUpActivity.this);
        setProgressVisible(true);
        final boolean overrideBlockSignup = getIntent().getBooleanExtra("overrideBlockSignup", false);

        // The boolean the city lookup returns is only logged in checkNewAccountValid. The account
        // check is sent whatever its value.
        requestCityWithLocation((newCityAvailable) ->
                        checkNewAccountValid(overrideBlockSignup, newCityAvailable),
                new RequestFailureInvestigation(getClass(), "checkAvailability"), false,
                RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
    }

    private void onCommuterBenefitsLoaded(CheckNewAccountValidResponse accountValidResponse, GetCommuterBenefitsResponse commuterBenefitsResponse) {
        proceedAfterVerification(accountValidResponse, commuterBenefitsResponse);
    }

    /**
     * Final step of the check phase, reached directly or after the consent screen. It logs the
     * screen impression, starts the billing or phone path in handleCheckResponse, and then saves a
     * profile built from the snapshot values. Because handleCheckResponse only sends asynchronous
     * requests, saveUserInfo runs before any of their answers arrive.
     */
    private void onAccountValid(@NonNull CheckNewAccountValidResponse accountValidResponse)
    {

        EventTracker.getInstance(this).trackAnalyticsLog(new SignUpScreenImpressionAnalyticsLog(
                        getLoginType(),
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
                )
        );
        handleCheckResponse(accountValidResponse);

        RiderProfile profile = RiderProfileBuilder.build(new PersonName(firstNameValue, lastNameValue, null),
                buildContactDetails(emailValue, phoneNumberValue, getPhoneDetails()));
        if (KioskModeManager.RolloutFlags.isLeanplumEnabled())
        {
            setLeanplumUserAttributes(profile);
        }

        saveUserInfo(profile);
    }

    /**
     * Branches on billing type. With any billing type other than NONE, it fetches commuter benefit
     * bins when online. The success path and the error path both continue to
     * proceedAfterVerification, and offline it continues at once without bins. With NONE, Next
     * stays unclickable. Offline, a no-connection dialog restores the button. An unverified phone
     * that the server asks to verify goes to SMS. Otherwise the account is created as soon as a
     * location fix arrives.
     */
    protected void handleCheckResponse(CheckNewAccountValidResponse accountValidResponse)
    {
        if (!BillingType.NONE.equals(accountValidResponse.getBillingType()))
        {
            if (ConnectivityUtils.isConnected(this))
            {
                new CommuterBenefitBinsRequest(null,
                        getCityId2(),
                        getClientInfo(),
                        response -> onCommuterBenefitsLoaded(accountValidResponse, response),
                        error -> onCommuterBenefitsError(accountValidResponse, error)).send();
            }
            else
            {
                proceedAfterVerification(accountValidResponse, null);
            }

            return;
        }

        nextButton.setClickable(false);
        if (!ConnectivityUtils.isConnected(SignUpActivity.this))
        {
            DialogUtils.showNoConnectionDialog(SignUpActivity.this, (dialog, which) -> onDialogDismissed(dialog, which));
        }
        else if (accountValidResponse.isShouldVerifyPhone() &&
                !ViaRiderApplication.getInstance().getRiderModel().isPhoneVerified(getPhoneDetails().getE164Format()))
        {
            requestSmsVerification(buildSignUpBundle(accountValidResponse, null));
        }
        else
        {
            LocationProvider.getInstance().requestLocation(location -> onLocationForBilling(accountValidResponse, location));
        }
    }

    /**
     * Common continuation for billed sign-ups. The SMS step takes priority, and the commuter
     * benefits response (or null) is carried into the bundle so the payment screen can use the
     * bins.
     */
    private void proceedAfterVerification(CheckNewAccountValidResponse accountValidResponse, GetCommuterBenefitsResponse commuterBenefitsResponse)
    {
        if (accountValidResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance().getRiderModel().isPhoneVerified(getPhoneDetails().getE164Format()))
        {
            requestSmsVerification(buildSignUpBundle(accountValidResponse, commuterBenefitsResponse));
        }
        else
        {
            proceedToPaymentOrNext(accountValidResponse, commuterBenefitsResponse);
        }
    }

    /**
     * Sends the snapshot values, the checked agreement ids, the external login details (null when
     * not in the intent) and the override flag. Success goes to onCheckResponse. Every error goes
     * to handleAvailabilityError, which turns the error type into the matching dialog.
     */
    private void checkNewAccountValid(boolean overrideBlockSignup, boolean newCityAvailable)
    {
        {
            ContactDetails contactDetails = buildContactDetails(emailValue, phoneNumberValue, getPhoneDetails());
            logger.debug("SMSVerification: get city response = " + newCityAvailable);

            new CheckNewAccountValidRequest(contactDetails,
                    passwordValue,
                    new PersonName(firstNameValue, lastNameValue, ""),
                    getClientInfo(),
                    getCityId2(),
                    getExternalLoginDetails(),
                    overrideBlockSignup,
                    agreementsViewModel.getCheckedIds(),
                    response -> onCheckResponse(response),
                    error ->
                    {
                        handleAvailabilityError(error);
                    },
                    getSignUpTypeOrDefault()
            ).send();
        }
    }

    /**
     * Dismissing the web verification error dialog only makes Next clickable again. The rider
     * stays on the filled form.
     */
    private void onWebVerificationErrorDismiss(DialogInterface dialog, int which)
    {
        nextButton.setClickable(true);
    }

    /**
     * Handles a failed web verification details request by hiding progress and showing the server
     * error. Dismissing the dialog restores Next.
     */
    private void handleAccountError(APIError error)
    {
        setProgressVisible(false);
        showErrorDialog(error, (dialog, which) -> onWebVerificationErrorDismiss(dialog, which));
    }

    private void enableSignUpButton(DialogInterface dialog, int which)
    {
        nextButton.setClickable(true);
    }

    /**
     * handleUnsupportedAppVersion is used here as a rethrower. Each error type it raises selects
     * one catch below. When it returns without throwing, only its own dialog callback makes Next
     * clickable again. Catches are tried top to bottom, so the specific error types are matched
     * before the APIError and Throwable fallbacks.
     */
    private void handleAvailabilityError(APIError error)
    {
        EventTracker.getInstance(this).trackAnalyticsLog(new SignUpErrorAnalyticsLog(error));
        setProgressVisible(false);
        try
        {
            handleUnsupportedAppVersion(error, AccessFromScreenEnum.SignUp, (dialog, which) -> SignUpActivity.this.enableSignUpButton(dialog, which));
        }
        catch (SuspiciousEmail suspiciousEmail)
        {
            logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmail.getMessage());
            // "Yes" accepts the address and re-runs the check with the override set. "No" puts
            // focus back in the email field for editing.
            DialogUtils.showSuspiciousEmailDialog(SignUpActivity.this,
                    error.getMessage(),
                    getString(R.string.yes), (dialog, which) -> SignUpActivity.this.onSuspiciousEmailConfirm(dialog, which),
                    getString(R.string.no_edit), (dialog, which) -> SignUpActivity.this.onSuspiciousEmailCancel(dialog, which), false);
        }
        catch (AccountExistsError accountExistsError)
        {
            logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", accountExistsError);
            // After dismissal, an inactive-account sign-up closes this screen, while a normal one
            // stays open for editing.
            showErrorDialog(
                    accountExistsError,
                    (dialog, whichButton) -> {
                        SignUpActivity.this.onAccountExistsDismiss(dialog, whichButton);
                    });
        }
        catch (APIError e)
        {
            // If the error carries an announcement that AnnouncementUtils shows, Next is made
            // clickable at once. Otherwise a generic error dialog is shown, and dismissing it
            // restores the button.
            if (AnnouncementUtils.showAnnouncement(this,
                    e.getAnnouncement(),
                    new DefaultAnnouncementDialog.AnnouncementActionListener()
                    {
                        @Override
                        public void onPrimaryClick()
                        {
                            AnalyticsLogger.logCustomEvent("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation);
                        }

                        @Override
                        public void onSecondaryClick()
                        {

                        }
                    }, progressLayout))
            {

                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError announcement: " + e.getClass() + ":" + e.getAnnouncement().getBody());
                nextButton.setClickable(true);
            }

            else
            {

                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: " + e.getClass() + ":" + e.getMessage());
                showErrorDialog(e, (dialog, whichButton) -> SignUpActivity.this.onAnnouncementDismiss(dialog, whichButton));
            }
        }
        catch (Throwable ee)
        {
            // Any other throwable is swallowed silently and only re-enables Next, so the rider can
            // try again.
            nextButton.setClickable(true);
        }

    }

    /**
     * Chooses the accessible-vehicle text from two response fields. For example, a non-empty
     * messageForWav of "A" wins over wavMessage "B", while an empty messageForWav falls back to
     * "B".
     */
    private void onCreateAccountSuccess(BaseViaRiderActivity activity, CreateAccountResponse response, View progressInd, boolean tokenExists)
    {
        openMapWithWelcome(activity, response.getMessage(),
                TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav(),
                response.getWebLink(), response.getAppLink(), response.getEmailVerificationAnnouncement(), progressInd);
        if (nextButton != null)
            nextButton.setClickable(true);
    }

    /**
     * Opens the map activity class resolved at run time. NEW_TASK together with CLEAR_TASK removes
     * the sign-up screens from the back stack. Only non-empty strings and a non-null announcement
     * become extras, and AFTER_SIGNUP is always set. The activity starts only once a location fix
     * arrives, so the location extras are filled first.
     */
    private void openMapWithWelcome(BaseViaRiderActivity activity, String message, String wavMessage,
                                    String wavAppWebUrl, String wavAppPackage,
                                    Announcement announcement,
                                    View progressInd)
    {
        final Intent intent = new Intent(this, ActivityClassResolver.getInstance(this).getMapActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(message))
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", message);

        if (!TextUtils.isEmpty(wavMessage))
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);

        if (!TextUtils.isEmpty(wavAppWebUrl))
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavAppWebUrl);

        if (!TextUtils.isEmpty(wavAppPackage))
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);

        if (announcement != null)
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", announcement);

        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);

        LocationProvider.getInstance().requestLocation(
                location -> {
                    LatLngConverter.putLocationExtras(
                            intent, location, BaseViaRiderActivity.getCurrentLatLng());
                    activity.startActivityWithAnimation(intent, true);
                }
        );
    }

    /**
     * Gatekeeper for opening the legal pages. When offline it shows the no-connection dialog
     * without a callback and returns false.
     */
    private boolean isConnected()
    {
        if (!ConnectivityUtils.isConnected(this))
        {
            DialogUtils.showNoConnectionDialog(SignUpActivity.this, null);
            return false;
        }
        return true;
    }

    /**
     * Reached only when onCheckResponse saw a non-empty env and stage. These are forwarded to the
     * web verification details request. A successful answer opens the web page, and a failed one
     * shows the error dialog.
     */
    private void openWebViewState(@NonNull CheckNewAccountValidResponse accountValidResponse)
    {
        InfraWebVerificationState verificationState = accountValidResponse.getWebViewState();

        new WebVerificationDetailsRequest(getClientInfo(),
                verificationState.getEnv(),
                getCityId2(),
                verificationState.getStage(),
                LocaleUtils.getLocale(this),
                null,
                error -> handleAccountError(error),
                response -> openWebVerification(accountValidResponse, response)).send();
    }

    /**
     * Both the page URL and the success redirect URL are required. Without them the flow stops
     * with a generic server error. The receiver is registered before the web screen starts, and
     * EXTRA_BROADCAST_RESULTS asks that screen to broadcast its result to it. The allowed
     * JavaScript domains are copied into an ArrayList, or passed as null.
     */
    private void openWebVerification(CheckNewAccountValidResponse accountValidResponse, WebVerificationResponse response)
    {
        if (TextUtils.isEmpty(response.getUrl()) || TextUtils.isEmpty(response.getSuccessRedirectUrl()))
        {
            setProgressVisible(false);
            logger.error("VerificationResponse: no URLs specified");
            DialogUtils.showErrorMessage(SignUpActivity.this, getString(R.string.error_server));
            return;
        }

        logger.debug("VerificationResponse: opening web verification page");
        WebVerificationActivity.registerWebVerificationReceiver(this, webVerificationReceiver);
        // Uses an anonymous Intent subclass whose initializer block adds the extras. The block can
        // reach response and accountValidResponse because both are effectively final.
        startActivityForResultWithAnimation(new Intent(SignUpActivity.this, WebVerificationActivity.class) {{
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.getUrl());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.getTitle());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", response.getWebViewType());
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", response.getSuccessRedirectUrl());
            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE", accountValidResponse);
            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", getPhoneDetails());
            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true );
            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", response.getJavaScriptAllowedDomains() != null ? new ArrayList<>(response.getJavaScriptAllowedDomains()) : null);
            putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_info_screen");
        }}, REQUEST_CODE_WEB_VERIFICATION);
    }

    /**
     * The before and on-change callbacks only forward to the shared defaults. afterTextChanged
     * drives the accessibility read-out.
     */
    private SimpleTextWatcher passwordTextWatcher = new SimpleTextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count)
        {
            TextWatcherDefaults.onTextChanged(this, charSequence, start, before, count);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
        {
            TextWatcherDefaults.beforeTextChanged(this, charSequence, start, count, after);
        }

        // Announces the password letter by letter when it has just been made visible
        @Override
        public void afterTextChanged(Editable editable)
        {
            // The condition is true only on the first text change after the transformation goes
            // from a masking method to null, that is, right after the password is made visible.
            // split("") yields one string per character, so "ab1" is read out as "a", "b" and "1".
            if (passwordEdit != null && passwordEdit.getTransformationMethod() == null && passwordTransformation != null)
            {
                String[] letterArray = getTextValue(passwordEdit).split("");
                for (String letter: letterArray)
                {
                    passwordEdit.announceForAccessibility(letter);
                }
            }
            passwordTransformation = passwordEdit.getTransformationMethod();

        }
    };

    /**
     * When Play services reports a resolvable connection failure, its resolution is started with
     * request code 9000. Unresolvable failures and a failed resolution intent are only logged.
     */
    @Override
    public void onConnectionFailed2(ConnectionResult connectionResult)
    {
        super.onConnectionFailed2(connectionResult);
        logger.debug("onConnectionFailed()");
        if (connectionResult.hasResolution())
        {
            try
            {
                connectionResult.startResolutionForResult(this, 9000);
            }
            catch (IntentSender.SendIntentException e)
            {
                logger.error("connection failed: " + e);
            }
        }
        else
        {
            logger.debug("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }

    /**
     * The form counts as empty only if the inherited check agrees and the first name, last name
     * and email are all blank. Phone and password text is not checked here.
     */
    @Override
    protected boolean isFormEmpty()
    {
        return super.isFormEmpty() &&
                TextUtils.isEmpty(getTextValue(firstNameEdit)) &&
                TextUtils.isEmpty(getTextValue(lastNameEdit)) &&
                TextUtils.isEmpty(getTextValue(emailEdit));
    }
    /**
     * Shows or hides the progress layout.
     *
     * @param visible If true, the progress layout is shown.
     */
    protected void setProgressVisible(boolean visible)
    {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds an AccountInfoParcel from the entered values and the given response.
     *
     * @return an AccountInfoParcel instance.
     */
    protected AccountInfoParcel buildAccountInfoParcel(CheckNewAccountValidResponse accountValidResponse)
    {
        // Combines the snapshot values with the billing texts, payment key and billing type from
        // the server's check response. It must run after onNextClicked has filled the values.
        return new AccountInfoParcel(
          firstNameValue, lastNameValue, emailValue, phoneNumberValue, passwordValue,
          accountValidResponse.getAboveCreditCardText(), accountValidResponse.getBelowCreditCardText(),
          accountValidResponse.getBraintreePublicKey(), accountValidResponse.getBillingType());
    }

    public void scrollToView(final ScrollView nestedScrollView, int yPosition)
    {
        // Posts the scroll on the view's message queue 150 ms later, so it runs after the current
        // focus change has been handled rather than during it.
        nestedScrollView.postDelayed(
                () -> nestedScrollView.smoothScrollTo(0, yPosition),
                150L);
    }

    public void updatePasswordHint()
    {
        // The hint is blanked while voice-over is on. Otherwise it depends on the inactive-account
        // flag. onResume calls this again, so a change in voice-over state while the screen was
        // away is picked up.
        if (AccessibilityUtils.isVoiceOverEnabled())
            passwordEdit.setHint("");
        else
        {
            passwordEdit.setHint(
                    KioskModeManager.emailFlags.isInactiveAccount()
                            ? R.string.hint_password_inactive
                            : R.string.password_hint);
        }
    }

    /**
     * Return an instance of PhoneDetails built from the selected country and the entered phone
     * number, or the one passed in the intent when the phone field is hidden.
     *
     * @return A PhoneDetails instance.
     */
    protected PhoneDetails getPhoneDetails()
    {
        // The visibility of phoneEdit itself, not its row, decides the source. Only the
        // hidden-field loop in bindViews sets phoneEdit to GONE. Country data comes from the
        // Country stored in the code view's tag by setCountryCode, and the number comes from the
        // snapshot, so it is null before Next is pressed.
        if (phoneEdit.getVisibility() != View.GONE)
        {
            Country country = (Country)countryPhoneCodeText.getTag();
            return new PhoneDetails(country.getIso(), phoneNumberValue, country.getPhoneCode());
        }
        else
        {
            return getPhoneDetailsFromIntent();
        }
    }

    private PhoneDetails getPhoneDetailsFromIntent()
    {
        // Reads the phone details passed in by the previous screen. The cast yields null when the
        // extra is absent.
        return (PhoneDetails)getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }

    private String getPhoneE164()
    {
        // Dereferences the intent's phone details directly. onNextClicked wraps this call in
        // resolveOrElse with "" as the fallback.
        return getPhoneDetailsFromIntent().getE164Format();
    }

    @Override
    protected void onCredentialReceived(@Nullable Credential credential)
    {
        // A received credential fills each of the name and email fields when it carries a
        // non-empty value for it. Focus then moves to the first of password or phone that is still
        // empty. Without a credential, the soft keyboard is allowed again on the text fields and
        // the first name field takes focus.
        if(credential != null)
        {
            if(!TextUtils.isEmpty(credential.getGivenName()))
            {
                firstNameEdit.setText(credential.getGivenName());
            }
            if(!TextUtils.isEmpty(credential.getFamilyName()))
            {
                lastNameEdit.setText(credential.getFamilyName());
            }
            if(!TextUtils.isEmpty(credential.getId()))
            {
                emailEdit.setText(credential.getId());
            }

            if(TextUtils.isEmpty(getTextValue(passwordEdit)))
            {
                focusAndShowKeyboard(passwordEdit, 150L);
            }
            else if(TextUtils.isEmpty(getTextValue(phoneEdit)))
            {
                focusAndShowKeyboard(phoneEdit, 150L);
            }

            updateFieldVisibility();
        }
        else
        {
            setSoftInputOnFocus(true, firstNameEdit, lastNameEdit, emailEdit);
            focusAndShowKeyboard(firstNameEdit, 150L);
        }
    }

    public void updateTermsVisibility()
    {
        // The plain terms links are shown only when there is no agreement list, so the two are
        // never visible together.
        if (agreementsViewModel != null && agreementsViewModel.hasAgreements())
        {
            termsTalkBackLayout.setVisibility(View.GONE);
        }
        else
        {
            termsTalkBackLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 belongs to both payment screens. Any return from them hides the progress
        // layout.
        if (requestCode == 1)
        {
            setProgressVisible(false);
        }

        switch (requestCode)
        {
            case REQUEST_CODE_WEB_VERIFICATION:
                // The web verification receiver is unregistered on any result code, which pairs
                // with its registration in openWebVerification.
                WebVerificationActivity.unregisterWebVerificationReceiver(this, webVerificationReceiver);
                break;

            case REQUEST_CODE_SELECT_COUNTRY:
                if (resultCode == Activity.RESULT_OK)
                {
                    // Applies the picked country, which also swaps the phone formatter, then
                    // refocuses the phone field with the keyboard. A cancelled picker leaves the
                    // current country unchanged.
                    Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
                    if (selectedCountry != null)
                    {
                        setCountryCode(selectedCountry);
                        phoneEdit.requestFocus();
                        KeyboardUtils.showKeyboard(this);
                    }
                }
                break;

            case REQUEST_CODE_PHONE_VERIFICATION:
                setProgressVisible(false);
                break;

            case REQUEST_CODE_CONSENT_MANAGER_INTRO:
                if (resultCode == RESULT_OK)
                {
                    // The stored check response lets the flow resume where
                    // checkConsentThenContinue left it, even though the consent screen ran in
                    // between.
                    if (signUpViewModel.getAccountValidResponse() != null && data != null)
                    {
                        // The returned consent answers are stored in the view model, where
                        // buildRiderInfo and buildSignUpBundle read them.
                        signUpViewModel.setFormData((HashMap<String, String>) data.getSerializableExtra("result_consent_data"));
                        // The analytics follow the rider's choice at once; the choice goes to the server with the account.
                        new ConsentSaveUseCase(null).save(this, signUpViewModel.getFormData());
                        onAccountValid(signUpViewModel.getAccountValidResponse());
                    }
                }
                else
                {
                    // If the consent screen is left without RESULT_OK, progress is hidden and the
                    // rider stays on the form without continuing.
                    setProgressVisible(false);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Failure of the add_payment_method web details request: progress is hidden and the server
     * error shown. Next is not re-enabled here, since onCheckResponse already did that.
     */
    private void onAddPaymentError(APIError error)
    {
        setProgressVisible(false);
        showErrorDialog(error, null);
        logger.error(SignUpActivity.class.getSimpleName() + " addPayment.OnError", error);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.toolbar_button:
                {
                    // Next becomes unclickable before the checks run. Every dialog callback on the
                    // later paths makes it clickable again.
                    nextButton.setClickable(false);
                    onNextClicked();
                }
                break;

            case R.id.tvGoToLogin:
                EventTracker.getInstance(this).trackAnalyticsLog(new GoToLoginAnalyticsLog(getLoginType()));
                // Login navigation receives the progress layout so it can show progress while it
                // works.
                LoginManager.navigateToLogin(SignUpActivity.this,
                        progressLayout,
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
                );
                break;

            case R.id.llCountryCode:
                {
                    Intent intent = new Intent(SignUpActivity.this, CountrySearchActivity.class);
                    // The current Country from the code view's tag is passed along, so the search
                    // screen knows the existing selection.
                    intent.putExtra("original.country.extra", (Country)countryPhoneCodeText.getTag());
                    startActivityForResultWithAnimation(intent, REQUEST_CODE_SELECT_COUNTRY);
                }
                break;

        }
    }

    /**
     * Opens the code entry screen only for a successful response, after logging an SMS
     * verification event. A response whose isSuccess is false leads to no further step here.
     */
    private void onVerificationSent(Bundle bundle, VerificationResponse verificationResponse)
    {
        logger.debug("SMSVerification: response received");
        if (verificationResponse.isSuccess())
        {
            EventTracker.getInstance(this).trackAnalyticsLog(new PhoneVerificationAnalyticsLog(
                    false,
                                    VerificationType.SMS,
                                    PhoneVerificationFlow.CREATE_PROFILE,
                                    getLoginType()
                            )
            );

            openVerificationCode(bundle,false);
        }
    }

    /**
     * The app state's fake-verification switch skips the SMS request and opens the code screen
     * directly. Otherwise the snapshot number and the selected country's phone code are sent as an
     * SMS verification request.
     */
    private void requestSmsVerification(Bundle signUpBundle)
    {
        if (appStateManager.isFakeVerificationEnabled())
        {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCode(signUpBundle,false);
        }
        else
        {
            new SendVerificationRequest(null,
                        phoneNumberValue,
                        ((Country)countryPhoneCodeText.getTag()).getPhoneCode(),
                        VerificationType.SMS,
                        getCityId2(),
                        getClientInfo(),
                        verificationResponse -> onVerificationSent(signUpBundle, verificationResponse),
                        error -> onVerificationError(error),
                        getSignUpTypeOrDefault()
                    ).send();
        }
    }

    /**
     * handleError is used as a rethrower. A general phone verification error gets the dedicated
     * dialog, and any other throwable falls back to the generic error dialog.
     */
    private void onVerificationError(APIError error)
    {
        logger.debug("SMSVerification: error received");
        setProgressVisible(false);
        try
        {
            handleError(error, AccessFromScreenEnum.SignUp);
        }
        catch(PhoneVerificationGeneralError e)
        {
            showPhoneVerificationError(error);

        }
        catch (Throwable throwable)
        {
            showErrorDialog(error, null);
        }
    }

    private void showPhoneVerificationError(APIError error)
    {
        // The dialog text is filled with the rider's snapshot details, the client name and
        // version, and the city id. Its callbacks show progress while it works and hide it when it
        // finishes.
        DialogUtils.showPhoneVerificationDialog(SignUpActivity.this,
                getString(R.string.verify_phone_email_signup, firstNameValue, lastNameValue, phoneNumberValue, emailValue, ClientInfoProvider.getClientName(this), ClientInfoProvider.getClientVersion(this), getCityId2()),
                (PhoneVerificationGeneralError) error, new DialogCallbacks()
                {
                    @Override
                    public void onStart()
                    {
                        KeyboardUtils.hideKeyboard(SignUpActivity.this);
                        SignUpActivity.this.setProgressVisible(true);
                    }

                    @Override
                    public void onFinish()
                    {
                        setProgressVisible(false);
                    }
                }, (dialog, which) ->
                {
                    // Just dismiss the dialog
                }
        );
    }

    /**
     * A non-empty URL opens the web payment screen. Otherwise a generic server error is shown.
     * Progress is hidden in both cases.
     */
    private void onWebVerificationResponse(CheckNewAccountValidResponse accountValidResponse, WebVerificationResponse response)
    {
        setProgressVisible(false);
        if (!TextUtils.isEmpty(response.getUrl()))
        {
            openBillingCreditCard(response, accountValidResponse);
        }
        else
        {
            DialogUtils.showErrorMessage(SignUpActivity.this, getString(R.string.error_server));
        }
    }

    /**
     * A failure to load commuter benefit bins does not block sign-up. The flow continues without
     * them.
     */
    private void onCommuterBenefitsError(CheckNewAccountValidResponse accountValidResponse, APIError error) {
        proceedAfterVerification(accountValidResponse, null);
    }

    /**
     * Builds the server-side rider record from the parcel of snapshot values, the current phone
     * details, the external login details, the checked agreement ids and the consent form data. It
     * is called again at each step, so later edits to these sources are picked up.
     */
    private RiderInfo buildRiderInfo(CheckNewAccountValidResponse accountValidResponse)
    {
        AccountInfoParcel accountInfoParcel = buildAccountInfoParcel(accountValidResponse);
        signUpViewModel.getFormData();
        return new RiderInfo(new PersonName(accountInfoParcel.getFirstName(), accountInfoParcel.getLastName(), null),
                buildContactDetails(accountInfoParcel.getEmail(), accountInfoParcel.getCellPhone(), getPhoneDetails()),
                accountInfoParcel.getPassword(), null, null, null, null, getExternalLoginDetails(),
                agreementsViewModel.getCheckedIds(),
                signUpViewModel.getFormData());
    }

    private ContactDetails buildContactDetails(String emailValue, String mPhoneNumber, PhoneDetails phoneDetails)
    {
        // getSubscribeEmail returns null when the subscribe option is hidden, so ContactDetails
        // can receive a null subscription flag.
        return new ContactDetails(emailValue, mPhoneNumber, phoneDetails, getSubscribeEmail(), overrideSuspiciousEmail);
    }

    private void onLocationForBilling(CheckNewAccountValidResponse accountValidResponse, Location location)
    {
        // No-billing path: the account is created from here at the given location, with no nonce
        // and paypalFlow false, using this screen's progress layout.
        createAccountRequest(SignUpActivity.this, buildRiderInfo(accountValidResponse),
                LatLngConverter.toLatLng(location),
                progressLayout,
                null,
                false);
    }

    /**
     * Callback of the no-connection dialog on the no-billing path. It only makes Next clickable
     * again.
     */
    private void onDialogDismissed(DialogInterface dialog, int which)
    {
        nextButton.setClickable(true);
    }

    /**
     * Gate for the whole flow. Offline shows a dialog. Unchecked required agreements show a
     * dialog, which on dismissal highlights those agreements. Otherwise the sign-up type is
     * logged, the form is copied into the snapshot fields that every later step reads, and
     * checkAvailability starts the server work.
     */
    public void onNextClicked()
    {
        if (!ConnectivityUtils.isConnected(SignUpActivity.this))
        {
            DialogUtils.showNoConnectionDialog(SignUpActivity.this, (dialog, which) -> onCancelDialog(dialog, which));
        } 
        else
        {
            List<AgreementDetailsUiData> missingAgreements = agreementsViewModel.getUncheckedRequired();
            if (!missingAgreements.isEmpty())
            {
                String agreementError = agreementsViewModel.getError();
                // Uses the agreements view model's own error text when it has one, and the default
                // agreement error string otherwise.
                DialogUtils.showMissingAgreementsDialog(this,
                        TextUtils.isEmpty(agreementError) ? getString(R.string.agreement_default_error) : agreementError,
                        (dialog, which) -> onAgreementsMissing(missingAgreements, dialog, which));
                EventTracker.getInstance(this).trackAnalyticsLog(new AgreementMissingDialogImpressionAnalyticsLog(AccessFromScreenEnum.SignUpInfo, agreementsViewModel.getUncheckedRequiredIds()));
            }
            else
            {
                EventTracker.getInstance(this).trackAnalyticsLog(new SignUpTypeAnalyticsLog(
                        ObjectUtils.resolveOrElse(() -> isOtpSignUpType(), Boolean.FALSE) ? "otp" : "email_password"));
                firstNameValue = getTextValue(firstNameEdit);
                lastNameValue = getTextValue(lastNameEdit);
                emailValue = getTextValue(emailEdit);

                if (phoneEdit.getVisibility() != View.GONE)
                {
                    // The code view's text is prepended before formatting, so country code "+44"
                    // and typed "7700 900123" are formatted together as "+447700 900123".
                    phoneNumberValue = CountryUtils.formatPhoneNumber(countryPhoneCodeText.getText() + getTextValue(phoneEdit));
                }
                else
                {
                    phoneNumberValue = (String)ObjectUtils.resolveOrElse(()->{
                        return getPhoneE164();
                    }, "");
                }
                // If there's password, use the actual password,
                // otherwise generate a random one.
                passwordValue = getTextValue(passwordEdit);
                // An empty password, for example when the field is hidden or the account is
                // inactive, is replaced by a random one, so the check request always carries a
                // password.
                if (TextUtils.isEmpty(passwordValue))
                {
                    passwordValue = EmailIntentUtils.generateRandomPassword();
                }

                checkAvailability();
            }
        }
  }

    private void onCancelDialog(DialogInterface dialog, int which)
    {
        nextButton.setClickable(true);
    }

    /**
     * Null when the screen was not opened from an external login. Several branches in bindViews
     * and buildSignUpBundle test for the same extra.
     */
    private @Nullable ExternalLoginDetails getExternalLoginDetails()
    {
        return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
    }

    /**
     * Prefills the phone field and country from a raw number and an optional ISO code. A leading
     * "+" is added before parsing because the parser gets no default region. For example,
     * "447700900123" becomes "+447700900123", whose country code gives "+44". A parse failure
     * leaves the code "". An ISO code, when present, takes precedence over the parsed code.
     */
    private void setPhoneNumber(@Nullable String phoneNumber, @Nullable String isoCode)
    {
        logger.debug("setPhoneNumber phoneNumber: " + phoneNumber + ";countryCode: " + isoCode);
        String phoneCode = "";
        if(!TextUtils.isEmpty(phoneNumber))
        {
            // Add a "+" at the beginning if it is missing
            String normalizedNumber = phoneNumber;
            if(!phoneNumber.startsWith("+"))
            {
                normalizedNumber = "+" + phoneNumber;
            }
            logger.debug("setPhoneNumber normalizedNumber: " + normalizedNumber);

            try
            {
                // there's a country code in the phone number (e.g. starts with +), let's grab it
                phoneCode = "+" + PhoneNumberUtil.getInstance().parse(normalizedNumber, null).getCountryCode();
            }
            catch (Exception e)
            {
            }

            Country selectedCountry;

            if(TextUtils.isEmpty(isoCode))
            {
                selectedCountry = CountryUtils.getCountryByPhoneCode(this, phoneCode);
            }
            else
            {
                selectedCountry = CountryUtils.getCountryByIsoCode(this, isoCode);
            }

            setCountryCode(selectedCountry);
            phoneEdit.getEditableText().clear();
            // Appends one character at a time so the phone watcher attached by setCountryCode sees
            // each keystroke. The raw number is appended, without the "+" added above.
            for(char c : phoneNumber.toCharArray())
            {
                phoneEdit.getEditableText().append(c);
            }
        }
        else if(!TextUtils.isEmpty(isoCode))
        {
            setCountryCode(CountryUtils.getCountryByIsoCode(this, isoCode));
        }
    }

    /**
     * Refreshes the floating labels and hints on every focus change. On gaining focus it scrolls
     * to a spot derived from the bottom of another row, for example twice the phone row's bottom
     * for the password field, and then decides about the keyboard.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus)
    {
        updateFieldVisibility();
        if (hasFocus)
        {
            switch (view.getId())
            {
                case R.id.etPassword:
                    scrollToView(formScrollView, phoneLayout.getBottom() * 2);
                    break;
                case R.id.last_name:
                    scrollToView(formScrollView, firstNameEdit.getBottom());
                    break;
                case R.id.etEmail:
                    scrollToView(formScrollView, passwordEdit.getBottom() * 2);
                    break;
                case R.id.cell_phone:
                    scrollToView(formScrollView, bottomSignUpLayout.getBottom() * 2);
                    break;
            }
            handleFocusKeyboard(view);
        }
    }

    /**
     * Shows the soft keyboard when the first name, last name or email field gets focus
     * while the form is empty and the field does not show the soft input on focus.
     */

    private void handleFocusKeyboard(@NonNull View view)
    {
        switch(view.getId())
        {
            case R.id.first_name:
            case R.id.last_name:
            case R.id.etEmail:
                // The keyboard is forced open only while the form is empty and the field had its
                // automatic soft input turned off by setupListeners.
                if(isFormEmpty() && view instanceof EditText && !((EditText)view).getShowSoftInputOnFocus())
                {
                    KeyboardUtils.showKeyboard(this);
                }
                break;
        }
    }

    public void openTermsOfUse()
    {
        // The analytics event is logged even when offline, and the page itself opens only with a
        // connection.
        EventTracker.getInstance(this).trackAnalyticsLog(new LegalAgreementsTermsAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (isConnected()) {
            startActivityWithDefaultAnimation(LegalAgreementsWebViewActivity.createTermsIntent(this, riderConfigurationRepository));
        }
    }

    public void openPrivacyPolicy()
    {
        EventTracker.getInstance(this).trackAnalyticsLog(new LegalAgreementsPrivacyAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));

        if (isConnected()) {
            startActivityWithDefaultAnimation(LegalAgreementsWebViewActivity.createPrivacyIntent(this, riderConfigurationRepository));
        }
    }

    /**
     * Applies an external login integration's disabled fields, skipping null and unknown keys.
     * Disabling phone also locks the country picker, and disabling password also removes the
     * visibility toggle.
     */
    private void applyDisabledFields(List<DisabledAccountFields> disabledAccountFields)
    {
        for (DisabledAccountFields value : disabledAccountFields)
        {
            if(value.getKey() == null)
            {
                continue;
            }
            switch (value.getKey())
            {
                case "first_name":
                    disableField(firstNameEdit, value.getExplanationText());
                    break;

                case "last_name":
                    disableField(lastNameEdit, value.getExplanationText());
                    break;

                case "email":
                    disableField(emailEdit, value.getExplanationText());
                    break;

                case "phone":
                    disableField(phoneEdit, value.getExplanationText());
                    countryCodeLayout.setEnabled(false);
                    break;

                case "password":
                    disableField(passwordEdit, value.getExplanationText());
                    passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                    break;
            }
        }
    }

    /**
     * Hides whole rows by key and ignores unknown or null keys. Only the row layouts change, so
     * visibleEditTexts and the visibility of the edit texts stay as they are.
     */
    private void applyHiddenFields(List<HiddenAccountFields> hiddenAccountFields)
    {
        if(ListUtils.isEmpty(hiddenAccountFields))
        {
            return;
        }

        for(HiddenAccountFields value: hiddenAccountFields)
        {
            if(value.getKey() == null)
            {
                continue;
            }
            switch(value.getKey())
            {
                case "first_name":
                    firstNameLayout.setVisibility(View.GONE);
                    break;

                case "email":
                    emailLayout.setVisibility(View.GONE);
                    break;

                case "phone":
                    phoneLayout.setVisibility(View.GONE);
                    break;

                case "password":
                    passwordLayout.setVisibility(View.GONE);
                    break;

                case "last_name":
                    lastNameLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Missing agreements are tinted with the negative colour and all others reset to black, then
     * the whole list is redrawn. Next becomes clickable again, so the rider can tick them and
     * retry.
     */
    private void onAgreementsMissing(List<AgreementDetailsUiData> missingAgreements, DialogInterface dialog, int whichButton) {
        nextButton.setClickable(true);
        for (AgreementDetailsUiData agreement : agreementsViewModel.getAgreements())
        {
            if (missingAgreements.contains(agreement))
            {
                agreement.setCheckboxColor(ContextCompat.getColor(this, R.color.color_variations_negative50));
            }
            else
            {
                agreement.setCheckboxColor(Color.BLACK);
            }
        }
        agreementsList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Agreements come from the activity-scoped view model. With none, the list is hidden.
     * Otherwise the adapter reports each tick back to the view model, which onNextClicked and the
     * requests read, and the agreements are also saved to shared preferences.
     */
    private void setupAgreements()
    {
        agreementsViewModel = new ViewModelProvider(this).get(AgreementsViewModel.class);
        if (!agreementsViewModel.hasAgreements())
        {
            logger.debug("No agreement details - hiding list");
            agreementsList.setVisibility(View.GONE);
        }
        else
        {
            int checkboxTintColor = ContextCompat.getColor(this, R.color.colorPrimary);
            AgreementsAdapter adapter = new AgreementsAdapter(agreementsViewModel.getAgreements(), checkboxTintColor, new AgreementsAdapter.AgreementListener() {
                @Override
                public void onAgreementChecked(@NonNull AgreementDetailsUiData agreement, boolean isChecked) {
                    agreementsViewModel.setAgreementChecked(agreement, isChecked);
                }

                @Override
                public void onAgreementDetailsClick(@NonNull AgreementDetailsUiData agreement)
                {
                    // An agreement's details page opens in a generic web view only if its URL
                    // passes the validity check. Otherwise the tap is only logged.
                    if (AgreementsUtils.isAgreementUrlValid(agreement))
                    {
                        EventTracker.getInstance(SignUpActivity.this).trackAnalyticsLog(new AgreementInfoClickAnalyticsLog(AccessFromScreenEnum.SignUpInfo, agreement));
                        startActivityWithDefaultAnimation(new Intent(SignUpActivity.this,GenericWebViewActivity.class){{
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", agreement.getAgreementDetails().getUrl());
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", agreement.getAgreementDetails().getTitle());
                        }});
                    }
                    else
                    {
                        logger.debug("Not opening agreement URL because URL is invalid");
                    }
                }
            });
            agreementsList.setAdapter(adapter);
            AgreementsSharedPrefs.Companion.getInstance(this).setAgreementsData(agreementsViewModel.getAgreements());
        }
    } 

    @Override
    protected void onResume()
    {
        super.onResume();
        // Re-evaluated on every return, so the terms layout and the password hint follow the
        // current agreement and accessibility state.
        updateTermsVisibility();
        updatePasswordHint();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Sets the enabled, focusable and optionally clickable state of a view
     *
     * @param label        view to update
     * @param isDisabled   boolean indicating if the view is disabled or not
     * @param stateForEdit whether the clickable state is updated too
     */

    private void setViewEnabledState(View label, boolean isDisabled, boolean stateForEdit)
    {
        // Clickability changes only when stateForEdit is true, while enabled and both focusable
        // flags always follow isDisabled.
        label.setEnabled(!isDisabled);

        if (stateForEdit)
        {
            label.setClickable(!isDisabled);
        }

        label.setFocusable(!isDisabled);
        label.setFocusableInTouchMode(!isDisabled);
    }

    /**
     * A web view state with both env and stage routes to web verification, which later resumes
     * through the broadcast receiver. Any other response is stored and goes to the consent check.
     * Next is made clickable in both cases once the server has answered.
     */
    private void onCheckResponse(CheckNewAccountValidResponse accountValidResponse)
    {
        // This will check if we need to redirect to a webView
        if (accountValidResponse.getWebViewState() != null &&
                !TextUtils.isEmpty(accountValidResponse.getWebViewState().getEnv()) &&
                !TextUtils.isEmpty(accountValidResponse.getWebViewState().getStage()))
        {
            openWebViewState(accountValidResponse);
        }
        else
        {
            signUpViewModel.setAccountValidResponse(accountValidResponse);
            // If a consent form is needed to be filled in, redirect to the ConsentManagerIntroActivity
            checkConsentThenContinue(accountValidResponse);
        }
        nextButton.setClickable(true);
    }

    /**
     * When the configuration lists any consent types, the consent intro screen opens and the flow
     * resumes in onActivityResult. Otherwise it continues directly to onAccountValid.
     */
    private void checkConsentThenContinue(@NonNull CheckNewAccountValidResponse accountValidResponse)
    {
        //  if the RiderConfigurationConsentType is not empty,
        //  redirect to the ConsentManagerIntroActivity to fill out the consent forms
        //  otherwise start the verification process
        if (!RiderConfigurationRepository.getInstance(this).getRiderConfigurationConsentType()
                .getRiderConfigurationConsentType().isEmpty())
        {
            startActivityForResultWithAnimation(new Intent(this, ConsentManagerIntroActivity.class), REQUEST_CODE_CONSENT_MANAGER_INTRO);
        }
        else
        {
            onAccountValid(accountValidResponse);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance)
    {
        // Order matters here. Views must be bound before the listeners are attached.
        // setupListeners selects the default country before handleDeeplink, so a deeplinked or
        // passed-in phone number can replace it.
        super.onCreate(savedInstance);
        bindViews(savedInstance);
        initViewModel();
        setupListeners();
        handleDeeplink();
        // The city and its configuration (consent types among them) are fetched as the form opens, before Next reads them.
        requestCityAsync(null, new RequestFailureInvestigation(getClass(), "onCreate"));
    }

    private void initViewModel() {
        signUpViewModel = new ViewModelProvider(this).get(SignUpViewModel.class);
    }

    /*
     * Assign the components to their respective variables / views
     */
    private
    void bindViews(Bundle savedInstance)
    {
        // Besides binding views, this method builds visibleEditTexts and applies the field
        // configuration. addRequirementWatchers and setupLayout further down depend on both.
        this.accountInfoLayout          = (LinearLayout) findViewById(R.id.llAccountInfo);
        this.progressLayout             = (RelativeLayout)findViewById(R.id.progress_layout);
        this.bottomSignUpLayout         = (RelativeLayout)findViewById(R.id.rlBottomSignUpView);
        this.subscribeEmailContainer    = (ViewGroup) findViewById(R.id.llSubscribeEmailContainer);
        this.subscribeEmailCheckBox     = (CheckBox) findViewById(R.id.cbSubscribeEmail);
        this.goToLoginView              = findViewById(R.id.tvGoToLogin);
        this.nextButton                 = (CustomButton) findViewById(R.id.toolbar_button);
        this.nextButton.setText(getString(R.string.next));
        this.nextButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        // Next starts disabled. Only the watchers from addRequirementWatchers enable it, once
        // every required field is filled.
        this.nextButton.setEnabled(false);

        this.countryFlagImage           = (ImageView) findViewById(R.id.ivCountryCode);
        this.countryPhoneCodeText       = (CustomTextView)findViewById(R.id.country_phone_code);

        this.countryCodeLayout          = (LinearLayout)findViewById(R.id.llCountryCode);
        this.firstNameLayout            = findViewById(R.id.llFirstName);
        this.firstNameEdit              = (CustomEditText)findViewById(R.id.first_name);
        this.lastNameLayout             = findViewById(R.id.llLastName);
        this.lastNameEdit               = (CustomEditText)findViewById(R.id.last_name);
        this.emailLayout                = findViewById(R.id.llEmail);
        this.emailEdit                  = (CustomEditText)findViewById(R.id.etEmail);
        this.phoneLayout                = findViewById(R.id.llPhoneNumber);
        this.phoneEdit                  = (CustomEditText)findViewById(R.id.cell_phone);

        // All three phone watchers are created here, but none is attached yet. setCountryCode
        // attaches exactly one.
        this.usPhoneWatcher             = new PhoneNumberTextWatcher(phoneEdit);
        this.ilPhoneWatcher             = new PhoneNumberInternationalWatcher(phoneEdit);
        this.phoneFormattingWatcher     = new PhoneNumberFormattingTextWatcher();

        this.passwordLayout             = findViewById(R.id.llPassword);
        this.passwordInputLayout        = (TextInputLayout)findViewById(R.id.ctilPassword);

        this.passwordEdit               = (CustomEditText) findViewById(R.id.etPassword);
        this.passwordEdit.addTextChangedListener(passwordTextWatcher);

        this.firstNameLabel             = (CustomTextView)findViewById(R.id.tvLabelFirstName);
        this.lastNameLabel              = (CustomTextView)findViewById(R.id.tvLabelLastName);

        this.phoneLabel                 = (CustomTextView)findViewById(R.id.tvLabelPhoneNumber);
        this.phoneLabel.setVisibility(View.INVISIBLE);

        this.emailLabel                 = (CustomTextView)findViewById(R.id.tvLabelEmail);
        this.passwordLabel              = (CustomTextView)findViewById(R.id.tvLabelPassword);
        this.formScrollView             = (ScrollView)findViewById(R.id.sign_up_form);

        this.termsTalkBackLayout        = findViewById(R.id.llTermsTalkBack);
        this.termsOfUseButton           = (CustomTextView) findViewById(R.id.btnTermsOfUse);
        this.privacyPolicyButton        = (CustomTextView) findViewById(R.id.btnPrivacyPolicy);
        this.agreementsList             = (RecyclerView) findViewById(R.id.rvAgreements);
        // Labels and hints are set before the first focus change, so an empty form starts with
        // hints and hidden labels.
        updateFieldVisibility();
        setupAgreements();

        if (KioskModeManager.emailFlags.isSubscribeEmailShown())
        {
            this.subscribeEmailContainer.setVisibility(View.VISIBLE);
            subscribeEmailCheckBox.setChecked(KioskModeManager.emailFlags.isSubscribeEmailChecked());
            // The checkbox text is inverted when subscription is on by default. Ticking it then
            // means opting out, which getSubscribeEmail accounts for.
            subscribeEmailCheckBox.setText(KioskModeManager.emailFlags.isSubscribedByDefault() ?
                    R.string.signup_do_not_subscribe_email :
                    R.string.signup_subscribe_email);
        }
        else
        {
            this.subscribeEmailContainer.setVisibility(View.GONE);
        }

        // Evaluated as (login not allowed, no external login and not OTP) or (login by username
        // enabled). Each lookup falls back to false when it cannot be resolved. For example, an
        // OTP sign-up still shows the login link when login by username is on.
        if (!(ObjectUtils.resolveOrElse(()->(LoginManager.getInstance().isLoginAllowed()), false))
                    && !getIntent().hasExtra("external_login_details_extra")
                    && !(ObjectUtils.resolveOrElse(()->(isOtpSignUp()), false))
                || (ObjectUtils.resolveOrElse(()-> (isLoginByUsernameEnabled()), false)))
        {
            goToLoginView.setVisibility(View.VISIBLE);
            goToLoginView.setOnClickListener(this);
        }
        else
        {
            goToLoginView.setVisibility(View.GONE);
        }

        updatePasswordHint();

        // The configured hidden fields, or null when they cannot be read.
        List<HiddenAccountFields> hiddenAccountFields = (List<HiddenAccountFields>) ObjectUtils.resolveOrElse(() ->
        {
            return getHiddenAccountFields2();
        }, null);

        // With a configured list and no external login, the required list starts with all five
        // fields and drops each hidden one. Phone and password are also set to GONE on the edit
        // text itself. In every other case a fixed list is used, which leaves out email and
        // password for inactive accounts.
        if (hiddenAccountFields != null && !getIntent().hasExtra("external_login_details_extra"))
        {
            visibleEditTexts = new ArrayList<>(Arrays.asList(firstNameEdit, lastNameEdit, phoneEdit,
                    emailEdit, passwordEdit));

            for (HiddenAccountFields account : hiddenAccountFields)
            {
                if (account.getKey() == null)
                {
                    continue;
                }

                switch (account.getKey()) {
                    case "first_name":
                        visibleEditTexts.remove(firstNameEdit);
                        break;

                    case "last_name":
                        visibleEditTexts.remove(lastNameEdit);
                        break;

                    case "phone":
                        phoneEdit.setVisibility(View.GONE);
                        visibleEditTexts.remove(phoneEdit);
                        break;

                    case "email":
                        visibleEditTexts.remove(emailEdit);
                        break;

                    case "password":
                        passwordEdit.setVisibility(View.GONE);
                        visibleEditTexts.remove(passwordEdit);
                        break;
                }
            }
        }
        else
        {
            List<CustomEditText> optionalVisibleFields;

            if(KioskModeManager.emailFlags.isInactiveAccount())
            {
                optionalVisibleFields = Arrays.asList(firstNameEdit, lastNameEdit, phoneEdit);
            }
            else
            {
                optionalVisibleFields = Arrays.asList(firstNameEdit, lastNameEdit, phoneEdit, emailEdit, passwordEdit);
            }
            visibleEditTexts = Collections.unmodifiableList(optionalVisibleFields);
        }

        // An external login looks up its integration by service name and applies that
        // integration's disabled and hidden fields. Without an external login, the general sign-up
        // configuration's hidden fields are applied when it has any.
        if (getIntent().hasExtra("external_login_details_extra"))
        {
            GetRiderConfigurationResponse riderConfigurationResponse = ViaRiderApplication.getInstance().getResponseManager2().getRiderConfiguration();
            if (riderConfigurationResponse != null)
            {
                Map<String, Integration> integrationMapFromConfig = riderConfigurationResponse.getIntegrations();
                List<DisabledAccountFields> disabledAccountFields;
                if (integrationMapFromConfig != null && integrationMapFromConfig.size() > 0)
                {

                    String externalLoginServiceKey = ((ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra")).getAccountServiceName();
                    if (integrationMapFromConfig.containsKey(externalLoginServiceKey))
                    {
                        Integration login = integrationMapFromConfig.get(externalLoginServiceKey);
                        if (login != null)
                        {
                            disabledAccountFields = login.getDisabledAccountFields();

                            if (!ListUtils.isEmpty(disabledAccountFields))
                            {
                                applyDisabledFields(disabledAccountFields);
                            }

                            applyHiddenFields(login.getHiddenAccountFields());
                        }
                    }
                }
            }
        }
        else if (ObjectUtils.resolveOrElse(()->(hasHiddenAccountFields()), false))
        {
            applyHiddenFields(RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields());
        }

        updateTermsVisibility();

        setupLayout(savedInstance);
        // The initial spoken description of the disabled Next button names the first name field,
        // matching the first field the watcher checks.
        nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), firstNameEdit.getHint().toString()));

        // Must follow the construction of visibleEditTexts above, since each of its fields
        // receives a watcher.
        addRequirementWatchers();
        EventTracker.getInstance(this).trackAnalyticsLog(new SignUpEntryAnalyticsLog(profileDeeplink != null, getLoginType(), getEntryPoint()));

        updateFieldStates();

        // A message passed by the previous screen about missing details is shown once the form is
        // ready.
        String missingUserMessage = (String)getIntent().getSerializableExtra("missing_details_message");
        if (!TextUtils.isEmpty(missingUserMessage))
        {
            DialogUtils.showErrorMessage(this, missingUserMessage);
        }

    }

    private LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint getEntryPoint()
    {
        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint = LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable;
        // Defaults to Unavailable unless the intent carries an explicit entry point extra.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT"))
        {
            entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint) getIntent().getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");
        }
        return entryPoint;
    }

    /*
     * Take the CheckNewAccount response from the last server request and turns it into
     * a bundle in order to start the next activity
     */
    private Bundle buildSignUpBundle(CheckNewAccountValidResponse accountValidResponse, GetCommuterBenefitsResponse commuterBenefitsResponse)
    {
        Bundle bundle = new Bundle();
        String image = getIntent().getStringExtra("selected_image");
        // The image path passed in the intent wins, and the locally captured photo file's path is
        // used only when none was passed.
        bundle.putString("selected_image", TextUtils.isEmpty(image) ? PhotoUtils.getImagePath(this, photoFile) : image);
        bundle.putParcelable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", buildAccountInfoParcel(accountValidResponse));

        if (overrideSuspiciousEmail != null)
            bundle.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", overrideSuspiciousEmail);

        // The bins are included only when the list is non-empty. They are cast to ArrayList for
        // the bundle.
        if(commuterBenefitsResponse != null && commuterBenefitsResponse.getCBBins() != null && !commuterBenefitsResponse.getCBBins().isEmpty())
            bundle.putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS", (ArrayList<String>)commuterBenefitsResponse.getCBBins());

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra"))
        {
            bundle.putParcelable("proposal_deeplink_extra", getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        if(profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode()))
        {
            bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());
        }
        // Carries the current phone details, together with the rider info, billing type, payment
        // texts and consent answers below, so the next screens can create the account without
        // returning here.
        bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", getPhoneDetails());

        if (KioskModeManager.emailFlags.isSubscribeEmailShown())
            bundle.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", getSubscribeEmail());

        if(getIntent().hasExtra("external_login_details_extra"))
        {
            bundle.putSerializable("external_login_details_extra", getIntent().getSerializableExtra("external_login_details_extra"));
        }
        bundle.putBoolean("is_idm_login_extra", getIntent().getBooleanExtra("is_idm_login_extra",false));
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", buildRiderInfo(accountValidResponse));
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", accountValidResponse.getBillingType());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT", accountValidResponse.getAboveCreditCardText());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT", accountValidResponse.getBelowCreditCardText());
        bundle.putSerializable("via.rider.activities.CreditCardActivity.EXTRA_CONSENT_TYPES", signUpViewModel.getFormData());
        return bundle;
    }

    /**
     * Returns null when the option is hidden. Otherwise it returns whether "subscribed by default"
     * differs from the checkbox state. For example, default true with the box ticked (meaning "do
     * not subscribe") gives false, and default false with the box ticked gives true.
     */
    private Boolean getSubscribeEmail()
    {
        Boolean subscribeEmail = null;
        if (KioskModeManager.emailFlags.isSubscribeEmailShown()) {
            subscribeEmail = KioskModeManager.emailFlags.isSubscribedByDefault() != subscribeEmailCheckBox.isChecked();
        }
        return subscribeEmail;
    }

    private Boolean isOtpSignUp()
    {
        // True only when the configured sign-up type equals "otp". bindViews wraps it in
        // resolveOrElse.
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private Boolean isLoginByUsernameEnabled()
    {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    private Boolean isOtpSignUpType()
    {
        // Same test as isOtpSignUp. onNextClicked uses it to log "otp" or "email_password".
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private Boolean isWebPaymentProcessor4()
    {
        // Read through resolveOrElse in proceedToPaymentOrNext, so a failed lookup selects the
        // native payment methods screen.
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Adds watchers that enable the next button only when all visible fields are filled in.
     */
    private void addRequirementWatchers()
    {
        for (final EditText editText : visibleEditTexts)
        {
            addNextListener(editText);
        }
    }

    private Intent buildIntentWithImage(Activity activity)
    {
        // Sets the image extra on this activity's own intent and returns that same object, rather
        // than a new intent.
        Intent intent = activity.getIntent();
        Bundle bundle = new Bundle();
        String image = activity.getIntent().getStringExtra("selected_image");
        bundle.putString("selected_image",
                TextUtils.isEmpty(image) ?
                        PhotoUtils.getImagePath(this, photoFile) :
                        image);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * On each text change, every required field is checked again. A field fails when its trimmed
     * text is empty, or, for the phone field, when it has five characters or fewer. The disabled
     * description names the first failing field's hint, or the password hint when that hint is
     * blank, which happens while a field has focus.
     */
    private void addNextListener(EditText editText) {

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Automatic soft input is turned on for the name and email fields once the form
                // has any text.
                setSoftInputOnFocus(!isFormEmpty(), firstNameEdit, lastNameEdit, emailEdit);
                for (EditText editText : visibleEditTexts)
                {
                    if(getTextValue(editText).trim().length() <= 0 ||
                            (editText.equals(phoneEdit) && getTextValue(editText).trim().length() <= 5))
                    {
                        nextButton.setEnabled(false);
                        if(!TextUtils.isEmpty(editText.getHint()))
                        {
                            nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled),editText.getHint().toString()));
                        }
                        else
                            nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled),getString(R.string.password_hint)));

                        return;
                    }
                }
                nextButton.setEnabled(true);
                nextButton.setContentDescription(getString(R.string.talkback_signup_btn_enabled));

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                TextWatcherDefaults.beforeTextChanged(this, s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                TextWatcherDefaults.onTextChanged(this, s, start, before, count);
            }
        });
    }

    /**
     * When the monitored keyboard appears, the focus handling is replayed for the focused required
     * field, so its scroll runs with the keyboard's space taken into account. It always returns
     * false.
     */
    private boolean onVoiceOverFocusChange(boolean visible, int vkHeight)
    {
        if (visible)
        {
            for (CustomEditText editText : visibleEditTexts)
            {
                if (editText.hasFocus()) {
                    onFocusChange(editText, true);
                }
            }
        }
        return false;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // An Enter key event or the IME "next" action on the phone field calls onNextClicked
        // directly.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT))
        {
            onNextClicked();
            return true;
        }
        return false;
    }

    /**
     * Wires focus and click handling to this activity. While the form is empty, the layout takes
     * focus and the text fields do not open the keyboard on focus. When the form already has text,
     * the first name field takes focus with the keyboard. It also selects the default country,
     * resets the suspicious email override on edits, masks the password and adds the Next action
     * to the phone keyboard.
     */
    private void setupListeners()
    {
        countryFlagImage.setOnFocusChangeListener(this);

        firstNameEdit.setOnFocusChangeListener(this);
        lastNameEdit.setOnFocusChangeListener(this);
        emailEdit.setOnFocusChangeListener(this);
        phoneEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        nextButton.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);

        termsOfUseButton.setOnClickListener(view -> onTermsClick(view));
        termsOfUseButton.setPaintFlags(termsOfUseButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyButton.setOnClickListener(view -> onPrivacyClick(view));
        privacyPolicyButton.setPaintFlags(privacyPolicyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        if(isFormEmpty())
        {
            makeFocusable(accountInfoLayout);
            setSoftInputOnFocus(false, firstNameEdit, lastNameEdit, emailEdit);
        }
        else
        {
            setSoftInputOnFocus(true, firstNameEdit, lastNameEdit, emailEdit);
            focusAndShowKeyboard(firstNameEdit, 150L);
        }

        Country defaultCountry = CountryUtils.getDefaultCountry(this);
        setCountryCode(defaultCountry);
        emailEdit.addTextChangedListener(new SimpleTextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                overrideSuspiciousEmail = false;
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                TextWatcherDefaults.afterTextChanged(this, editable);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                TextWatcherDefaults.beforeTextChanged(this, s, start, count, after);
            }
        });

        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        phoneEdit.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
        phoneEdit.setOnEditorActionListener((v, actionId, keyEvent) -> onEditorAction(v, actionId, keyEvent));

        // Keyboard visibility is monitored only when the kiosk keyboard flag enables it.
        if (KioskModeManager.keyboardFlags.isKeyboardMonitorEnabled())
        {
            KeyboardVisibilityMonitor.startMonitoring(this, (visible, vkHeight) -> SignUpActivity.this.onVoiceOverFocusChange(visible, vkHeight));
        }
    }

    private void handleDeeplink()
    {
        if (getIntent().hasExtra("profile_deeplink_extra"))
        {
            profileDeeplink = getIntent().getParcelableExtra("profile_deeplink_extra");
            // The extra is removed after it is read, so it is processed only once for this intent.
            getIntent().removeExtra("profile_deeplink_extra");
            if(profileDeeplink.isValid())
            {
                firstNameEdit.setText(profileDeeplink.getFirstName());
                lastNameEdit.setText(profileDeeplink.getLastName());
                setPhoneNumber(profileDeeplink.getPhoneNumber(), profileDeeplink.getCountryCode());
                // Inactive accounts keep email and password empty even when the deeplink carries
                // them.
                if (!KioskModeManager.emailFlags.isInactiveAccount())
                {
                    emailEdit.setText(profileDeeplink.getEmail());
                    passwordEdit.setText(profileDeeplink.getPassword());
                }
                updateFieldVisibility();
            }
        }
        else if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO"))
        {
            // Phone details passed in by the previous screen set the country and prefill the
            // number. If they are absent, the lookup falls back to null.
            PhoneDetails phoneDetails = (PhoneDetails)ObjectUtils.resolveOrElse(()->{
                return getPhoneDetailsFromIntent();
            }, null);


            setPhoneNumber(phoneDetails.getE164Format(), phoneDetails.getISOCountryCode());

        }
    }

    private void onAnnouncementDismiss(DialogInterface dialog, int whichButton)
    {
        nextButton.setClickable(true);
    }

    /**
     * Limits the phone field to 20 characters and detaches all three formatters before attaching
     * one, so two formatters never act on the same field. The flag resource decides which one: the
     * US and IL flags get their dedicated watchers, and every other country gets the platform
     * formatter. The Country is stored in the code view's tag, which getPhoneDetails, onClick and
     * requestSmsVerification read back.
     */
    private void setCountryCode(Country country)
    {
        logger.debug("setCountryCode getPhoneCode: " + country.getPhoneCode());

        // implement a max allowed number of symbols for phone number
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        phoneEdit.setFilters(filterArray);
        phoneEdit.removeTextChangedListener(usPhoneWatcher);
        phoneEdit.removeTextChangedListener(ilPhoneWatcher);
        phoneEdit.removeTextChangedListener(phoneFormattingWatcher);
        if (country.getFlagResId() == R.mipmap.us_flag)
        {
            phoneEdit.addTextChangedListener(usPhoneWatcher);
        }
        else if (country.getFlagResId() == R.mipmap.il_flag)
        {
            phoneEdit.addTextChangedListener(ilPhoneWatcher);
        }
        else
        {
            phoneEdit.addTextChangedListener(phoneFormattingWatcher);
        }

        countryPhoneCodeText.setText(country.getPhoneCode());
        countryPhoneCodeText.setTag(country);
        countryFlagImage.setImageResource(country.getFlagResId());
    }

    /**
     * The rider chose to edit, so the override is cleared and focus returns to the email field.
     */
    private void onSuspiciousEmailCancel(DialogInterface dialog, int whichButton)
    {
        this.nextButton.setClickable(true);
        overrideSuspiciousEmail = false;
        emailEdit.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    /**
     * Marks the address as confirmed and re-runs the whole availability check, which now sends the
     * override flag.
     */
    private void onSuspiciousEmailConfirm(DialogInterface dialog, int whichButton)
    {
        nextButton.setClickable(true);
        overrideSuspiciousEmail = true;
        checkAvailability();
    }

    private void onAccountExistsDismiss(DialogInterface dialog, int whichButton)
    {
        nextButton.setClickable(true);
        if (KioskModeManager.emailFlags.isInactiveAccount())
        {
            finish();
        }
    }

    private void onPrivacyClick(View v)
    {
        openPrivacyPolicy();
    }

    private void onTermsClick(View v)
    {
        openTermsOfUse();
    }

    @Override
    protected void setupLayout(Bundle bundle)
    {
        // The logo's click listener is attached before the inherited layout setup runs.
        this.defaultLogo = findViewById(R.id.ivDefaultLogo);
        this.defaultLogo.setOnClickListener(logoClickListener);
        super.setupLayout(bundle);
    }

    private void updateFieldStates()
    {
        // For inactive accounts, the email and password fields and their labels are disabled,
        // their hints switch to the inactive texts, and the password visibility toggle is removed.
        boolean inactive = KioskModeManager.emailFlags.isInactiveAccount();

        passwordInputLayout.setPasswordVisibilityToggleEnabled(!inactive);
        emailEdit.setHint(inactive ? R.string.hint_email_inactive : R.string.prompt_email);
        passwordEdit.setHint(inactive ? R.string.hint_password_inactive : R.string.password_hint);
        setViewEnabledState(emailLabel,inactive, false);
        setViewEnabledState(emailEdit, inactive, true);
        setViewEnabledState(passwordLabel, inactive, false);
        setViewEnabledState(passwordEdit, inactive, true);
    }

    private void onAccountInfoResponse(BaseViaRiderActivity activity, CreateAccountResponse response, View progressInd, GetAccountResponse responseUserProfile) {
        // The fetched account is not read here. The callback only checks for a stored auth token
        // and then opens the map.
        handleCreateAccountSuccessCheck((isTokenAvailable) -> onCreateAccountSuccess(activity, response, progressInd, isTokenAvailable), null);
    }

    /** Tells onChecked whether the new account's auth token is stored; the investigation is only logged. */
    private void handleCreateAccountSuccessCheck(@NonNull via.rider.infra.interfaces.ActionCallback<Boolean> onChecked,
                                                 @Nullable RequestFailureInvestigation investigation) {
        // The token counts as stored when the credentials repository holds credentials. The
        // investigation is only added to the debug log.
        boolean tokenStored = credentialsRepository.getCredentials().isPresent();
        logger.debug("Signup: auth token stored = " + tokenStored + (investigation != null ? ", investigation = " + investigation : ""));
        onChecked.call(tokenStored);
    }
    private void updateFieldVisibility() {
        // Each floating label shows while its field has text or focus. Each hint is blanked while
        // its field has focus, so the label takes its place.
        firstNameLabel.setVisibility((firstNameEdit.getText().length() > 0 || firstNameEdit.hasFocus()) ? View.VISIBLE : View.INVISIBLE);
        lastNameLabel.setVisibility((lastNameEdit.getText().length() > 0 || lastNameEdit.hasFocus()) ? View.VISIBLE : View.INVISIBLE);
        phoneLabel.setVisibility((phoneEdit.getText().length() > 0 || phoneEdit.hasFocus()) ? View.VISIBLE : View.INVISIBLE);

        emailLabel.setVisibility((emailEdit.getText().length() > 0 || emailEdit.hasFocus()) ? View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility((passwordEdit.getText().length() > 0 || passwordEdit.hasFocus()) ? View.VISIBLE : View.INVISIBLE);

        firstNameEdit.setHint(firstNameEdit.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameEdit.setHint(lastNameEdit.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneEdit.setHint(phoneEdit.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailEdit.setHint(emailEdit.hasFocus() ? "" : getString(KioskModeManager.emailFlags.isInactiveAccount() ? R.string.hint_email_inactive : R.string.prompt_email));
        passwordEdit.setHint(passwordEdit.hasFocus() ? "" : getString(KioskModeManager.emailFlags.isInactiveAccount() ? R.string.hint_password_inactive : R.string.password_hint));
    }

    @Override
    protected void setDefaultLogoVisible(boolean visible)
    {
        super.setDefaultLogoVisible(visible);
        if (this.defaultLogo != null && contentView != null) {
            // Inverted on purpose: asking for the default logo to be visible hides this screen's
            // logo view and shows the content view. It only acts once both views exist.
            this.defaultLogo.setVisibility(visible ? View.GONE : View.VISIBLE);
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected int getHomeIndicatorIcon()
    {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_signup;
    }

    @Override
    public int getToolbarId()
    {
        return R.id.toolbar;
    }

    /**
     * The screen name under which analytics report this activity.
     */
    @Override
    protected String getAnalyticsScreenName() {
        return "signup";
    }
}
