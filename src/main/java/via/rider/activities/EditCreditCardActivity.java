/*
 * Lists the rider's profiles on a billing screen and sends a tap either to the profile editor or
 * into adding a payment method. Adding a method starts only for a personal profile that has no
 * card usable outside corporate use. If the app configuration enables the web payment processor, a
 * WebVerificationDetailsRequest fetches a URL. A listener is then registered with
 * WebPaymentListenerManager before the web payment screen opens. Otherwise the edit payment
 * methods screen opens; both paths use request code 14. onActivityResult handles code 14 by
 * showing the returned card message, and code 23 by showing a profile announcement and then
 * switching persona.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;

import java.util.ArrayList;
import java.util.List;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.adapters.ProfileItemAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.builders.WebPaymentActivityBuilder;
import via.rider.features.payment_methods.model.PaymentMethodsContainer;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.request.ChoosePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.AnnouncementDialogListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.WebPaymentListenerManager;
import via.rider.model.ProfileItem;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.PaymentMethodAndTokenContainer;
import via.rider.model.viewModel.PaymentMethodViewModel;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.AnalyticsEventUtils;

public class EditCreditCardActivity extends BasePaymentMethodsActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditCreditCardActivity.class);

    /**
     * Method reference to onItemSelected, handed to every ProfileItemAdapter that refreshCardList
     * builds, so a row tap reaches onItemSelected.
     */
    private ProfileItemAdapter.ProfileItemClickListener itemClickListener = this::onItemSelected;

    /**
     * Profile list bound to rvPaymentDefaults; it is separate from the inherited
     * cardsRecyclerView, which shows the cards.
     */
    private RecyclerView recyclerView;

    /**
     * Chooses between the web-based add flow and the native edit screen for the tapped profile.
     */
    private void startAddPaymentMethod(ProfileItem profileItem) {
        // The configuration flag is read through ObjectUtils.resolveOrElse with Boolean.FALSE as
        // the fallback value, then unboxed by the cast.
        if ((Boolean) ObjectUtils.resolveOrElse(this::isWebPaymentProcessor2, Boolean.FALSE)) {
            // The progress overlay shown here is hidden again by handleWebVerification on success
            // or onAddPaymentMethodError on failure.
            progressLayout.setVisibility(View.VISIBLE);
            // The success lambda captures the tapped profile so handleWebVerification can attach
            // its persona id to the web payment screen.
            new WebVerificationDetailsRequest(
                    getClientInfo(),
                    null,
                    getCityId2(),
                    "add_payment_method",
                    LocaleUtils.getLocale(this),
                    null,
                    this::onAddPaymentMethodError,
                    (webVerificationResponse -> handleWebVerification(profileItem, webVerificationResponse)))
                    .send();

        } else {
            // The native path needs no server round trip, so no progress overlay is shown.
            openAddPaymentMethod(profileItem);

        }
    }

    /**
     * Reads the access-from-screen value from the given activity's intent, defaulting to Billing
     * when the extra is absent. Inside the listener it is called with the callback's activity
     * rather than this one.
     */
    private AccessFromScreenEnum resolveAccessFromScreen(BaseViaRiderActivity activity) {
        return activity.getIntent().hasExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN") ? (AccessFromScreenEnum) activity.getIntent().getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN") : AccessFromScreenEnum.Billing;
    }

    /**
     * Builds the launch intent for this screen. Extras from the optional bundle are copied first.
     * A null list is replaced by an empty one, so the payment-methods container extra is always
     * present.
     */
    public static Intent createIntent(Context context, @Nullable Bundle bundle, @Nullable List<PaymentMethodAndTokenContainer> list) {
        Intent intent = new Intent(context, EditCreditCardActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        intent.putExtra("via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE", new PaymentMethodsContainer(list));
        return intent;
    }

    /**
     * Reads the web payment processor flag from the app configuration map held by the rider
     * configuration repository.
     */
    private Boolean isWebPaymentProcessor2() {
        return getRiderConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * Failure path of the web verification request: hides progress, shows the error dialog and
     * logs the error under EditPaymentMethodsActivity's name.
     */
    private void onAddPaymentMethodError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(error, null);
        logger.error(EditPaymentMethodsActivity.class.getSimpleName() + ".addPaymentMethodaddPaymentMethod.onError", error);
    }


    /**
     * Handles the web verification result. An empty or missing URL shows the generic server error
     * message instead of opening anything.
     */
    private void handleWebVerification(ProfileItem profileItem, WebVerificationResponse webVerificationResponse) {
        progressLayout.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            // Listener the web payment flow calls back with the card nonce and related data. It
            // turns that data into an AddCreditCardRequest for the tapped profile's persona.
            AnnouncementDialogListener onAddPaymentMethodClosed = new AnnouncementDialogListener() {
                @Override
                public void onDialogAction(BaseViaRiderActivity activity, String nonce, String card4Digits, boolean isPromoCodeSet, View bottomButtons, String deviceData) {
                    PaymentMethodForInit paymentMethodForInit = new PaymentMethodForInit(PaymentMethodType.forValue(card4Digits), nonce);
                    // The view model is taken from the activity passed to the callback, not from
                    // this activity.
                    PaymentMethodViewModel paymentMethodViewModel = new ViewModelProvider(activity).get(PaymentMethodViewModel.class);
                    new AddCreditCardRequest(activity.getCredentialsOrExit(),
                            activity.getCityId2(),
                            activity.getClientInfo(),
                            paymentMethodForInit, profileItem.getPersonaInfo().getPersonaId(),
                            (AddEditCreditCardResponse addEditCreditCardResponse) -> onAddCardSuccess(paymentMethodViewModel, activity, deviceData, addEditCreditCardResponse),
                            (APIError error) -> onAddCardFailure(paymentMethodViewModel, activity, paymentMethodForInit, bottomButtons, deviceData, error)).send();
                }

                // Forwards the added card to the view model, which handles the rest of the success
                // flow.
                private void onAddCardSuccess(PaymentMethodViewModel paymentMethodViewModel, BaseViaRiderActivity activity, String deviceData, AddEditCreditCardResponse addEditCreditCardResponse) {
                    paymentMethodViewModel.onPaymentMethodAdded(activity, addEditCreditCardResponse, false, null, deviceData, true, resolveAccessFromScreen(activity));
                }

                // Forwards the failure, together with the attempted payment method, to the view
                // model's add-error handling.
                private void onAddCardFailure(PaymentMethodViewModel paymentMethodViewModel, BaseViaRiderActivity activity, PaymentMethodForInit paymentMethodForInit, View bottomButtons, String deviceData, APIError error) {
                    paymentMethodViewModel.onPaymentMethodAddError(activity, error, paymentMethodForInit, null, bottomButtons, deviceData, resolveAccessFromScreen(activity));
                }

                @Override
                public void onDismiss() {

                }
            };
            // Registered before the web screen starts so that screen has a listener to report to.
            WebPaymentListenerManager.getInstance().setListener(onAddPaymentMethodClosed);

            WebPaymentActivityBuilder webPaymentActivityBuilder = new WebPaymentActivityBuilder();
            webPaymentActivityBuilder.setActivity(this);
            webPaymentActivityBuilder.setWebVerificationResponse(webVerificationResponse);
            webPaymentActivityBuilder.setPersonaId(profileItem.getPersonaInfo().getPersonaId());
            webPaymentActivityBuilder.setAccessFromScreen(resolveAccessFromScreen(this));
            Intent webPaymentIntent = webPaymentActivityBuilder.build();

            // Request code 14 is shared with openAddPaymentMethod, so onActivityResult handles
            // both flows in one branch.
            startActivityForResultWithAnimation(webPaymentIntent, 14);

        } else {
            DialogUtils.showMessage(EditCreditCardActivity.this, getString(R.string.error_server));
        }
    }

    /**
     * Stores the chosen persona through ProfileUtils and then hides the progress overlay shown by
     * loadProfile.
     */
    private void onPersonaChosen(ChoosePersonaResponse choosePersonaResponse) {
        ProfileUtils.handleChoosePersonaResponse(choosePersonaResponse);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Rethrows the error so the catch clauses sort it: an AuthError goes to AuthErrorHandler, and
     * any other APIError gets the generic error dialog. The AuthError clause must stay first.
     */
    private void handleLoadError(APIError error) {
        progressLayout.setVisibility(View.GONE);
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handle(this, authError);
        } catch (APIError unhandledError) {
            showErrorDialog(error, null);
        }
    }

    /**
     * Counts the account's payment methods that have no card details or are not corporate-only.
     * Example: two cards, both corporate-only, give a count of 0 and start the add flow. One card
     * with null card details gives 1 and opens the profile instead. Non-personal profiles, and
     * cases where the check is skipped, always open the profile.
     */
    private void onItemSelected(ProfileItem profileItem) {
        if (!ProfileUtils.shouldSkipPaymentMethodCheck() && PersonaType.PERSONAL.equals(profileItem.getPersonaInfo().getPersonaType())) {
            int nonCorpCount = 0;
            for (PaymentMethodDetails pmd : ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse().getRiderAccount().getPaymentMethodDetails()) {
                if (pmd.getViewableCardDetails() == null || !pmd.getViewableCardDetails().isCorporateOnly()) {
                    nonCorpCount++;
                }
            }

            if (nonCorpCount == 0) {
                startAddPaymentMethod(profileItem);
            } else {
                ProfileUtils.openProfileItem(this, profileItem, false);
            }
        } else {
            ProfileUtils.openProfileItem(this, profileItem, false);
        }
    }

    /**
     * Deferred target of the profile announcement: switches to the persona returned by the called
     * screen.
     */
    private void reloadAfterResult(long newPersonaId) {
        loadProfile(newPersonaId);
    }

    /**
     * The commuter benefit is hidden when ProfileUtils reports a single profile.
     */
    @Override
    public boolean isCommuterBenefitShown() {
        return !ProfileUtils.hasSingleProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                // Logs a request-failure investigation entry on every successful return from the
                // add flow.
                logRequestFailure(new RequestFailureInvestigation(getClass(), "onActivityResult"));
                if (data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    // The called screen returns the add/edit response, and its message is shown to
                    // the rider.
                    AddEditCreditCardResponse res = (AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD");
                    DialogUtils.showMessage(this, res.getMessage());
                }
            }
        } else if (requestCode == 23) {
            // Acts only when both the announcement and the new persona id came back; otherwise the
            // result is left to the superclass.
            if (resultCode == Activity.RESULT_OK
                    && data != null && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA")
                    && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA")) {
                // The -1 default cannot be used here because the extra's presence was checked
                // above.
                final long newPersonaId = data.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1L);
                // The persona switch waits until the announcement's callback runs, so the profile
                // reloads after the rider has seen it.
                ProfileUtils.showProfileAnnouncement(this, (Announcement) data.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA"), () -> reloadAfterResult(newPersonaId));
            }
        }

        // The superclass still receives every result, including codes 14 and 23, after the local
        // handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting up the profile list: nested scrolling is off on both lists, so neither takes
        // part in nested scrolling.
        recyclerView = (RecyclerView) findViewById(R.id.rvPaymentDefaults);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManagerActive = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManagerActive);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        recyclerView.addItemDecoration(itemDecoration);

        cardsRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the cards from the cached account response each time the screen resumes, for
        // example after returning from the add flow.
        showCards(ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse());

    }

    @Override
    protected String getTitleKey() {
        return "via.rider.repository.BILLING_TOOLBAR_TITLE";
    }

    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlowType() {
        // No profiles flow applies to this screen.
        return null;
    }


    @Override
    public void refreshCardList() {
        // A null or empty profile list leaves any current adapter in place.
        final ArrayList<ProfileItem> profileItems = ProfileUtils.getProfileItems(false);
        if (profileItems != null && !profileItems.isEmpty()) {
            setPaymentAdapter(new ProfileItemAdapter(this, profileItems, false, itemClickListener));
        }
    }

    public void loadProfile(Long personaId) {
        progressLayout.setVisibility(View.VISIBLE);
        // Logs the switch from the current persona to the target one, marked as coming from
        // Billing, before sending ChoosePersonaRequest.
        ProfileUtils.logProfileSwitch(ProfileUtils.getCurrentPersonaInfo(), ProfileUtils.getPersonaInfo(personaId), AccessFromScreenEnum.Billing, HeartBeatManager.getInstance().getLastHeartBeatResponse());
        new ChoosePersonaRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), personaId, this::onPersonaChosen, this::handleLoadError).send();
    }

    @Override
    @Nullable
    public BraintreePaymentProvider.DataSchemeSuffix getDataSchemeSuffix() {
        return BraintreePaymentProvider.DataSchemeSuffix.EDIT_CARD;
    }

    /**
     * Default card changes need no handling on this screen.
     */
    @Override
    public void onDefaultCardIdChanged(long selectedCardId) {

    }

    public void setPaymentAdapter(ProfileItemAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Records an ADD_PAYMENT_METHOD tap and opens the edit payment methods screen for the
     * profile's payment methods.
     */
    public void openAddPaymentMethod(ProfileItem profileItem) {
        AnalyticsEventUtils.trackEvent(TrackType.TAP, "ADD_PAYMENT_METHOD");
        Intent intent = EditPaymentMethodsActivity.createEditPaymentMethodIntent(EditCreditCardActivity.this, ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse()
                , profileItem.getPaymentMethodDetails(), profileItem.getPersonaInfo().getPersonaId());

        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID", profileItem.getPersonaInfo().getPersonaId());
        // The persona type is always sent as PERSONAL, matching the only case onItemSelected
        // routes here.
        intent.putExtra("via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE", PersonaType.PERSONAL);

        startActivityForResultWithAnimation(intent, 14);
    }

}
