/*
 * Reads everything it needs from the launching intent. The flow flag picks sign-up or profile
 * editing, and the rider info, updated profile, phone details and billing type each come from
 * their own extra. Typing enables the verify button, and verify() routes the trimmed code to
 * account creation, to the payment step or to the profile update. Every server answer or error
 * ends by hiding the progress layout. The static openMapAfterSignUp finishes sign-up for any
 * activity holding a CreateAccountResponse, this one included. Resending uses the same phone
 * details the header shows.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import maacom.saptco.R;
import via.rider.components.SimpleTextWatcher;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.SendVerificationRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.activities.listeners.ProfileUpdateListener;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.viewModel.UserAccountViewModel;
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.managers.ActivityClassResolver;
import via.rider.util.ProfileUtils;

/**
 * Takes the code sent by SMS to the rider's phone. At sign-up (CREATE_PROFILE) the account is created with the code
 * (the server checks it) and the map opens with the after-sign-up welcome, or, when the server's check asked for a
 * billing type, the payment step opens with the code in the rider's info; when editing the account (EDIT_PROFILE) the updated profile is saved and handed back with
 * RESULT_OK. The code can be sent again.
 */
public class EnterVerificationCodeActivity extends ToolbarActivity {

    private static final ViaLogger logger = ViaLogger.getLogger(EnterVerificationCodeActivity.class);
    /**
     * Callers of the editing flow must put the phone details under exactly this key string; the
     * sign-up flow reads the phone from the rider info instead.
     */
    private static final String EXTRA_PHONE_DETAILS = "via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO";
    /**
     * Serves both ways: it carries the edited profile in, and the same profile goes back out under
     * this key in the RESULT_OK data.
     */
    private static final String EXTRA_UPDATED_RIDER_INFO = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO";
    /**
     * Package-visible, unlike the other keys, and rewritten by openPaymentStep with a copy of the
     * rider info that carries the code.
     */
    static final String EXTRA_RIDER_INFO_FOR_INIT = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT";
    private static final String EXTRA_VERIFICATION_FLOW = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW";
    /**
     * Read only in the sign-up flow; null or NONE means the account is created here without a
     * payment step.
     */
    private static final String EXTRA_BILLING_TYPE = "via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE";

    private EditText codeField;
    private View verifyButton;
    /**
     * Covers the screen while a verify request is in flight; setProgressVisible keeps it and the
     * verify button in opposite states.
     */
    private View progressLayout;

    @Override
    public int getLayoutResId() {
        return R.layout.enter_verification_code;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeField = findViewById(R.id.etVerificationCode);
        verifyButton = findViewById(R.id.tvVerify);
        progressLayout = findViewById(R.id.progress_layout);
        TextView phoneText = findViewById(R.id.tvVerificationPhone);
        phoneText.setText(getString(R.string.verification_code_sent_to, getPhoneNumber()));
        // Starts disabled because the field starts empty; the watcher below takes over from the
        // first edit.
        verifyButton.setEnabled(false);
        codeField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Trims before testing, so a field holding only spaces keeps the button disabled.
                verifyButton.setEnabled(!TextUtils.isEmpty(editable.toString().trim()));
            }
        });
        // The same trimmed value goes to the server, so spaces typed around the code are never
        // sent.
        verifyButton.setOnClickListener(view -> verify(codeField.getText().toString().trim()));
        findViewById(R.id.tvResendCode).setOnClickListener(view -> resendCode());
    }

    /**
     * A missing flow extra counts as profile editing, because only an explicit CREATE_PROFILE
     * matches.
     */
    private boolean isCreatingProfile() {
        return PhoneVerificationFlow.CREATE_PROFILE == getIntent().getSerializableExtra(EXTRA_VERIFICATION_FLOW);
    }

    @Nullable
    private PhoneDetails getPhoneDetails() {
        // At sign-up the phone lives inside the rider info's contact; either being null yields
        // null and no number.
        if (isCreatingProfile()) {
            RiderInfo riderInfo = (RiderInfo) getIntent().getSerializableExtra(EXTRA_RIDER_INFO_FOR_INIT);
            return riderInfo != null && riderInfo.getContact() != null ? riderInfo.getContact().getPhoneDetails() : null;
        }
        return (PhoneDetails) getIntent().getSerializableExtra(EXTRA_PHONE_DETAILS);
    }

    private String getPhoneNumber() {
        PhoneDetails phoneDetails = getPhoneDetails();
        // Falls back to an empty string so the header text still formats when no phone is known.
        return phoneDetails != null && phoneDetails.getE164Format() != null ? phoneDetails.getE164Format() : "";
    }

    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing progress disables verify, which prevents a second request. Hiding it re-enables
        // the button whatever the field holds.
        verifyButton.setEnabled(!visible);
    }

    private void verify(String code) {
        // Progress goes up first; each branch below clears it, either directly (payment step) or
        // in the success and error callbacks.
        setProgressVisible(true);
        if (isCreatingProfile()) {
            RiderInfo riderInfo = withCode((RiderInfo) getIntent().getSerializableExtra(EXTRA_RIDER_INFO_FOR_INIT), code);
            BillingType billingType = (BillingType) getIntent().getSerializableExtra(EXTRA_BILLING_TYPE);
            // For example, a billing type of NONE or none at all sends CreateAccountRequest here,
            // while any other type defers account creation to the payment step.
            if (billingType != null && billingType != BillingType.NONE) {
                openPaymentStep(riderInfo);
            } else {
                new CreateAccountRequest(riderInfo, getClientInfo(), getCityId2(), null,
                        this::onAccountCreated, this::onError, getSignUpTypeOrDefault()).send();
            }
        } else {
            // Editing flow: the profile the caller passed is sent with the code through
            // ProfileUtils.
            updateProfile((RiderProfile) getIntent().getSerializableExtra(EXTRA_UPDATED_RIDER_INFO), code);
        }
    }

    /**
     * Copies every field of the given rider info into a new RiderInfo and sets only the
     * verification code, so the intent's own object is left as it was. Expects a non-null rider
     * info.
     */
    private static RiderInfo withCode(RiderInfo riderInfo, String code) {
        return new RiderInfo(riderInfo.getName(), riderInfo.getContact(), riderInfo.getPassword(),
                riderInfo.getPromoCode(), riderInfo.getReferralCode(), riderInfo.getPhotoUrl(), code,
                riderInfo.getExternalLoginDetails(), riderInfo.getAgreementIds(), riderInfo.getFormData());
    }

    /** The sign-up's payment step, with the sign-up extras and the rider's info carrying the code. */
    private void openPaymentStep(RiderInfo riderInfo) {
        // This screen stays under the payment step, so its progress is cleared before leaving.
        setProgressVisible(false);
        // Copies all current extras, so the flow flag and billing type travel on, then overwrites
        // the rider info with the coded copy.
        Bundle extras = new Bundle(getIntent().getExtras());
        extras.putSerializable(EXTRA_RIDER_INFO_FOR_INIT, riderInfo);
        startActivityWithDefaultAnimation(PaymentMethodsLoaderActivity.signupIntent(this, extras));
    }

    private void onAccountCreated(CreateAccountResponse response) {
        logger.debug("SMSVerification: account created");
        setProgressVisible(false);
        // The result is set before the map opens, so a caller that started this screen for a
        // result sees RESULT_OK.
        setResult(Activity.RESULT_OK);
        openMapAfterSignUp(this, response);
    }

    /** The end of sign-up, with or without its payment step: keeps the new account and opens the map. */
    static void openMapAfterSignUp(BaseViaRiderActivity activity, CreateAccountResponse response) {
        // Keeps the new rider's credentials, help info, photo and email, as sign-up does.
        new ViewModelProvider(activity).get(UserAccountViewModel.class).onCreateAccountResponse2(activity, response,
                activity.credentialsRepository, activity.userHelpInfoRepository, activity.loginEmailRepository,
                activity.getIntent(), logger, activity.userPhotoRepository);
        // The map opens in a fresh task with the extras it reads after sign-up: its welcome and the email announcement.
        Intent map = new Intent(activity, ActivityClassResolver.getInstance(activity).getMapActivityClass());
        map.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The welcome extra is added only when the server sent a non-empty message; the extra keys
        // are literal strings and must match what the map reads.
        if (!TextUtils.isEmpty(response.getMessage())) {
            map.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", response.getMessage());
        }
        if (response.getEmailVerificationAnnouncement() != null) {
            map.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", response.getEmailVerificationAnnouncement());
        }
        // Always set, so the map knows it follows a sign-up even without a welcome or an
        // announcement.
        map.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        activity.startActivityWithAnimation(map, true);
    }

    private void updateProfile(RiderProfile riderProfile, String code) {
        // getCredentialsOrExit supplies the stored identity; editing requires a signed-in rider.
        ProfileUtils.updateRiderProfile(getCredentialsOrExit(), getCityId2(), getClientInfo(), riderProfile, code,
                new ProfileUpdateListener() {
                    @Override
                    public void onProfileUpdated(UpdateProfileResponse response) {
                        logger.debug("SMSVerification: profile updated");
                        setProgressVisible(false);
                        Intent data = new Intent();
                        // Hands back the profile this screen received rather than anything from
                        // the response, under the same key it came in with.
                        data.putExtra(EXTRA_UPDATED_RIDER_INFO, riderProfile);
                        setResult(Activity.RESULT_OK, data);
                        // The screen finishes only on success; on error it stays open behind the
                        // error dialog so the rider can retry.
                        finish();
                    }

                    @Override
                    public void onError(APIError error) {
                        EnterVerificationCodeActivity.this.onError(error);
                    }
                });
    }

    private void resendCode() {
        PhoneDetails phoneDetails = getPhoneDetails();
        // Without phone details nothing is sent and nothing is shown.
        if (phoneDetails == null) {
            return;
        }
        // At sign-up there is no account yet, so no identity is sent. When editing, the stored
        // credentials are used, or null if none are stored.
        WhoAmI whoAmI = isCreatingProfile() ? null : credentialsRepository.getCredentials().orElse(null);
        new SendVerificationRequest(whoAmI, phoneDetails.getE164Format(), phoneDetails.getCountryPhoneCode(),
                VerificationType.SMS, getCityId2(), getClientInfo(), this::onCodeResent, this::onError,
                getSignUpTypeOrDefault()).send();
    }

    private void onCodeResent(VerificationResponse response) {
        // A response that is not a success shows nothing; only request errors reach onError.
        if (response.isSuccess()) {
            Toast.makeText(this, R.string.verification_code_resent, Toast.LENGTH_SHORT).show();
        }
    }

    private void onError(APIError error) {
        logger.debug("SMSVerification: " + error.getMessage());
        // Clears progress so the rider can try again after dismissing the dialog.
        setProgressVisible(false);
        showErrorDialog(error, null);
    }
}
