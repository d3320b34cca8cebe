/*
 * Shows the rider's account screen: name, phone, email, payment method, personas, sub-services,
 * WAV or concession settings, the marketing email toggle and the privacy entries, and lets the
 * rider edit these or log out. onCreate builds the delete-account dependencies and reads the email
 * verification repository before initViews binds the views and fills what the cached account
 * already allows. When onConnected2 or onConnectionFailed2 runs, a city request leads to
 * fetchAccount, and ProfileAccountResponseListener caches the response and refreshes every
 * section. Results from child screens are parked in pending intents and replayed on the next
 * account response. The activity is the single OnCheckedChangeListener for both switches, and
 * programmatic state changes detach it first.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.adapters.ProfileItemAdapter;
import via.rider.adapters.services.ServiceAdapter;
import via.rider.analytics.AnalyticsManager;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.account.AccountScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LogoutAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog;
import via.rider.analytics.logs.wav.WavAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.configurations.Country;
import via.rider.databinding.ProfileBinding;
import via.rider.dialog.AnnouncementDialog;
import via.rider.eventbus.event.AccountUpdatedEvent;
import via.rider.features.common.repository.CommonRepositoryFactory;
import via.rider.features.common.viewmodel.LoadingViewModel;
import via.rider.features.consent_manager.activity.ConsentManagerEditActivity;
import via.rider.features.consent_manager.analytics.ConsentManagerEditScreenSource;
import via.rider.features.consent_manager.usecase.ConsentFetchUseCase;
import via.rider.features.consent_manager.usecase.ConsentSaveUseCase;
import via.rider.features.consent_manager.view.ConsentOptionView;
import via.rider.features.consent_manager.viewmodel.ConsentManagerEditViewModel;
import via.rider.features.delete_account.di.DeleteAccountDependencies;
import via.rider.features.delete_account.repository.DeleteAccountRepositoryFactory;
import via.rider.features.delete_account.usecase.DeleteAccountUseCase;
import via.rider.features.delete_account.viewmodel.DeleteAccountViewModel;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.services.SubServiceModel;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.request.LogoutRequest;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ToggleListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.KioskModeManager;
import via.rider.model.ProfileItem;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.ProfileUtils;
import via.rider.util.WavUtils;
import via.rider.util.DialogUtils;
import via.rider.util.NameFormatter;
import via.rider.util.EmailIntentUtils;
import via.rider.util.CountryUtils;
import via.rider.util.login.LoginManager;
import via.rider.util.ImageLoader;
import via.rider.util.LayoutDirectionUtils;
import via.rider.util.concessions.ConcessionUtils;
import via.rider.activities.listeners.ProfileUpdateListener;

/**
 * The "Profile" screen presents information about profile of user.
 */
public class ProfileActivity extends BaseUserPhotoActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Shared by the activity and its inner listener classes.
     */
    private static final ViaLogger logger = ViaLogger.getLogger(ProfileActivity.class);

    /**
     * View fields are bound in initViews, bindSpecialSettingsViews or updateMarketingSection, and
     * stay null until those run.
     */
    private View nameLayout;
    private CustomTextView nameText;
    private CustomTextView phoneText;
    private CustomTextView emailText;
    private View passwordLayout;
    private LinearLayout countryCodeLayout;
    private CustomTextView cardNameText;
    private CustomTextView cardDigitsText;
    private ImageView cardLogoImage;
    private View dotsLayout;
    private ImageView defaultLogo;
    private View profilesDivider;
    private CustomTextView profilesTitle;
    private LinearLayout paymentMethodLayout;
    private LinearLayout specialSettingsLayout;
    private LinearLayout subscribeEmailContainer;
    private CustomTextView subscribeEmailAcknowledgement;
    private Switch subscribeEmailToggle;
    private CustomTextView specialSettingsText;
    /**
     * Shows either the resend button or the email-resent state, driven by the flag in
     * emailVerificationRepository.
     */
    private EmailVerificationResendView resendEmailView;
    private View emailResentLayout;
    private View subservicesLayout;
    private RecyclerView servicesRecycler;
    /**
     * Created empty in initViews and refilled by updateProfileViews from
     * ProfileUtils.getProfileItems.
     */
    private ProfileItemAdapter profilesAdapter;
    private RecyclerView profilesRecycler;
    private View profileForm;
    private View progressLayout;
    private View phoneLayout;
    private View emailLayout;
    private View logoutButton;
    /**
     * Built in onCreate before initViews, because setupDeleteAccountButton reads its repositories
     * during view setup.
     */
    private DeleteAccountDependencies deleteAccountDependencies;
    private RelativeLayout wavToggleContainer;
    private CustomTextView wavToggleDescription;
    private Switch wavToggle;
    private ImageView wavToggleIcon;

    private ServiceAdapter servicesAdapter;
    /**
     * Drives the progress overlay through data binding; show and hide are called around every
     * request this screen sends.
     */
    private LoadingViewModel viewModel;
    private ProfileBinding binding;
    /**
     * Null until the first account response, WAV update or mailing-list update. rowClickListener
     * passes it on as it is, while onCheckedChanged dereferences it.
     */
    @Nullable
    private RiderProfile riderProfile;
    private ImageView countryCodeImage;

    /**
     * Set for request code 23 only when both the announcement and the new persona id extras are
     * present; the next account response consumes it and clears it.
     */
    private Intent pendingPaymentResultIntent = null;
    /**
     * Set for request code 25 when the result carries a message or an announcement; the next
     * account response shows it and clears it.
     */
    private Intent pendingEditAccountIntent = null;
    /**
     * Taken from RepositoriesContainer in onCreate before initViews, which reads its email-resent
     * flag straight away.
     */
    private EmailVerificationRepository emailVerificationRepository;

    /**
     * Click handler of the resend button in resendEmailView; the view argument is not used.
     */
    private void onResendEmailClick(@SuppressWarnings("unused") View v) {
        resendVerificationEmail();
    }

    /**
     * Reads the WAV title currently on screen so the toggle-change analytics log can name the
     * setting being changed.
     */
    private String getWavDescriptionForToggle() {
        return wavToggleDescription.getText().toString();
    }

    /**
     * Adapts the loading callback passed to WavUtils.toggleWav to the shared LoadingViewModel.
     */
    private void setLoadingVisible(Boolean visible) {
        if (visible)
            viewModel.show();
        else
            viewModel.hide();
    }

    /**
     * Keeps riderProfile in step with the profile the server returned, so later edits and toggles
     * start from it, then logs the toggle's current checked state.
     */
    private void onWavToggleUpdated(CompoundButton buttonView, UpdateProfileResponse response) {
        riderProfile = response.getRiderProfile();
        EventTracker.getInstance(this).trackAnalyticsLog(new WavAnalyticsLog(buttonView.isChecked(), false));
    }

    /**
     * Same title lookup as above, used for the success result log.
     */
    private String getWavDescriptionForSuccess() {
        return wavToggleDescription.getText().toString();
    }

    /**
     * Rebuilds the WAV section from the returned account, which may switch the screen to the
     * concession row, then records a "success" result for the requested state.
     */
    private void onWavToggleSuccess(boolean enabled, GetAccountResponse account) {
        updateWavSection(account.getConcessionSettings(), account.getWavInfo());
        EventTracker.getInstance(this).trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(
                ObjectUtils.resolveOrNull(() -> getWavDescriptionForSuccess()),
                ConcessionUtils.getToggleState(enabled),
                "success",
                null, null)
        );
    }

    /**
     * Same title lookup, used for the failure result log.
     */
    private String getWavDescriptionForFailure() {
        return wavToggleDescription.getText().toString();
    }

    /**
     * Routes the error through ProfileErrorListener, which hides progress and picks the auth
     * handler or an error dialog, then records a "fail" result.
     */
    private void onWavToggleError(boolean enabled, APIError error) {
        new ProfileErrorListener().onErrorResponse(error);
        EventTracker.getInstance(this).trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(
                ObjectUtils.resolveOrNull(() -> getWavDescriptionForFailure()),
                ConcessionUtils.getToggleState(enabled),
                "fail",
                null, null)
        );
    }

    /**
     * Puts the switch back to the state before the tap; for example, a failed request to turn WAV
     * on (enabled true) sets it back to off. setWavChecked detaches the listener, so the revert
     * sends no new request.
     */
    private void revertWavToggle(boolean enabled) {
        setWavChecked(!enabled);
    }

    /**
     * The cached account's verification state is updated only when both the cached rider account
     * and the new state exist, so later reads of the cache see the new state.
     */
    private void onResendEmailSuccess(ResendEmailVerificationResponse response) {
        logger.error("requestResendVerificationEmail SUCCEED");
        if (ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse().getRiderAccount() != null
                && response.getEmailVerificationState() != null) {
            ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse().getRiderAccount()
                    .setEmailVerificationState(response.getEmailVerificationState());
        }
        // Progress went up with a transparent background in resendVerificationEmail; here it comes
        // down and the white background is restored.
        viewModel.hide();
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The shared flag is set first and then read back, so the view always matches what the
        // repository holds.
        emailVerificationRepository.setEmailResent(true);
        resendEmailView.setEmailResent(emailVerificationRepository.isEmailResent());

        // Notify accessibility services about the resent-email message.
        emailResentLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    /**
     * Same cleanup as the success path: hide progress, restore the white background, then show the
     * API error.
     */
    private void onResendEmailError(APIError error) {
        logger.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
        viewModel.hide();
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        showErrorDialog(error, null);
    }

    /**
     * Passes the rider's consent from the fetched account to the analytics consent manager; a null
     * response is ignored.
     */
    private void onConsentAccountLoaded(GetAccountResponse response) {
        if (response != null) {
            ConsentFetchUseCase consentFetchUseCase = new ConsentFetchUseCase(AnalyticsManager.getInstance(this)
                    .getConsentManager());
            consentFetchUseCase.execute(response.getRiderConsent());
        }
    }

    /**
     * A separate account request, used here only to feed consent; the screen itself is filled by
     * fetchAccount through ProfileAccountResponseListener.
     */
    private void loadAccount() {
        RepositoriesContainer.getInstance().getResponseManager().requestAccount(
                this,
                this::onConsentAccountLoaded);
    }

    /**
     * Shows progress and sends the logout request; failures are only logged. The in-logout-flow
     * flag is set right after sending, without waiting for the response.
     */
    private void performLogout() {
        logger.debug("logout button clicked");
        viewModel.show();
        new LogoutRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(),
                response -> onLogoutSuccess(response),
                error -> logger.debug("Logout: error received"))
                .send();
        MainActionsRepository.getInstance(getApplicationContext()).setInLogOutFlow(true);
    }

    /**
     * Only when Google sign-in is enabled (false is the fallback if the check cannot be resolved)
     * does the response start the sign-in view model with the web client key.
     */
    private void onLogoutSuccess(LogoutResponse response) {
        logger.debug("Logout: response received");
        if (ObjectUtils.resolveOrElse(() -> LoginManager.getInstance().isGoogleSignInEnabled(), false)) {
            GoogleSignInViewModel model = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
            model.signIn(this, LoginManager.getInstance().getWebLoginInfo().getWebClientKey(), null);
        }
    }

    /**
     * Reads the cached account response; resolveOrNull gives null when any link of the chain is
     * missing.
     */
    @Nullable
    private List<SubServiceModel> getActiveSubServices() {
        return ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse().getActiveSubServices());
    }

    /**
     * Picks one of three layouts. If concession settings say to show, the concession row wins and
     * the WAV toggle is hidden. Otherwise, when WAV info exists, the toggle is shown with its
     * title and state. Otherwise both are hidden. For example, settings with shouldShow false plus
     * a WavInfo give the toggle layout.
     */
    private void updateWavSection(@Nullable GetAccountConcessionsSettings concessionSettings, @Nullable WavInfo wavInfo) {
        if (ObjectUtils.resolveOrElse(() -> concessionSettings.isShouldShow(), false)) {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsText = findViewById(R.id.tvSpecialSettings);
            // The spoken label is the menu title followed by the special-settings talkback suffix;
            // the visible text is only replaced when the title is non-empty, so the layout default
            // stays otherwise.
            specialSettingsText.setContentDescription(concessionSettings.getMenuTitle() + getResources().getString(R.string.talkback_special_settings));
            if (!TextUtils.isEmpty(concessionSettings.getMenuTitle()))
                specialSettingsText.setText(concessionSettings.getMenuTitle());
            specialSettingsText.setVisibility(View.VISIBLE);
            specialSettingsLayout.setVisibility(View.VISIBLE);
        } else if (wavInfo != null) {
            specialSettingsLayout.setVisibility(View.GONE);
            wavToggleDescription.setText(wavInfo.getWavTitle());
            // Loading the server state must not look like a user tap, so the listener-free setter
            // is used here.
            setWavChecked(wavInfo.isWav());
            wavToggleContainer.setVisibility(View.VISIBLE);
        } else {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used by every request callback on this screen to remove the progress overlay.
     */
    private void hideProgress() {
        viewModel.hide();
    }

    /**
     * Stores the chosen persona from the response, then removes the progress shown by
     * selectPersona.
     */
    private void onChoosePersonaSuccess(ChoosePersonaResponse response) {
        ProfileUtils.saveChosenPersona(response);
        hideProgress();
    }

    /**
     * Displays the flag of the given country
     *
     * @param country country details
     */
    private void showCountryFlag(Country country) {
        countryCodeImage.setImageResource(country.getFlagResId());
    }

    /**
     * Binds the WAV and special-settings views; initViews calls it before any account response can
     * arrive, because updateWavSection relies on these fields.
     */
    private void bindSpecialSettingsViews() {
        wavToggleContainer = findViewById(R.id.rlWavToggleContainer);
        wavToggleDescription = findViewById(R.id.tvWavToggleDescription);
        wavToggle = findViewById(R.id.wavToggle);
        wavToggleIcon = findViewById(R.id.ivWavToggleIcon);
        specialSettingsLayout = findViewById(R.id.llSpecialSettings);
        specialSettingsLayout.setOnClickListener(this::onSpecialSettingsClick);
        setAccessibilityEditAction(R.string.special_settings, specialSettingsLayout);
    }

    /**
     * Replaces the view's accessibility delegate with one that labels its click action as an edit,
     * using the talkback_edit format filled with the given string resource. The label is formatted
     * once here and captured by the delegate.
     */
    private void setAccessibilityEditAction(int descriptionToEdit, View view) {
        String descriptionOfEdit = getResources().getString(descriptionToEdit);
        String editActionTitle = getResources().getString(R.string.talkback_edit, descriptionOfEdit);

        // Calling this again on the same view, as happens with passwordLayout on every account
        // response, just replaces the earlier delegate.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                AccessibilityNodeInfoCompat.AccessibilityActionCompat editAction = new AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        AccessibilityNodeInfo.ACTION_CLICK, editActionTitle);
                info.addAction(editAction);
            }
        });
    }

    /**
     * Rethrowing inside try lets the catch clauses sort the error by runtime type: AuthError, the
     * narrower type, goes to AuthErrorHandler, and any other APIError gets a dialog.
     */
    private void onChoosePersonaError(APIError error) {
        hideProgress();
        try {
            throw error;
        } catch (AuthError ae) {
            AuthErrorHandler.handle(this, ae);
        } catch (APIError e) {
            showErrorDialog(error, null);
        }
    }

    /**
     * Sets check state of subscribe email toggle. It will set check state without firing
     * onCheckedChanged listener
     *
     * @param checked expected check state to set
     */
    private void setSubscribeEmailChecked(boolean checked) {
        // Without detaching, setChecked would reach onCheckedChanged and send a mailing-list
        // update for a change the user never made.
        subscribeEmailToggle.setOnCheckedChangeListener(null);
        subscribeEmailToggle.setChecked(checked);
        subscribeEmailToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Sets check state of the WAV toggle without firing onCheckedChanged listener,
     * and updates its icon and content description
     *
     * @param checked expected check state to set
     */
    private void setWavChecked(boolean checked) {
        // Same detach-set-reattach pattern as the subscribe toggle, so server-driven and reverted
        // states send no WAV request.
        wavToggle.setOnCheckedChangeListener(null);
        wavToggle.setChecked(checked);
        wavToggle.setOnCheckedChangeListener(this);
        wavToggleIcon.setImageResource(checked ? R.drawable.ic_wav_toggle_enabled_account : R.drawable.ic_wav_toggle_disabled_account);
        updateWavContentDescription(checked);
    }

    /**
     * The spoken text names the action the tap will perform: when WAV is enabled the "turn off"
     * format is used, otherwise "turn on", and the WAV title is put into it. Nothing is set when
     * the description view is not bound yet.
     */
    private void updateWavContentDescription(boolean enabled) {
        if (wavToggleDescription != null) {
            int formatId = enabled ? R.string.talkback_turn_off_wav : R.string.talkback_turn_on_wav;
            String toggleFormat = getResources().getString(formatId);
            wavToggle.setContentDescription(String.format(toggleFormat, wavToggleDescription.getText()));
        }
    }

    /**
     * Opens the concessions screen with the cached WAV info and the "edit_account" source; the
     * page title falls back to an empty string when the concession settings cannot be resolved.
     */
    private void onSpecialSettingsClick(View view) {
        Intent intent = ConcessionsActivity.createIntent(this,
                ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse().getWavInfo(), "edit_account",
                ObjectUtils.resolveOrElse(() -> ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse()
                        .getConcessionSettings().concessionActivityTitles.pageTitle, ""));
        startActivityWithDefaultAnimation(intent);
    }

    /**
     * Drops entries with an empty name or type, shows the list only when more than one entry is
     * left, and always logs the screen impression. Example: entries of type "a" and "" filter down
     * to one entry of type "a", so the section is hidden and "a," is logged.
     */
    private void updateSubServices() {
        List<SubServiceModel> subServices = getActiveSubServices();
        if (subServices != null && !subServices.isEmpty()) {
            List<SubServiceModel> filteredSubServices = new ArrayList<>();
            for (SubServiceModel service : subServices) {
                if (!TextUtils.isEmpty(service.getName()) && !TextUtils.isEmpty(service.getType())) {
                    filteredSubServices.add(service);
                }
            }
            subServices = filteredSubServices;
        }
        // The size check alone covers the non-empty check; the list is shown only with two or more
        // services.
        if (subServices != null && !subServices.isEmpty() && subServices.size() > 1) {
            servicesRecycler = findViewById(R.id.rvServices);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
            servicesRecycler.addItemDecoration(itemDecoration);
            servicesAdapter = new ServiceAdapter(this, subServices);
            servicesRecycler.setAdapter(servicesAdapter);
            subservicesLayout.setVisibility(View.VISIBLE);
        } else {
            subservicesLayout.setVisibility(View.GONE);
        }
        // With no services the literal string "null" is logged instead of a type list.
        String subServiceTypes = (subServices != null && !subServices.isEmpty()) ? buildSubServiceTypes(subServices) : "null";
        EventTracker.getInstance(this).trackAnalyticsLog(new AccountScreenImpressionAnalyticsLog(AccessFromScreenEnum.SideMenu.getValue(), subServiceTypes));
    }

    /**
     * Joins the types with a comma after each one, so types "a" and "b" give "a,b,".
     */
    private String buildSubServiceTypes(List<SubServiceModel> subServices) {
        StringBuilder subServicesTypesStringBuilder = new StringBuilder();
        if (subServices != null) {
            for (SubServiceModel subService : subServices) {
                subServicesTypesStringBuilder.append(subService.getType()).append(",");
            }
        }
        return subServicesTypesStringBuilder.toString();
    }

    /**
     * Returns Unit so it can be passed as the Kotlin action of ConsentOptionView; the actual flow
     * lives in DeleteAccountUseCase.
     */
    private Unit deleteAccount() {
        new DeleteAccountUseCase().showDeleteAccountAnnouncement(this, this.viewModel);
        return Unit.INSTANCE;
    }

    /**
     * The binding is inflated and set as content before any findViewById call, and the
     * LoadingViewModel is bound with this activity as lifecycle owner so the progress views follow
     * show and hide.
     */
    private void initViews(Bundle savedInstanceState) {
        binding = ProfileBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        viewModel = new ViewModelProvider(this).get(LoadingViewModel.class);
        binding.setViewModel(viewModel);
        binding.setLifecycleOwner(this);

        profileForm = findViewById(R.id.profile_form);

        nameLayout = findViewById(R.id.llName);
        nameLayout.setOnClickListener(rowClickListener);
        setAccessibilityEditAction(R.string.name, nameLayout);

        emailLayout = findViewById(R.id.llEmail);
        emailLayout.setOnClickListener(rowClickListener);
        setAccessibilityEditAction(R.string.prompt_email, emailLayout);

        phoneLayout = findViewById(R.id.llPhoneNumber);
        phoneLayout.setOnClickListener(rowClickListener);
        setAccessibilityEditAction(R.string.profile_phone_number, phoneLayout);

        nameText = findViewById(R.id.tvName);
        profilesTitle = findViewById(R.id.tvProfilesTitle);
        phoneText = findViewById(R.id.cell_phone);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        // In left-to-right layouts the country code row is centered vertically; in right-to-left
        // layouts it is also pushed to the end. The chosen gravity goes on the row's parent.
        int countryCodeLayoutGravity = LayoutDirectionUtils.chooseByLayoutDirection(this, new LayoutDirectionUtils.LayoutDirectionChoice<Integer>() {

            @Override
            public Integer ltrValue() {
                return Gravity.CENTER_VERTICAL;
            }

            @Override
            public Integer rtlValue() {
                return Gravity.CENTER_VERTICAL | Gravity.END;
            }
        });
        ((LinearLayout) countryCodeLayout.getParent()).setGravity(countryCodeLayoutGravity);
        emailText = findViewById(R.id.tvEmail);
        passwordLayout = findViewById(R.id.change_password_link);

        cardNameText = findViewById(R.id.tvCardName);
        cardDigitsText = findViewById(R.id.tvCardDigits);
        cardLogoImage = findViewById(R.id.ivCardLogo);
        dotsLayout = findViewById(R.id.llDots);
        progressLayout = findViewById(R.id.progress_layout);
        paymentMethodLayout = findViewById(R.id.llPaymentMethod);
        paymentMethodLayout.setOnClickListener(this::onPaymentMethodClick);
        // The payment row is shown only when KioskModeManager reports it as visible;
        // updateProfileViews also hides it for locked profiles.
        paymentMethodLayout.setVisibility(KioskModeManager.Companion.isVisible() ? View.VISIBLE : View.GONE);
        setAccessibilityEditAction(R.string.profile_payment_method, paymentMethodLayout);
        countryCodeImage = findViewById(R.id.ivCountryCode);
        // Starts with the current country's flag; each account response swaps it for the country
        // of the stored phone number.
        showCountryFlag(CountryUtils.getCurrentCountry(this));


        logoutButton = findViewById(R.id.btnLogout);
        if (logoutButton != null) {
            logoutButton.setOnClickListener(this::onLogoutClick);
        }
        initUserPhoto(savedInstanceState);
        // An intent extra can ask the screen to open the photo picker as soon as it is created.
        if (getIntent().getBooleanExtra("profile.activity.edit.photo.action", false)) {
            pickPhoto();
        }

        profilesRecycler = findViewById(R.id.rvProfiles);
        profilesDivider = findViewById(R.id.rvProfilesDivider);
        // Nested scrolling is off so the profile list scrolls with the enclosing form instead of
        // on its own.
        profilesRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        profilesRecycler.setLayoutManager(llm);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        profilesRecycler.addItemDecoration(itemDecoration);
        profilesAdapter = new ProfileItemAdapter(this, new ArrayList<>(), true, profileItemClickListener);
        profilesRecycler.setAdapter(profilesAdapter);

        resendEmailView = findViewById(R.id.resendEmailView);
        resendEmailView.setResendButtonClickListener(this::onResendEmailClick);
        // Reads emailVerificationRepository, which onCreate must have set before calling
        // initViews.
        resendEmailView.setEmailResent(emailVerificationRepository.isEmailResent());

        subservicesLayout = findViewById(R.id.layout_subservices);
        emailResentLayout = findViewById(R.id.llEmailResent);

        // Privacy entries and the special-settings views are set up before updateSubServices reads
        // the cached account and loadAccount starts the consent fetch.
        setupPermissionsButton();
        setupDeleteAccountButton();
        bindSpecialSettingsViews();
        updateSubServices();
        loadAccount();
    }

    /**
     * Adds a permissions entry to the privacy container only when the consent view model reports
     * consent types; the container is only ever made visible by this method and
     * setupDeleteAccountButton.
     */
    private void setupPermissionsButton() {
        ConsentManagerEditViewModel consentModel = new ViewModelProvider(this).get(ConsentManagerEditViewModel.class);
        if (consentModel.hasConsentTypes(this)) {
            binding.privacySettingsLayout.setVisibility(View.VISIBLE);
            ConsentOptionView optionView = new ConsentOptionView(this);
            optionView.bindTextAndAction(getString(R.string.permissions_button), this::openConsentManager);
            binding.privacySettingsLayout.addView(optionView);
        }
    }

    /**
     * The repositories are injected into the view model before isVisible is asked.
     * ViewModelProvider hands back the same instance for this activity on later calls, so this
     * runs again safely after a configuration reload.
     */
    private void setupDeleteAccountButton() {
        DeleteAccountViewModel vm = new ViewModelProvider(this).get(DeleteAccountViewModel.class);
        vm.setDeleteAccountRepository(this.deleteAccountDependencies.getDeleteAccountRepository());
        vm.setConfigurationRepository(this.deleteAccountDependencies.getGetConfigurationRepository());

        if (vm.isVisible(this)) {
            binding.privacySettingsLayout.setVisibility(View.VISIBLE);
            ConsentOptionView optionView = new ConsentOptionView(this);
            optionView.bindTextAndAction(getString(R.string.delete_account_button), this::deleteAccount);
            binding.privacySettingsLayout.addView(optionView);
        }
    }

    /** The privacy entries that depend on the configuration follow it when it arrives. */
    @Override
    public void onRiderConfigurationLoaded(GetRiderConfigurationResponse response) {
        super.onRiderConfigurationLoaded(response);
        for (int i = binding.privacySettingsLayout.getChildCount() - 1; i >= 0; i--) {
            if (binding.privacySettingsLayout.getChildAt(i) instanceof ConsentOptionView) binding.privacySettingsLayout.removeViewAt(i);
        }
        setupPermissionsButton();
        setupDeleteAccountButton();
    }

    /**
     * Request code 28 is the one onActivityResult matches to save the returned consent map.
     */
    private Unit openConsentManager() {
        Intent intent = new Intent(this, ConsentManagerEditActivity.class);
        intent.putExtra("intentSource", ConsentManagerEditScreenSource.menu);
        this.startActivityForResultWithAnimation(intent, 28);
        return Unit.INSTANCE;
    }

    /**
     * Opens payment methods from the Account screen, handing over progressLayout for use while
     * loading.
     */
    private void onPaymentMethodClick(@SuppressWarnings("unused") View v) {
        ProfileUtils.openPaymentMethods(this, AccessFromScreenEnum.Account, false, progressLayout);
    }

    private void onProfileItemClick(ProfileItem profileItem) {
        ProfileUtils.openProfileItem(this, profileItem, true);
    }

    /**
     * Sends the logout request and then closes the screen with RESULT_OK right away; the logout
     * response still arrives at onLogoutSuccess on this finishing activity.
     */
    private void onLogoutConfirmed(DialogInterface dialogInterface, int i) {
        performLogout();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The logout analytics event is recorded on the tap, before the rider confirms or cancels.
     */
    private void onLogoutClick(@SuppressWarnings("unused") View v) {
        EventTracker.getInstance(this).trackAnalyticsLog(new LogoutAnalyticsLog());
        DialogUtils.showConfirmDialog(this, getString(R.string.logout_message), getString(R.string.logout_no),
                null, getString(R.string.logout_yes),
                this::onLogoutConfirmed, false);
    }

    /**
     * Selects a persona with the given id
     *
     * @param personaId persona id to be selected
     */
    public void selectPersona(Long personaId) {
        // Progress is hidden by onChoosePersonaSuccess or onChoosePersonaError. The switch is
        // logged from the current profile to the target one, along with the last heartbeat
        // response.
        viewModel.show();
        ProfileUtils.logPersonaSwitch(ProfileUtils.getCurrentProfile(), ProfileUtils.getProfileById(personaId), AccessFromScreenEnum.Account, HeartBeatManager.getInstance().getLastHeartBeatResponse());
        new ChoosePersonaRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), personaId, response -> onChoosePersonaSuccess(response),
                error -> onChoosePersonaError(error)).send();
    }

    /**
     * One listener for the name, email and phone rows; the edit type is chosen by the tapped
     * view's id, and request code 25 routes the result back to onActivityResult.
     */
    private final View.OnClickListener rowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, EditAccountInfoActivity.class);
            // riderProfile may still be null here if no account response has arrived yet.
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", riderProfile);
            int id = view.getId();
            if (id == R.id.llEmail) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.EMAIL);
            } else if (id == R.id.llName) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.NAME);
            } else if (id == R.id.llPhoneNumber) {
                intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.PHONE);
            }
            startActivityForResultWithAnimation(intent, 25);
        }
    };

    /**
     * Fetches the account with this screen's listeners; both city callbacks in onConnected2 and
     * onConnectionFailed2 end up here.
     */
    protected void handleRequestFailure(RequestFailureInvestigation requestFailureInvestigation) {
        fetchAccount(new ProfileAccountResponseListener(), new ProfileErrorListener(), requestFailureInvestigation);
    }

    private void resendVerificationEmail() {
        // The resend analytics event is logged before the request is sent.
        AnalyticsLogger.logCustomProperty("email_validation_resend_email", "origin","account",MParticle.EventType.Transaction );
        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();

        // The progress background goes transparent while the request runs; both result callbacks
        // set it back to white.
        progressLayout.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.transparent));
        viewModel.show();
        if (whoAmIOptional.isPresent()) {
            new ResendEmailVerificationRequest(whoAmIOptional.get(), getCityId2(), getClientInfo(), response -> onResendEmailSuccess(response), error -> onResendEmailError(error)).send();
        } else {
            logger.warning("requestResendVerificationEmail was called while user is not logged in");
        }
    }

    /**
     * Main refresh path for the screen: caches the account and then updates every section from it.
     */
    private class ProfileAccountResponseListener implements ResponseListener<GetAccountResponse> {
        @Override
        public void onResponse(GetAccountResponse getAccountResponse) {
            // The response is cached before anything else runs, because updateProfileViews and
            // getActiveSubServices read the cached account, not this object.
            ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse(getAccountResponse);
            ViaRiderApplication.getInstance().getEventBus().post(getAccountResponse);
            updateWavSection(getAccountResponse.getConcessionSettings(), getAccountResponse.getWavInfo());
            // The rider account is taken to be present in every response; riderProfile is replaced
            // on each load.
            riderProfile = getAccountResponse.getRiderAccount().getRiderProfile();
            showCountryFlag(CountryUtils.getCountryByIso(ProfileActivity.this,
                    ObjectUtils.resolveOrNull(() -> riderProfile.getContact().getPhoneDetails().getISOCountryCode())));
            String nameString = NameFormatter.formatName(ProfileActivity.this, getRiderConfigurationRepository(), riderProfile.getName());
            nameText.setText(nameString);
            String phoneString = ObjectUtils.resolveOrNull(() -> riderProfile.getContact().getPhoneDetails().getE164Format());
            // The phone text is only set when it differs from what is shown.
            if (!phoneText.getText().toString().equals(phoneString)) {
                phoneText.setText(phoneString);
            }

            // The password row becomes clickable only after the first account response.
            passwordLayout.setOnClickListener(this::onChangePasswordClick);
            setAccessibilityEditAction(R.string.prompt_password, passwordLayout);
            hideProgress();
            profileForm.setVisibility(View.VISIBLE);
            updateProfileViews();


            // Only one pending result is handled per response: a payment result takes precedence
            // over an edit-account result. The persona id defaults to -1L, but onActivityResult
            // only stores intents that carry it.
            if (pendingPaymentResultIntent != null) {
                long newPersonaId = pendingPaymentResultIntent.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1L);
                Announcement personaSwitchMessage = (Announcement) pendingPaymentResultIntent.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");

                selectPersona(newPersonaId);
                ProfileUtils.showAnnouncement(ProfileActivity.this, personaSwitchMessage, null);
                pendingPaymentResultIntent = null;
            } else if (pendingEditAccountIntent != null) {
                // An announcement takes precedence over a plain message; before showing it the
                // email-resent flag is cleared, and its buttons can open the mail app or resend
                // the email.
                if (pendingEditAccountIntent.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
                    emailVerificationRepository.setEmailResent(false);
                    AnnouncementDialog dialog = new AnnouncementDialog(ProfileActivity.this,
                            (Announcement) pendingEditAccountIntent.getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"),
                            null, null, this::handleAnnouncementAction);
                    dialog.show();

                } else if (pendingEditAccountIntent.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")) {
                    DialogUtils.showMessage(ProfileActivity.this, pendingEditAccountIntent.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE"));
                }
                pendingEditAccountIntent = null;
            }

            // Once a verification state exists and is anything other than NOT_VERIFIED, the resent
            // flag is cleared; the view is then synced with the flag either way.
            if (getAccountResponse.getRiderAccount().getEmailVerificationState() != null
                    && !VerificationState.NOT_VERIFIED.equals(getAccountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                emailVerificationRepository.setEmailResent(false);
            }
            resendEmailView.setEmailResent(emailVerificationRepository.isEmailResent());
            ViaRiderApplication.getInstance().getEventBus().post(new AccountUpdatedEvent());
            // Each server key maps to one row: "first_name" and "last_name" both disable the name
            // row, and unknown keys are ignored. The server's explanation text goes along to
            // disableField.
            List<DisabledAccountFields> disabledAccounfFields = getAccountResponse.getRiderAccount().getRiderProfile().getDisabledAccountFields();
            if (!ListUtils.isEmpty(disabledAccounfFields)) {
                for (DisabledAccountFields field : disabledAccounfFields) {
                    switch (field.getKey()) {
                        case "phone":
                            disableField(phoneLayout, field.getExplanationText());
                            break;
                        case "password":
                            disableField(passwordLayout, field.getExplanationText());
                            break;
                        case "first_name":
                        case "last_name":
                            disableField(nameLayout, field.getExplanationText());
                            break;
                        case "email":
                            disableField(emailLayout, field.getExplanationText());
                            break;
                        default:
                            break;
                    }
                }
            }
            // Same key mapping as the disabled fields, but the rows are hidden. This runs after
            // updateProfileViews, so for this response it overrides that method's email row
            // visibility.
            List<HiddenAccountFields> hiddenAccounfFields = getAccountResponse.getRiderAccount().getRiderProfile().getHiddenAccountFields();
            if (!ListUtils.isEmpty(hiddenAccounfFields)) {
                for (HiddenAccountFields field : hiddenAccounfFields) {
                    switch (field.getKey()) {
                        case "phone":
                            phoneLayout.setVisibility(View.GONE);
                            break;
                        case "password":
                            passwordLayout.setVisibility(View.GONE);
                            break;
                        case "first_name":
                        case "last_name":
                            nameLayout.setVisibility(View.GONE);
                            break;
                        case "email":
                            emailLayout.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                }
            }
            // Marketing and sub-services are refreshed last, from the new profile and the freshly
            // cached account.
            updateMarketingSection(riderProfile);
            updateSubServices();
        }

        /**
         * Opens the change-password screen with the forgot-password start flag set to false.
         */
        private void onChangePasswordClick(@SuppressWarnings("unused") View v) {
            Intent changePasswordIntent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
            changePasswordIntent.putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
            startActivityWithDefaultAnimation(changePasswordIntent);
        }

        /**
         * Handles the edit-account announcement buttons: OPEN_MAIL opens a mail app, RESEND_EMAIL
         * sends the verification email again, and other actions do nothing here.
         */
        private void handleAnnouncementAction(AnnouncementButtonAction action) {
            if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
                EmailIntentUtils.openMailApp(ProfileActivity.this);
            } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
                resendVerificationEmail();
            }
        }
    }

    /**
     * Updates the profiles list, the email row and the payment method views from the current account.
     */
    public void updateProfileViews() {
        // Runs on every onResume and after each account response, and reads only cached state, so
        // it can run before any fetch finishes.
        ArrayList<ProfileItem> profileItems = ProfileUtils.getProfileItems(true);

        if (profileItems != null && !profileItems.isEmpty()) {
            profilesAdapter.setItems(profileItems);
            profilesRecycler.setVisibility(View.VISIBLE);
            profilesDivider.setVisibility(View.VISIBLE);
            // The profiles title appears only when there is more than one profile to choose from.
            profilesTitle.setVisibility(profileItems.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            profilesAdapter.clearItems();
            profilesTitle.setVisibility(View.GONE);
            profilesRecycler.setVisibility(View.GONE);
            profilesDivider.setVisibility(View.GONE);
        }

        // A locked profile hides both the email row and the payment row; the payment row also
        // needs kiosk visibility.
        emailLayout.setVisibility(ProfileUtils.isProfileLocked() ? View.GONE : View.VISIBLE);
        paymentMethodLayout.setVisibility(KioskModeManager.Companion.isVisible() && !ProfileUtils.isProfileLocked() ? View.VISIBLE : View.GONE);

        // rider details
        GetAccountResponse applicationState = ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse();
        // The rider profile is taken to be present whenever the rider account is; only the contact
        // is null-checked.
        if (applicationState != null && applicationState.getRiderAccount() != null) {
            if (applicationState.getRiderAccount().getRiderProfile().getContact() != null) {
                emailText.setText(applicationState.getRiderAccount().getRiderProfile().getContact().getEmail());
            }

            // initialize payment method
            PaymentMethodDetails paymentMethodDetails = ProfileUtils.getPaymentMethodDetails(applicationState.getRiderAccount());
            // now we have the payment method type, update the views

            if (paymentMethodDetails != null) {

                // Corporate-only cards show the card name without digits; other cards show the
                // card type, or the dots placeholder when there is no type, plus the last four
                // digits. PayPal shows the account email, wallets and generic methods show a label
                // with optional digits, and any other method shows only its label.
                switch (paymentMethodDetails.getPaymentMethod()) {
                    case CREDIT_CARD:
                        if (paymentMethodDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails viewableCardDetails = paymentMethodDetails.getViewableCardDetails();
                            if (viewableCardDetails.isCorporateOnly()) {
                                cardNameText.setText(viewableCardDetails.getCCName());
                                cardDigitsText.setVisibility(View.GONE);
                            } else {
                                if (viewableCardDetails.getCreditCardType() != null) {
                                    cardNameText.setText(viewableCardDetails.getCreditCardType());
                                    dotsLayout.setVisibility(View.GONE);
                                    cardNameText.setVisibility(View.VISIBLE);
                                } else {
                                    dotsLayout.setVisibility(View.VISIBLE);
                                    cardNameText.setVisibility(View.GONE);
                                }
                                cardDigitsText.setText(viewableCardDetails.getLastFourDigits());
                                cardDigitsText.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case PAYPAL:
                        cardNameText.setText(paymentMethodDetails.getEmail());
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        cardNameText.setText(ProfileUtils.getPaymentMethodLabel(paymentMethodDetails));
                        cardNameText.setVisibility(View.VISIBLE);
                        if (paymentMethodDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails viewableCardDetails = paymentMethodDetails.getViewableCardDetails();
                            cardDigitsText.setText(viewableCardDetails.getLastFourDigits());
                            cardDigitsText.setVisibility(View.VISIBLE);
                        } else {
                            cardDigitsText.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        cardNameText.setText(ProfileUtils.getPaymentMethodLabel(paymentMethodDetails));
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;

                }
            }
            // The icon is loaded from the method's URL with a placeholder chosen by ProfileUtils;
            // with no payment method the URL resolves to null, and the lines after then override
            // the icon and text with the "none" state.
            ImageLoader.loadIcon(ObjectUtils.resolveOrNull(() -> paymentMethodDetails.getSmallIconUrl()),
                    ProfileUtils.getCardIconPlaceholder(paymentMethodDetails, true, false), cardLogoImage);
            if (paymentMethodDetails == null) {
                cardLogoImage.setImageResource(R.drawable.ic_card_none);
                cardNameText.setText(R.string.none);
            } else {
                switch (paymentMethodDetails.getPaymentMethod()) {
                    // Cash uses a local icon in place of the loaded one.
                    case CASH:
                        cardLogoImage.setImageResource(R.drawable.ic_card_cash_dark);
                    default:

                }
                cardLogoImage.setVisibility(View.VISIBLE);

            }
        }
    }

    // region Marketing section
    private void updateMarketingSection(RiderProfile riderProfile) {
        subscribeEmailAcknowledgement = findViewById(R.id.tvSubscribeEmailAcknowledgement);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailToggle = findViewById(R.id.subcribeEmailToggle);
        String marketingText = riderProfile.getMarketingToggleText().trim();
        boolean isMarketingTextEmpty = marketingText.isEmpty();
        ContactDetails contact = riderProfile.getContact();
        // contact may be null; resolveOrElse then gives false, so the toggle shows unsubscribed.
        setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> contact.isSubscribedToMailingList(), false));
        subscribeEmailToggle.setOnCheckedChangeListener(this);
        subscribeEmailAcknowledgement.setText(marketingText);
        subscribeEmailContainer.setVisibility(View.VISIBLE);

        if (ObjectUtils.resolveOrElse(() -> contact.isMailingListSubscriptionFeatureEnabled(), false)
                && !isMarketingTextEmpty) {
            setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> contact.isSubscribedToMailingList(), false));
            subscribeEmailToggle.setOnCheckedChangeListener(this);
            subscribeEmailAcknowledgement.setText(marketingText);
            subscribeEmailContainer.setVisibility(View.VISIBLE);
        } else {
            // hide it
            subscribeEmailContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When an item in this compound button has been clicked and the state of this button is changed, this method will be invoked.
     *
     * @param buttonView The compound button view whose state has changed.
     * @param isChecked  The new checked state of the view.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this listener, so the tapped view's id decides which update to send.
        int id = buttonView.getId();
        if (id == R.id.subcribeEmailToggle) {
            // put the subscription value
            riderProfile.getContact().setSubscribedToMailingList(isChecked);
            ProfileUtils.updateMailingList(this, riderProfile, new ProfileUpdateListener() {
                /**
                 * Profile Update succeeded.
                 *
                 * @param response {@link UpdateProfileResponse}
                 */
                @Override
                public void onProfileUpdated(UpdateProfileResponse response) {
                    logger.debug("MailingList Subscription: state changed");
                    riderProfile = response.getRiderProfile();
                    // Shows the server's message, then logs opt_in or opt_out according to the new
                    // state.
                    DialogUtils.showMessage(ProfileActivity.this, response.getMessage());
                    AnalyticsLogger.logCustomEvent("communication_opt_in_out", MParticle.EventType.UserPreference, new HashMap<String, String>() {{
                        put("status", isChecked ? "opt_in" : "opt_out");
                    }});
                }

                /**
                 * called on error.
                 *
                 * @param error {@link APIError}
                 */
                @Override
                public void onError(APIError error) {
                    // On failure the switch goes back to its previous state: after the
                    // announcement dialog is dismissed, after the frontend error dialog is
                    // dismissed, or at once when the error carries neither text.
                    logger.error("MailingList: can't change state", error);
                    // show the announcement and restore the previous state when it is dismissed
                    if (error.getAnnouncement() != null && !TextUtils.isEmpty(error.getAnnouncement().getBody())) {
                        String okText = getString(R.string.ok);
                        // The OK label defaults to the standard string and is replaced by the
                        // label of a DISMISS button; if there are several, the last one wins.
                        if (error.getAnnouncement().getButtons() != null && !error.getAnnouncement().getButtons().isEmpty()) {
                            for (AnnouncementButton button : error.getAnnouncement().getButtons()) {
                                if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                    okText = button.getLabel();
                                }
                            }
                        }
                        DialogUtils.showAnnouncementDialog(ProfileActivity.this, error.getAnnouncement().getBody(), okText, (dialog, which) -> revertSubscriptionOnAnnouncement(isChecked, dialog, which));
                    } else if (!TextUtils.isEmpty(error.getFrontendError())) {

                        DialogUtils.showErrorDialog(ProfileActivity.this, error.getFrontendError(), (dialog, which) -> revertSubscriptionOnFrontendError(isChecked, dialog, which));
                    } else {
                        // restore previous value
                        setSubscribeEmailChecked(!isChecked);
                    }
                }

                private void revertSubscriptionOnFrontendError(boolean isChecked, DialogInterface dialog, int which) {
                    // restore previous value
                    setSubscribeEmailChecked(!isChecked);
                }

                private void revertSubscriptionOnAnnouncement(boolean isChecked, DialogInterface dialog, int which) {
                    // restore previous value
                    setSubscribeEmailChecked(!isChecked);
                }
            });
        } else if (id == R.id.wavToggle) {
            // The requested state is read once and captured, so every callback reports and reverts
            // against the same value. The change is logged with the "edit_account" source before
            // the request.
            boolean newState = buttonView.isChecked();
            EventTracker.getInstance(this).trackAnalyticsLog(new ConcessionToggleChangeAnalyticsLog(
                    ObjectUtils.resolveOrNull(() -> getWavDescriptionForToggle()),
                    ConcessionUtils.getToggleState(newState),
                    "edit_account",
                    null, null)
            );
            // The callbacks handed to WavUtils toggle the loading overlay, store the returned
            // profile, refresh the section on success, report errors, and restore the previous
            // switch state.
            WavUtils.toggleWav(this, wavToggle, riderProfile, this::setLoadingVisible, newState, response -> onWavToggleUpdated(buttonView, response),
                    (account) -> onWavToggleSuccess(newState, account), error -> onWavToggleError(newState, error), () -> revertWavToggle(newState),
                    WavUtils.Source.ACCOUNT, false);
        }
    }
    // endregion

    private class ProfileErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            hideProgress();
            try {
                throw error;
            } catch (AuthError ae) {
                AuthErrorHandler.handle(ProfileActivity.this, ae);
            } catch (APIError e) {
                showErrorDialog(error, null);
            }
        }
    }

    /**
     * Forwards profile taps to ProfileUtils.openProfileItem through onProfileItemClick.
     */
    private final ProfileItemAdapter.ProfileItemClickListener profileItemClickListener = profileItem -> onProfileItemClick(profileItem);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        switch (requestCode) {
            case 25:
                if (resultCode == RESULT_OK) {
                    if (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE") || data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
                        pendingEditAccountIntent = data;
                    }
                }
                break;
            case 14:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    AddEditCreditCardResponse response = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    DialogUtils.showMessage(this, response.getMessage());
                }
                break;

            case 23:
                // The result is stored only when it carries both extras the account listener later
                // reads.
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA")
                        && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA")) {
                    this.pendingPaymentResultIntent = data;
                }
                break;
            case 28:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("result_consent_data")) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> consent = (HashMap<String, String>) data.getSerializableExtra("result_consent_data");
                    // The returned consent map is saved through ConsentSaveUseCase, built here
                    // with a null argument.
                    ConsentSaveUseCase consentSaveUseCase = new ConsentSaveUseCase(null);
                    consentSaveUseCase.save(this, consent);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void updatePhotoVisibility(boolean hasPhoto) {
        super.updatePhotoVisibility(hasPhoto);
        if (defaultLogo == null || userPhotoView == null) {
            return;
        }
        defaultLogo.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
        userPhotoView.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
    }

    @Override
    protected String getScreenName() {
        return "edit_account";
    }

    @Override
    protected void initUserPhoto(Bundle savedInstanceState) {
        defaultLogo = findViewById(R.id.ivDefaultLogo);
        defaultLogo.setOnClickListener(this.photoClickListener);
        super.initUserPhoto(savedInstanceState);
    }

    @Override
    public void onConnected2(@Nullable Bundle bundle) {
        super.onConnected2(bundle);
        logger.debug("onConnected()");

        viewModel.show();

        requestCityAsync(new ToggleListener() {
            @Override
            public void onToggle(boolean twoWayServiceAreaStatus) {
                handleRequestFailure(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
            }
        }, new RequestFailureInvestigation(this.getClass(), "onApiClientConnected"));
    }

    @Override
    public void onConnectionFailed2(ConnectionResult connectionResult) {
        super.onConnectionFailed2(connectionResult);
        logger.debug("onConnectionFailed()");
        viewModel.show();
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            hideProgress();
            logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }

        requestCityAsync(new ToggleListener() {
            @Override
            public void onToggle(boolean twoWayServiceAreaStatus) {
                handleRequestFailure(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
            }
        }, new RequestFailureInvestigation(this.getClass(), "onApiClientConnectionFailed"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RepositoriesContainer repositoriesContainer = RepositoriesContainer.getInstance();
        this.deleteAccountDependencies = new DeleteAccountDependencies(
                DeleteAccountRepositoryFactory.create(this),
                CommonRepositoryFactory.create(this));
        this.emailVerificationRepository = repositoriesContainer.getEmailVerificationRepository();
        initViews(savedInstanceState);
        initToolbar();
    }

    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    protected int getHomeIndicatorIcon() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_profile;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateProfileViews();
    }
}
