/*
 * Payment-method screen built on BasePaymentMethodsActivity that can also create a persona
 * (profile). When the profiles flow is a new profile, the create button becomes enabled once a
 * default card id other than -1 is reported. Tapping it with a non-empty email sends an
 * AddPersonaRequest. Success stores the returned personas, and the result intent carries the
 * announcement and new persona id. The ride-credit and pass rows are shown only for a personal
 * flow opened from one of five screens; otherwise their container is hidden. A card added during a
 * new business-profile flow is selected automatically.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import java.util.HashMap;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.PaymentMethodItem;
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddPersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.managers.ResponseManager;
import via.rider.util.ProfileUtils;
import via.rider.util.ProfileUtils.ProfilesFlow;
import via.rider.util.DialogUtils;
import via.rider.util.AnalyticsEventUtils;

public class ChangePaymentMethodActivity extends BasePaymentMethodsActivity {

    /**
     * Result extra keys set by onAddProfileSuccess only when the response value is non-null. The
     * email key is read from the incoming intent in onCreate.
     */
    protected static final String PROFILE_ANNOUNCEMENT_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA";
    protected static final String PROFILE_NEW_PERSONA_ID_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA";
    protected static final String PROFILE_EMAIL_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA";

    private CustomTextView editTitleView, descriptionView;
    private View newProfileHeader;
    private String profileEmail;
    private PaymentMethodItem rideCreditItem, viaPassItem;

    /**
     * Used only in onCreate to decide whether the ride-credit and pass rows are set up. It is true
     * for SetPickup, SetDropoff, WaitForRide, InRide and Proposal.
     */
    private boolean isProfileCreationAllowed() {
        return accessFromScreen == AccessFromScreenEnum.SetPickup
                || accessFromScreen == AccessFromScreenEnum.SetDropoff
                || accessFromScreen == AccessFromScreenEnum.WaitForRide
                || accessFromScreen == AccessFromScreenEnum.InRide
                || accessFromScreen == AccessFromScreenEnum.Proposal;
    }

    private void onAddProfileSuccess(AddPersonaResponse response) {
        progressLayout.setVisibility(View.GONE);
        ProfileUtils.setPersonas(response.getPersonas());
        // The double-brace map is an anonymous HashMap subclass holding the single entry
        // profile_type=Business.
        AnalyticsLogger.logCustomProperty("add_profile_success", MParticle.EventType.Other, new HashMap<String, String>() {{
                    put("profile_type", "Business");
                }});

        Intent intent = new Intent();
        if (response.getAnnouncement() != null) {
            intent.putExtra(PROFILE_ANNOUNCEMENT_EXTRA, response.getAnnouncement());
        }

        if (response.getNewPersonaId() != null) {
            intent.putExtra(PROFILE_NEW_PERSONA_ID_EXTRA, response.getNewPersonaId());
        }

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onAddProfileFailure(APIError cause) {
        AnalyticsLogger.logCustomProperty("add_profile_failure", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("profile_type", "Business");
        }});
        progressLayout.setVisibility(View.GONE);
        try {
            // Rethrows to branch on type: AuthError goes to AuthErrorHandler, and any other
            // APIError shows the error dialog with no click listener.
            throw cause;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (APIError e) {
            showErrorDialog(cause, null);
        }
    }

    private void onNewProfileHeaderClicked(View view) {
        // Both an email and a chosen card are required, with -1 meaning no default card. For
        // example, an empty email or cardId -1 makes the tap do nothing.
        if (!TextUtils.isEmpty(profileEmail) && defaultCardId != -1) {
            addProfile();
        }
    }

    private void onRideCreditClicked(View view) {
        startActivity(PaymentMethodsLoaderActivity.rideCreditIntent(this));
    }

    private void onViaPassClicked(View view) {
        startActivity(PaymentMethodsLoaderActivity.viaPassIntent(this));
    }

    @Override
    public ProfilesFlow getProfilesFlowType() {
        return profilesFlow;
    }

    @Override
    public boolean isCommuterBenefitShown() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ResponseManager responseManager = ViaRiderApplication.getInstance().getResponseManager2();
        editTitleView = (CustomTextView) findViewById(R.id.edit_cc_toolbar_title);
        descriptionView = (CustomTextView) findViewById(R.id.tvPaymentMethodsDescription);
        newProfileHeader = findViewById(R.id.llNewProfileHeader);
        rideCreditItem = findViewById(R.id.ride_credit_button);
        viaPassItem = findViewById(R.id.via_pass_button);
        viaPassItem.setTitle(getString(R.string.viapass_title, responseManager.getViaPassName()));

        if (profilesFlow != null) {
            // The title is the new-profile string for a new profile, otherwise the persona type's
            // text.
            editTitleView.setText(getString(ProfileUtils.isNewProfile(profilesFlow) ? R.string.profile_new_title : profilesFlow.getPersonalType().getTextId()));
            if (ProfileUtils.isNewProfile(profilesFlow)) {
                if (createButton != null) {
                    createButton.setVisibility(View.VISIBLE);
                    createButton.setOnClickListener(this::onNewProfileHeaderClicked);
                }
            }
            descriptionView.setText(getString(profilesFlow.getDescriptionId()));
        }

        if (getIntent().hasExtra(PROFILE_EMAIL_EXTRA)) {
            profileEmail = getIntent().getStringExtra(PROFILE_EMAIL_EXTRA);
        }

        // The rows need a non-null personal flow and an allowed entry screen. Any other case hides
        // the whole viaPaymentMethods container.
        if (profilesFlow != null && profilesFlow.getPersonalType().equals(PersonaType.PERSONAL) && isProfileCreationAllowed()) {
            setupCreditAndPassItems();
        } else {
            findViewById(R.id.viaPaymentMethods).setVisibility(View.GONE);
        }

    }

    @Override
    public void onDefaultCardIdChanged(long cardId) {
        defaultCardId = cardId;
        // Enables the create button for any id other than -1. This method never disables it.
        if(cardId != -1 && createButton != null) {
            createButton.setEnabled(true);
        }
    }

    @Override
    public void refreshCardList() { }

    @Override
    protected void onEditCardResult(Intent intent, AddEditCreditCardResponse addEditCreditCardResponse) {
        super.onEditCardResult(intent, addEditCreditCardResponse);

        // An edit of an existing method returns here. Only a newly added method with details, in
        // the new self or corporate business flow, is selected in the adapter.
        if (intent.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false)) {
            return;
        }
        // A new payment method was added; select it.
        if ((addEditCreditCardResponse.getPaymentMethodDetails() != null) &&
                (ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.equals(profilesFlow) ||
                 ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE.equals(profilesFlow))) {
            selectCardInAdapter(addEditCreditCardResponse.getPaymentMethodDetails());
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_payment_method_activity;
    }

    @Override
    protected void showCards(GetAccountResponse accountResponse) {
        super.showCards(accountResponse);
        if(accountResponse != null) {
            // The new-profile header is updated only when an account response arrives, and it is
            // visible only for a new-profile flow.
            newProfileHeader.setVisibility(ProfileUtils.isNewProfile(profilesFlow) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void openPromoCodes() {
        startActivityWithDefaultAnimation(new Intent(this, PromoCodesActivity.class));
    }

    public void addProfile() {
        // Offline shows the no-network dialog and sends nothing. With a null flow nothing happens
        // at all.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoNetworkDialog(this);
        } else if (profilesFlow != null) {
            AnalyticsEventUtils.trackEvent(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");
            progressLayout.setVisibility(View.VISIBLE);
            // The persona is built from the profile email, the current default card id and the
            // flow's persona type. The other fields are left null.
            PersonaInfo personaInfo = new PersonaInfo(null, profileEmail, defaultCardId, profilesFlow.getPersonalType(), null, null);
            new AddPersonaRequest(getCredentialsOrExit(), personaInfo, getCityId2(), getClientInfo(), this::onAddProfileSuccess, this::onAddProfileFailure).send();
        }
    }

    private void setupCreditAndPassItems() {
        ResponseManager responseManager = ViaRiderApplication.getInstance().getResponseManager2();
        // Reads the account already held by the ResponseManager rather than fetching it.
        RiderAccount riderAccount = responseManager.getAccountResponse().getRiderAccount();

        rideCreditItem.setTitle(R.string.ride_credit_balance);
        rideCreditItem.setText(riderAccount.getAccountBalance().getBalanceWithoutPassAsString());

        // The pass row shows the active subscription's short expiration term. Without a
        // subscription the row is hidden.
        if (riderAccount.getActiveSubscription() != null) {
            viaPassItem.setText(riderAccount.getActiveSubscription().getShortExpirationTerm());
        } else {
            viaPassItem.setVisibility(View.GONE);
        }

        rideCreditItem.setOnClickListener(this::onRideCreditClicked);
        viaPassItem.setOnClickListener(this::onViaPassClicked);
    }
}
