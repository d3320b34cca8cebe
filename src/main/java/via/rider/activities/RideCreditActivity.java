/*
 * Shows the rider's ride-credit balance and lets them buy credit options and switch auto refill on
 * or off. onCreate binds the views and shows the progress layout. Once the API client connects, or
 * fails to connect, the city is resolved and the account is fetched. AccountResponseListener then
 * fills in the balance, the option list and the auto-refill state. A purchase runs option click,
 * confirmation dialog, payment nonce, MakePurchaseRequest, account refresh and success dialog.
 * Auto refill runs checkbox tap, optional confirmation, a nonce when enabling, then
 * SetAutoRefillRequest. isBuyButtonClicked, isPurchaseEnabled and the progress layout's visibility
 * are shared state that gates taps while requests are in flight.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditOptionsAdapter;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.billing.PurchaseConfirmationResult;
import via.rider.analytics.logs.billing.BookRideDialogSource;
import via.rider.analytics.logs.billing.CreditsItemPurchaseConfirmationAnalyticsLog;
import via.rider.analytics.logs.billing.CreditsListImpressionAnalyticsLog;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.features.payment_methods.model.PaymentMethodsContainer;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonceDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.MakePurchaseRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.KioskModeManager;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodAndTokenContainer;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.RideCounterRepository;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.TypefaceUtils;
import via.rider.util.AnalyticsEventUtils;
import via.rider.util.AnnouncementUtils;

public class RideCreditActivity extends ProfilePaymentActivity implements View.OnClickListener, CreditOptionsAdapter.CreditOptionClickListener {

	private static final ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);

	/**
	 * Its checked state is taken as the requested auto-refill value: it is flipped on tap before
	 * any request is sent, and flipped again by the cancel, offline and error paths.
	 */
	private CheckableImageView autoRefillCheckbox;

	/**
	 * Comes from BuyRidesInfo in the account response; when it is empty, enabling auto refill
	 * skips the confirmation dialog.
	 */
	private String autoRefillConfirmationText;

	/**
	 * Besides showing a spinner, its visibility is read in onClick as a busy flag, so auto-refill
	 * taps are ignored while it is shown.
	 */
	private RelativeLayout progressLayout;

	/**
	 * Stays null until an account response arrives with a non-null option list, which is why
	 * onPersonaTypeChanged checks it before use.
	 */
	private CreditOptionsAdapter optionsAdapter;

	private RecyclerView purchaseOptionsList;

	/**
	 * Guards against a second purchase starting while one is pending; set in onOptionClicked and
	 * cleared on cancel, offline, nonce failure, purchase success or error, and in onStop.
	 */
	private Boolean isBuyButtonClicked = false;

	private CustomTextView remainingCreditText;

	private CustomTextView creditBalanceText;


	private CustomTextView autoRefillHelpText;

	private CustomTextView autoRefillHeaderText;

	private View multiCurrencyInfo;

	private RelativeLayout screenContainer;

	/**
	 * Shown in place of screenContainer when the account has no credit options and the kiosk
	 * no-options layout is enabled.
	 */
	private RelativeLayout noOptionsHolder;

	private View topDivider;

	private View autoRefillLayout;

	/**
	 * Bound only in the connected branch of onCreate, so it stays null when the screen opened
	 * offline; setViaPassVisibility checks for that.
	 */
	private CustomLinkerBar viaPassLinkerBar;

	/**
	 * True until the first successful account response; onConnected2 fetches only while it is
	 * true, and onActivityResult sets it back for request code 22.
	 */
	private boolean shouldFetchAccount = true;

	/**
	 * Set by updateBalance; when false, turning auto refill on skips the confirmation dialog.
	 */
	private Boolean hasLowBalance = false;

	private TextView profilesInfoText;

	private ImageView referFriendsIcon;

	/**
	 * Used after a successful purchase to store the new balance and clear the "balance goes to
	 * zero" flag.
	 */
	private RideCounterRepository rideCounterRepository;

	/**
	 * Whether purchases are enabled for the current persona type.
	 */
	private boolean isPurchaseEnabled = true;

	/**
	 * Picks the personal wording when ProfileUtils says the personal balance should be shown,
	 * otherwise the general label.
	 */
	private void updateBalanceLabel() {
		remainingCreditText.setText(ProfileUtils.shouldShowPersonalBalance() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
	}

	/**
	 * The null check covers the offline start, where viaPassLinkerBar was never bound but account
	 * callbacks may still call this.
	 */
	private void setViaPassVisibility(int visibility) {
		if (viaPassLinkerBar != null) {
			viaPassLinkerBar.setVisibility(visibility);
		}
	}

	/**
	 * Replaces the whole main screen container with a simpler holder that shows only the balance
	 * and a button to open promo codes.
	 */
	private void showNoOptionsLayout(AccountBalance accountBalance) {
		CustomTextView noOptionsText = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
		CustomTextView balanceText = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
		LinearLayout buyButton = noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);
		// This one is looked up on the activity, not inside noOptionsHolder, and is shown only
		// when the kiosk coming-soon feature is on.
		CustomTextView comingSoon = findViewById(R.id.tvRideCreditComingSoon);

		comingSoon.setVisibility(KioskModeManager.FEATURES.isComingSoonEnabled() ? View.VISIBLE : View.GONE);
		noOptionsText.setText(ProfileUtils.shouldShowPersonalBalance() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
		// A null or empty balance string falls back to the "empty balance" placeholder inside the
		// same format string; a non-empty one is trimmed first.
		if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
			balanceText.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
		} else {
			balanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
		}

		buyButton.setOnClickListener(this::openPromoCodes);

		screenContainer.setVisibility(View.GONE);
		noOptionsHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the launch intent and always puts the payment-methods extra; a null list becomes an
	 * empty one, so the receiving side never gets a missing extra.
	 */
	public static Intent createIntent(Context context, Bundle extras, List<PaymentMethodAndTokenContainer> allPaymentMethods) {
		Intent intent = new Intent(context, RideCreditActivity.class);
		if (extras != null) {
			intent.putExtras(extras);
		}
		List<PaymentMethodAndTokenContainer> paymentMethods = allPaymentMethods;
		if (allPaymentMethods == null) {
			paymentMethods = new ArrayList<>();
		}

		intent.putExtra("via.rider.activities.MapActivity.EXTRA_PAYMENT_METHODS_FOR_BRAINTREE", new PaymentMethodsContainer(paymentMethods));

		return intent;
	}

	@Override
	protected AccessFromScreenEnum getAccessScreen() {
		return AccessFromScreenEnum.RideCredit;
	}

	@Nullable
	@Override
	public BraintreePaymentProvider.DataSchemeSuffix getDataSchemeSuffix() {
		return BraintreePaymentProvider.DataSchemeSuffix.RIDE_CREDIT;
	}

	@Override
	protected void onPaymentVisibilityChanged(boolean visible) {
		// The divider above the payment section follows that section's visibility.
		topDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPersonaTypeChanged(PersonaType type) {
		// onCreate calls this before any account response, when the adapter does not exist yet.
		if (optionsAdapter != null) {
			optionsAdapter.setPurchaseEnabled(type.equals(PersonaType.PERSONAL));
		}
		isPurchaseEnabled = type.equals(PersonaType.PERSONAL);
		boolean isAutoRefillEnabled = isPurchaseEnabled && getFeatureToggleRepository().isAutoRefillWithDefaultPMEnabled();
		int greyColor = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
		// The colour used for the enabled state; greyColor is the disabled state.
		int art = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);

		remainingCreditText.setTextColor(isPurchaseEnabled ? art : greyColor);
		creditBalanceText.setTextColor(isPurchaseEnabled ? art : greyColor);
		autoRefillHeaderText.setTextColor(isAutoRefillEnabled ? art : greyColor);
		autoRefillHelpText.setTextColor(isAutoRefillEnabled ? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : greyColor);
		autoRefillCheckbox.setImageResource(isAutoRefillEnabled ? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled);
		autoRefillCheckbox.setEnabled(isAutoRefillEnabled);
		profilesInfoText.setTextColor(isPurchaseEnabled ? art : greyColor);

		updateVoucherWarning();
	}

	private void updateVoucherWarning() {
		// resolveOrNull turns any failure in the lookup chain, such as a missing current persona,
		// into null, which selects the else branch.
		PaymentMethodDetails paymentDetails = ObjectUtils.resolveOrNull(() -> ProfileUtils.getPaymentMethodById(ProfileUtils.getCurrentPersona().getDefaultCardId()));
		// The voucher warning shows only when the default payment method of a PERSONAL persona is
		// a voucher. It names the screen title and the voucher's display name.
		if (paymentDetails != null && PaymentMethodType.VOUCHER.equals(paymentDetails.getPaymentMethod()) &&
				PersonaType.PERSONAL.equals(ProfileUtils.getCurrentPersona().getPersonaType())) {
			profilesInfoText.setText(getString(R.string.voucher_warning, getString(R.string.ride_credit_title), ProfileUtils.getPaymentMethodDisplayName(paymentDetails)));
			profilesInfoText.setVisibility(View.VISIBLE);
		} else {
			// Otherwise the generic profile info text appears only when the rider has more than
			// one persona.
			profilesInfoText.setVisibility(ProfileUtils.getPersonasCount() > 1 ? View.VISIBLE : View.GONE);
			profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
		}
	}

	/**
	 * Handle the purchase option click
	 */
	@Override
	public void onOptionClicked(final CreditPurchaseOption credit, final int position) {

		logger.debug("onOptionClicked. setIsABuyRidesButtonAlreadyClicked" + isBuyButtonClicked + " mIsPurchaseEnabled = " + isPurchaseEnabled);
		// Both the double-tap guard and the persona check must pass; a tap on a business persona
		// or during a pending purchase does nothing.
		if ((!isBuyButtonClicked) && isPurchaseEnabled) {

			// set to true to avoid double buy clicks
			setBuyButtonClicked(true);

			// Show UX for confirmation of this particular purchase
			DialogUtils.showConfirmationDialog(RideCreditActivity.this, credit.getOptionConfirmation(), getString(R.string.confirm), (dialog, which) -> purchaseConfirmed(credit, position, dialog, which), getString(R.string.cancel), (dialog, which) -> purchaseCancelled(credit, position, dialog, which), false);
		}
	}

	@Override
	public void onConnected2(Bundle connectionHint) {

		super.onConnected2(connectionHint);

		logger.debug("onConnected()");

		if (shouldFetchAccount) {
			// The city is resolved before the account request because fetchAccount sends
			// getCityId2().
			requestCityAsync(this::onApiClientConnected, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
		}
	}

	private void onApiClientConnected(final boolean isCityResolved) {
		fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
	}

	/**
	 * Shows the progress layout; both AccountResponseListener and AccountErrorListener hide it
	 * again.
	 */
	private void fetchAccount(RequestFailureInvestigation failureInvestigation) {
		progressLayout.setVisibility(View.VISIBLE);
		GetAccountRequest accountRequest = new GetAccountRequest(
				getCredentialsOrExit(),
				getCityId2(),
				getClientInfo(),
				false,
				new AccountResponseListener(),
				new AccountErrorListener()
		);

		accountRequest.setFailureInvestigation(failureInvestigation).send();
	}

	@Override
	public void onConnectionFailed2(ConnectionResult connectionResult) {
		super.onConnectionFailed2(connectionResult);

		logger.debug("onConnectionFailed()");
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				logger.error("connection failed: " + e);
			}
		} else {
			logger.debug("onConnectionFailed() with error: " + connectionResult.getErrorCode());
		}

		requestCityAsync(this::onApiClientConnectionFailed, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
	}

	private void onApiClientConnectionFailed(final boolean isCityResolved) {
		fetchAccount(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 22) {
			shouldFetchAccount = true;
			fetchAccount(new RequestFailureInvestigation(RideCreditActivity.class, "onActivityResult"));
		}
	}

	private void setBuyButtonClicked(boolean isABuyRideOptionButtonClicked) {
		this.isBuyButtonClicked = isABuyRideOptionButtonClicked;
		logger.debug("setIsABuyRidesButtonAlreadyClicked = " + isABuyRideOptionButtonClicked);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.billing_auto_refill) {
			// The checkbox is ignored for non-personal personas, which keeps it from changing even
			// if a tap gets through.
			if (!isPurchaseEnabled) {
				return;
			}
			// Keeps the state from before the tap; wasChecked true means the rider is turning auto
			// refill off.
			boolean wasChecked = autoRefillCheckbox.isChecked();
			autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
			// While a request is running the toggle is undone at once, so a tap during loading
			// leaves the checkbox as it was.
			if (progressLayout.getVisibility() == View.VISIBLE) {//do not change it
				autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
			} else {
				// The confirmation dialog appears only when turning auto refill on with a low
				// balance and a non-empty confirmation text. For example, a balance of 500, with
				// text present and the checkbox off before the tap, shows the dialog. A balance of
				// 1500 sends the request directly.
				if (!hasLowBalance || TextUtils.isEmpty(autoRefillConfirmationText) || wasChecked) {
					requestAutoRefillChange();
				} else {
					DialogUtils.showConfirmationDialog(RideCreditActivity.this,
							autoRefillConfirmationText,
							getString(R.string.confirm),
							(dialog, which) -> confirmAutoRefill(dialog, which),
							getString(R.string.cancel),
							(dialog, which) -> revertAutoRefillCheck(dialog, which),
							false);
				}
			}
		} else if (id == R.id.ivGoToReferFriends) {
			openSpreadTheLove();
		}
	}

	/**
	 * Cancelling the confirmation dialog flips the checkbox back to its state before the tap.
	 */
	private void revertAutoRefillCheck(DialogInterface dialog, int which) {
		autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());

	}

	private void confirmAutoRefill(DialogInterface dialog, int which) {
		requestAutoRefillChange();
	}

	/**
	 * The TalkBack description names the action the next tap performs: unselect when checked,
	 * select when not.
	 */
	private void updateAutoRefillDescription(boolean isChecked) {
		if(isChecked) {
			autoRefillCheckbox.setContentDescription(getString(R.string.talkback_unselect_auto_refill));
		} else {
			autoRefillCheckbox.setContentDescription(getString(R.string.talkback_select_auto_refill));
		}
	}

	/**
	 * Reads the checkbox, already toggled by onClick, as the value to send to the server.
	 */
	private void requestAutoRefillChange() {
		boolean isChecked = autoRefillCheckbox.isChecked();

		// Offline, the toggle is reverted and nothing is sent or logged.
		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showNoConnectionDialog(this, null);
			autoRefillCheckbox.setChecked(!isChecked);
			return;
		}

		AnalyticsEventUtils.trackEvent(TrackType.TAP, "AUTO_REFILL_CREDIT");
		progressLayout.setVisibility(View.VISIBLE);

		AnalyticsLogger.logCustomProperty(isChecked ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill",
				MParticle.EventType.Other,
				new HashMap<String, String>() {{
					// ride_id is the literal "null" unless the screen was started during a ride
					// and the ride repository holds an id.
					this.put("ride_id", isStartedInRide() && rideRepository.getRideId().isPresent() ? String.valueOf(rideRepository.getRideId().orElse(null)) : "null");
				}});

		// The auto refill call decouples purchase request to set credit card for auto refill and then sends set auto refill request
		if (isChecked) {
			// Enabled - start from gathering nonce
			addDisposable(requestPaymentNonce(null, PaymentAction.FIRST_RECURRING_PURCHASE_CREDIT, null)
					.subscribe(this::onNonceGenerated, this::onNonceError));
		} else {
			// Disabled - no nonce, setAutoRefill = false
			sendSetAutoRefill(false, Optional.empty());
		}
	}

	/**
	 * Builds the nonce request for a credit option from its price in cents and its currency; the
	 * option id is passed as a string along with the PURCHASE_CREDIT action.
	 */
	private Single<Optional<PaymentNonceDetails>> createPaymentRequest(CreditPurchaseOption option) {
		PaymentRequest paymentRequest = new PaymentRequest(option.getAmountToPayInCents(), option.getCurrency(), false, true);
		return requestPaymentNonce(paymentRequest, PaymentAction.PURCHASE_CREDIT, String.valueOf(option.getId()));
	}

	private void onNonceGenerated(Optional<PaymentNonceDetails> nonce) throws Exception {
		sendSetAutoRefill(true, nonce);
	}

	/**
	 * Sorts nonce failures three ways: an APIError goes through the full error handler, a
	 * NonceCreationException carrying a cancel request code only resets the checkbox and progress,
	 * and anything else also shows an error dialog.
	 */
	private void onNonceError(Throwable throwable) throws Exception {
		logger.error("Unable to generate nonce");
		if (throwable instanceof APIError) {
			new RideCreditErrorHandler(true).onErrorResponse((APIError) throwable);
		} else if (throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getCancelRequestCode() != null) {
			new RideCreditErrorHandler(true).revertAutoRefill();  // User canceled - revert the auto refill switch.
		} else {
			new RideCreditErrorHandler(true).onError(throwable);
		}
	}

	/**
	 * An empty nonce is sent as null, which is the disable path; enabling passes the nonce
	 * produced for FIRST_RECURRING_PURCHASE_CREDIT.
	 */
	private void sendSetAutoRefill(boolean isChecked, Optional<PaymentNonceDetails> nonce) {
		SetAutoRefillRequest setAutoRefillRequest = new SetAutoRefillRequest(
				getCredentialsOrExit(),
				getCityId2(),
				isChecked,
				getClientInfo(),
				nonce.orElse(null),
				new AutoRefillResponseListener(this),
				new RideCreditErrorHandler(true)
		);

		setAutoRefillRequest.send();
	}

	/**
	 * Shows the balance and also sets RESULT_OK with the balance string, so whatever started this
	 * screen receives the latest value when it finishes.
	 */
	private void updateBalance(AccountBalance accountBalance) {

		if (!TextUtils.isEmpty(accountBalance.getBalanceAsString())) {
			creditBalanceText.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
		} else {
			creditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
		}

		Intent returnIntent = new Intent();
		returnIntent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE", accountBalance.getBalanceAsString());
		setResult(RESULT_OK, returnIntent);

		// A numeric balance below 1000.0 counts as low; for example 999.5 gives true and 1000
		// gives false. It then decides whether enabling auto refill needs confirmation.
		hasLowBalance = accountBalance.getBalanceRideCredit().doubleValue() < 1000.0;
	}

	private List<PaymentMethodAndTokenContainer> getPaymentMethods() {
		return paymentMethodsContainer.getPaymentMethodsList();
	}

	/**
	 * Opens the pass screen with the current payment methods, or null if they cannot be read, and
	 * closes this screen.
	 */
	private void openViaPass(View view) {
		startActivityWithDefaultAnimation(ViaPassActivity.createIntent(this, ObjectUtils.resolveOrNull(this::getPaymentMethods)));
		finishWithoutTransition();
	}

	private void openPromoCodes(View view) {
		Intent promoCodePage = new Intent(this, PromoCodesActivity.class);
		startActivityWithDefaultAnimation(promoCodePage);
	}

	private void trackOpenEvent() {
		boolean isAnnouncementClicked = getIntent().hasExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT") && getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT", false);
		// resolveOrElse yields false if any step of the lookup throws, such as no default payment
		// method.
		boolean isNRCCUser = ObjectUtils.resolveOrElse(() -> ProfileUtils.getDefaultPaymentMethodDetails().getPaymentMethod().equals(PaymentMethodType.NRCC), false);

		// Only an announcement-opened visit by an NRCC user is tagged with the book-with-debit
		// source; every other open is tagged "side_menu".
		String openSource = isAnnouncementClicked && isNRCCUser
				? BookRideDialogSource.BookWithDebit.INSTANCE.getAnalyticsName()
				: "side_menu";

		EventTracker.getInstance(this).trackAnalyticsLog(
				new CreditsListImpressionAnalyticsLog(
						openSource));
	}

	/**
	 * Logs the confirm or cancel choice for an option, with its list position and its id narrowed
	 * to an int.
	 */
	private void trackPurchaseOption(CreditPurchaseOption creditPurchaseOption, int position, PurchaseConfirmationResult result) {
		EventTracker.getInstance(this).trackAnalyticsLog(
				new CreditsItemPurchaseConfirmationAnalyticsLog("credits_list",
						position,
						creditPurchaseOption.getId().intValue(),
						result));
	}

	/**
	 * The confirmation is tracked before the connectivity check, so an offline confirm is still
	 * logged; offline, the guard is cleared so the rider can try again.
	 */
	private void purchaseConfirmed(CreditPurchaseOption creditPurchaseOption, int position, DialogInterface dialog, int which) {

		//Tracking purchase confirm dialog response
		trackPurchaseOption(creditPurchaseOption, position, PurchaseConfirmationResult.Confirm.INSTANCE);
		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showNoConnectionDialog(this, null);
			setBuyButtonClicked(false);
			return;
		}

		// Show the progress layout when requesting the purchase
		progressLayout.setVisibility(View.VISIBLE);


		startPurchase(creditPurchaseOption);
	}

	/**
	 * The nonce subscription is added through addDisposable; success goes to
	 * onBraintreeNonceSuccess and any error to onNonceFailure.
	 */
	public void startPurchase(CreditPurchaseOption creditPurchaseOption) {
		addDisposable(createPaymentRequest(creditPurchaseOption)
				.subscribe(paymentNonceDetails -> onBraintreeNonceSuccess(creditPurchaseOption, paymentNonceDetails),
						this::onNonceFailure));
	}

	/**
	 * nonceDetails may be null when the nonce step produced an empty Optional; the request is
	 * still sent with it.
	 */
	private void sendBuyRidesRequest(@NonNull CreditPurchaseOption creditPurchaseOption, @Nullable PaymentNonceDetails nonceDetails) {
		// Show the progress layout when requesting the purchase
		progressLayout.setVisibility(View.VISIBLE);

		MakePurchaseRequest makePurchaseRequest = new MakePurchaseRequest(
				getCredentialsOrExit(),
				getCityId2(),
				creditPurchaseOption.getId(),
				null,
				getClientInfo(),
				nonceDetails,
				new PurchaseResponseListener(creditPurchaseOption),
				new PurchaseErrorListener(creditPurchaseOption)
		);

		makePurchaseRequest.send();
	}

	/**
	 * A NonceCreationException with a cancel request code is treated as a user cancel and shows no
	 * dialog. A TechnicalIssueException shows the server error, and other failures show the
	 * generic payment error. Every path hides the progress layout and clears the buy guard.
	 */
	private void onNonceFailure(Throwable throwable) throws Exception {
		logger.error("Unable to generate nonce");
		if (throwable != null && !(throwable instanceof NonceCreationException && ((NonceCreationException) throwable).getCancelRequestCode() != null)) {
			if (throwable instanceof TechnicalIssueException) {
				DialogUtils.showError(this, getString(R.string.error_server));
			} else {
				DialogUtils.showError(this, getString(R.string.gpay_regular_error));
			}
		}
		progressLayout.setVisibility(View.GONE);
		setBuyButtonClicked(false);
	}

	/**
	 * Cancelling only logs the choice and clears the guard; no request has been made yet.
	 */
	private void purchaseCancelled(CreditPurchaseOption creditPurchaseOption, int position, DialogInterface dialog, int which) {
		//Tracking purchase confirm dialog response
		trackPurchaseOption(creditPurchaseOption, position, PurchaseConfirmationResult.Cancel.INSTANCE);
		setBuyButtonClicked(false);
	}

	private void onBraintreeNonceSuccess(CreditPurchaseOption creditPurchaseOption, Optional<PaymentNonceDetails> nonce) throws Exception {
		// Show the progress layout when requesting the purchase
		progressLayout.setVisibility(View.VISIBLE);

		sendBuyRidesRequest(creditPurchaseOption, nonce.orElse(null));
	}

	@Override
	protected void onStop() {
		super.onStop();

		setBuyButtonClicked(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The toolbar's refer-friends icon is optional; its icon and visibility come from the
		// kiosk settings, and it routes taps to onClick.
		if (toolbar != null) {
			referFriendsIcon = toolbar.findViewById(R.id.ivGoToReferFriends);
			if (referFriendsIcon != null) {
				referFriendsIcon.setImageResource(KioskModeManager.ICONS.getReferFriendsIcon());
				referFriendsIcon.setVisibility(KioskModeManager.FEATURES.isReferFriendsEnabled(getRiderConfigurationRepository()) ? View.VISIBLE : View.GONE);
				referFriendsIcon.setOnClickListener(this);
			}
		}

		rideCounterRepository = new RideCounterRepository(this);
		noOptionsHolder = findViewById(R.id.rlRideCreditNoOptionsHolder);

		topDivider = findViewById(R.id.topDivider);
		progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
		screenContainer = (RelativeLayout) findViewById(R.id.ride_credit_screen_container);
		purchaseOptionsList = (RecyclerView) findViewById(R.id.purchase_options_list);
		// Sets up the credit option list; its adapter is attached only when the account response
		// arrives.
		purchaseOptionsList.setHasFixedSize(true);
		purchaseOptionsList.setLayoutManager(new LinearLayoutManager(this));
		autoRefillLayout = findViewById(R.id.llAutorefill);
		autoRefillCheckbox = (CheckableImageView) findViewById(R.id.billing_auto_refill);
		autoRefillCheckbox.setOnClickListener(this);
		// Every checked-state change, including the ones made in code, updates the TalkBack
		// description.
		autoRefillCheckbox.setOnCheckListener(this::updateAutoRefillDescription);

		autoRefillHelpText = (CustomTextView) findViewById(R.id.auto_refill_help_1);
		autoRefillHeaderText = (CustomTextView) findViewById(R.id.auto_refill_header);

		multiCurrencyInfo = findViewById(R.id.ivMulticurrencyInfo);

		remainingCreditText = (CustomTextView) findViewById(R.id.tvRemainingCreditText);
		creditBalanceText = (CustomTextView) findViewById(R.id.ride_credit_balance);
		profilesInfoText = findViewById(R.id.tvProfilesInfo);

		// Shows the placeholder balance until the account response replaces it.
		creditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
		updateBalanceLabel();

		//If there is no ACTIVE internet connection
		if (!ConnectivityUtils.isConnected(this)) {
			DialogUtils.showNoConnectionDialog(this, this::finishOnDialog);
		} else {
			String viaPassName = ViaRiderApplication.getInstance().getResponseManager2().getViaPassName();
			viaPassLinkerBar = (CustomLinkerBar) findViewById(R.id.open_via_pass);
			viaPassLinkerBar.setAnswerHint(getString(R.string.ride_credit_suggestion_hint_link_bar, viaPassName));
			viaPassLinkerBar.setOnClickListener(this::openViaPass);
			if (!KioskModeManager.FEATURES.isViaPassEnabled()) {
				setViaPassVisibility(View.GONE);
			} else {
				// show it till we determine whether user has a ViaPass
				setViaPassVisibility(View.VISIBLE);
			}
			// Kept visible until the account request started after the API client connects has
			// answered.
			progressLayout.setVisibility(View.VISIBLE);

			PersonaInfo persona = ProfileUtils.getCurrentPersona();
			// Applies the persona colours and enabled states before any data arrives; skipped when
			// there is no current persona.
			if (persona != null) {
				onPersonaTypeChanged(persona.getPersonaType());
			}
		}

	}

	/**
	 * Dialog callback for the offline start; closes the activity.
	 */
	private void finishOnDialog(DialogInterface dialogInterface, int which) {
		finish();
	}

	@Override
	protected int getHomeIndicatorIcon() {
		return R.drawable.ic_back_arrow;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.ride_credit_activity;
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected String getTitleKey() {
		// A repository key used by the base class to look up the toolbar title, not the title text
		// itself.
		return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
	}

	@Override
	protected boolean shouldShowCreditCard() {
		return false;
	}

	@Override
	protected boolean canUpdatePayment() {
		return true;
	}


	/**
	 * Handles the account response: it stores it, shows either the no-options layout or the full
	 * screen, and always hides the progress layout at the end.
	 */
	private class AccountResponseListener implements ResponseListener<GetAccountResponse> {


		@Override
		public void onResponse(GetAccountResponse getAccountResponse) {

			// Stops later onConnected2 calls from refetching.
			shouldFetchAccount = false;

			// Stores the response in the shared response manager and posts it on the app event bus
			// so other listeners get the same data.
			ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse(getAccountResponse);
			ViaRiderApplication.getInstance().getEventBus().postData(getAccountResponse);

			AccountBalance accountBalance = getAccountResponse.getRiderAccount().getAccountBalance();
			updatePaymentSection();
			boolean isPurchaseAvailable = getAccountResponse.getCreditPurchaseOptions() != null && !getAccountResponse.getCreditPurchaseOptions().isEmpty();
			// The no-options layout is used only when the kiosk feature allows it and the list is
			// null or empty; otherwise the full screen is shown, even if it has no options.
			if (KioskModeManager.FEATURES.isNoOptionsLayoutEnabled() && !isPurchaseAvailable) {
				showNoOptionsLayout(accountBalance);
			} else {
				// display the balance in the payment section
				updateBalance(accountBalance);

				// The pass bar stays if there are subscription options or an active subscription,
				// and the pass feature is enabled.
				boolean isSubscriptionAvailable = (getAccountResponse.getSubscriptionPurchaseOptions() != null && !getAccountResponse.getSubscriptionPurchaseOptions().isEmpty()) || getAccountResponse.getRiderAccount().getActiveSubscription() != null;
				if (isSubscriptionAvailable && KioskModeManager.FEATURES.isViaPassEnabled()) {
					setViaPassVisibility(View.VISIBLE);
				} else {
					setViaPassVisibility(View.GONE);
				}

				//Update Buy rides Info Labels
				BuyRidesInfo buyRidesInfo = getAccountResponse.getBuyRidesInfo();
				if (buyRidesInfo != null) {
					updateBalanceLabel();
					autoRefillConfirmationText = buyRidesInfo.getAutorefillConfirmationText();
					// Mirrors the server's auto-refill flag; this also fires the check listener,
					// so the TalkBack text matches.
					autoRefillCheckbox.setChecked(accountBalance.getDoAutoRefill());

					autoRefillHelpText.setText(buyRidesInfo.getAutorefillSubHeader());

					TextPaint paint = new TextPaint();

					paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));
					Typeface plain = TypefaceUtils.getTypeface(RideCreditActivity.this,
							getResources()
									.getString(R.string
											.typeface_thin));


					paint.setTypeface(plain);

					if (getAccountResponse.getCreditPurchaseOptions() != null) {

						PersonaInfo persona = ProfileUtils.getCurrentPersona();
						if (persona != null) {
							// Recomputed before the adapter is built so the new adapter starts
							// with the current purchase-enabled state.
							isPurchaseEnabled = persona.getPersonaType().equals(PersonaType.PERSONAL);
							onPersonaTypeChanged(persona.getPersonaType());
						}
						//Purchase option to populate the list
						optionsAdapter = new CreditOptionsAdapter(RideCreditActivity.this, getAccountResponse.getCreditPurchaseOptions(), RideCreditActivity.this, 0, isPurchaseEnabled);
						purchaseOptionsList.setAdapter(optionsAdapter);
						optionsAdapter.notifyDataSetChanged();
						trackOpenEvent();
					}

					// An activated account with an active subscription hides the pass bar,
					// overriding the choice made above.
					if (getAccountResponse.getRiderAccount().getActivated() && getAccountResponse.getRiderAccount().getActiveSubscription() != null) {
						// hide if we know the user has ViaPass
						setViaPassVisibility(View.GONE);
					}

					autoRefillHeaderText.setText(getAccountResponse.getBuyRidesInfo().getAutorefillHeader());

					String currencyText = getAccountResponse.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();
					if (currencyText != null) {
						multiCurrencyInfo.setOnClickListener(v -> showMultiCurrencyInfo(currencyText, v));
						multiCurrencyInfo.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the icon's space, so the layout does
						// not shift.
						multiCurrencyInfo.setVisibility(View.INVISIBLE);
					}
					screenContainer.setVisibility(View.VISIBLE);
					updatePaymentSection();
					// Enlarges the checkbox tap area by extra_click_padding on all four sides.
					// Posting the action on its parent delays it until after layout, when the
					// view's bounds are known.
					int extraPadding = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);
					//add extra padding for autorefill checkbox
					Runnable touchArea = ActivityUtil.getTouchDelegateAction(
							autoRefillCheckbox, true,
							extraPadding, extraPadding, extraPadding, extraPadding);
					if (touchArea != null) {
						autoRefillLayout.post(touchArea);
					}

					updateVoucherWarning();
				} else {
					//Buy rides Info object is null. This is not valid scenario.
					//We need to show user an error and close this activity in  press.
					DialogUtils.showMessageDialog(RideCreditActivity.this, RideCreditActivity.this.getString(R.string.error_server), (dialog, which) -> finishOnDialogOk(dialog, which));
				}
			}

			// Runs on both the no-options and full-screen paths, and also after the error dialog
			// is shown.
			progressLayout.setVisibility(View.GONE);

		}

		private void finishOnDialogOk(DialogInterface dialog, int which) {
			RideCreditActivity.this.finish();
		}

		private void showMultiCurrencyInfo(String currencyText, View v) {
			DialogUtils.showInfoDialog(RideCreditActivity.this, null, currencyText, RideCreditActivity.this.getString(R.string.got_it));
		}
	}

	/**
	 * Rethrows the error so the catch clauses sort it by type: a TException shows a dialog that
	 * closes the screen, and any other APIError shows a dialog that leaves it open.
	 */
	private class AccountErrorListener implements ErrorListener {
		@Override
		public void onErrorResponse(APIError apiError) {
			progressLayout.setVisibility(View.GONE);
			updateBalanceLabel();
			try {
				throw apiError;
			} catch (TException e) {
				showErrorDialog(apiError, (dialog, which) -> finishOnDialog2(dialog, which));
			} catch (APIError error) {
				showErrorDialog(apiError, null);
			}
		}

		private void finishOnDialog2(DialogInterface dialog, int which) {
			RideCreditActivity.this.finish();
		}
	}

	/**
	 * Holds the bought option so the result can be logged for analytics with its price and credit
	 * value.
	 */
	private class PurchaseResponseListener implements ResponseListener<MakePurchaseResponse> {

		private CreditPurchaseOption purchaseOption;

		private PurchaseResponseListener(CreditPurchaseOption creditPurchaseOption) {
			this.purchaseOption = creditPurchaseOption;
		}

		@Override
		public void onResponse(final MakePurchaseResponse makePurchaseResponse) {

			// After a purchase succeeds, the account is fetched again so the balance shown comes
			// from a fresh read.
			refreshAccount(accountResponse -> handlePurchaseResult(makePurchaseResponse, accountResponse),
					this::onPurchaseError,
					new RequestFailureInvestigation(PurchaseResponseListener.class, "onActivityResult"));
		}

		/**
		 * Uses the refreshed account when the refresh returned one, and otherwise falls back to
		 * the account in the purchase response.
		 */
		private void handlePurchaseResult(MakePurchaseResponse successResponse, GetAccountResponse accountResponse) {
			RiderAccount account;

			if (accountResponse != null) {
				account = accountResponse.getRiderAccount();
			} else {
				account = successResponse.getAccount();
			}

			ViaRiderApplication.getInstance().getResponseManager2().setRiderAccount(account);
			updatePaymentSection();

			if (purchaseOption != null) {
				HashMap<String, String> attrs = new HashMap<>();
				// Both amounts are logged in cents as decimal strings, such as "500".
				attrs.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()));
				attrs.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()));
				attrs.put("status", "Success");
				if (isStartedInRide()) {
					attrs.put("during_ride", "Yes");
				} else {
					attrs.put("during_ride", "No");
				}
				AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, attrs);
			}

			setBuyButtonClicked(false);

			// Hide progress view
			progressLayout.setVisibility(View.GONE);

			//display the success message
			DialogUtils.showMessageDialog(RideCreditActivity.this, successResponse.getMessage(), (dialog, which) -> updateBalanceAfterDialog(account, dialog, which));

			// The stored balance and the "balance goes to zero" flag are updated right away,
			// before the dialog is dismissed.
			rideCounterRepository.setLastBalanceValue(account.getAccountBalance().getBalanceRideCredit());
			rideCounterRepository.setBalanceGoesToZeroShown(false);
		}
		private void onPurchaseError(APIError apiError) {
		}

		private void updateBalanceAfterDialog(RiderAccount finalAccount, DialogInterface dialog, int which) {
			updateBalance(finalAccount.getAccountBalance());
		}
	}

	/**
	 * Logs the failed purchase, clears the guard and progress, then decides how to show the error.
	 */
	private class PurchaseErrorListener implements ErrorListener {

		private CreditPurchaseOption purchaseOption;


		private PurchaseErrorListener(CreditPurchaseOption creditPurchaseOption) {
			this.purchaseOption = creditPurchaseOption;
		}

		@Override
		public void onErrorResponse(final APIError apiError) {
			// Uses the same analytics event as a success, with status "Failure".
			if (purchaseOption != null) {
				HashMap<String, String> attrs = new HashMap<>();
				attrs.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()));
				attrs.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()));
				attrs.put("status", "Failure");
				if (isStartedInRide()) {
					attrs.put("during_ride", "Yes");
				} else {
					attrs.put("during_ride", "No");
				}
				AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, attrs);
			}
			setBuyButtonClicked(false);
			//Hide progress bar
			progressLayout.setVisibility(View.GONE);

			// handleError is called first; the catch clauses then deal with what it throws. Card
			// and payment errors show their announcement when they carry one, and otherwise an
			// error dialog. Other APIErrors go to AnnouncementUtils, with a dialog only if it does
			// not handle them. Any other throwable is shown as a generic error.
			try {
				handleError(apiError, AccessFromScreenEnum.RideCredit);
			} catch (CreditCardInvalid | PaymentError e) {
				if (e.getAnnouncement() != null) {
					showAnnouncement(e.getAnnouncement());
				} else {
					showErrorDialog(apiError, null);
				}
			} catch (APIError apiError1) {
				if (!AnnouncementUtils.handleAnnouncementError(RideCreditActivity.this, apiError1)) {
					showErrorDialog(apiError, null);
				}
			} catch (Throwable throwable) {
				showErrorDialog(throwable, null);
			}

		}
	}

	/**
	 * Keeps the activity for showing the result dialog; like the purchase flow, it refreshes the
	 * account before applying the result.
	 */
	private class AutoRefillResponseListener implements ResponseListener<SetAutoRefillResponse> {

		private Activity activity;

		private AutoRefillResponseListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(final SetAutoRefillResponse successResponse) {
			refreshAccount(accountResponse -> handleAutoRefillResult(successResponse, accountResponse),
					this::onAutoRefillError,
					new RequestFailureInvestigation(AutoRefillResponseListener.class, "onActivityResult"));
		}

		private void handleAutoRefillResult(SetAutoRefillResponse successResponse, GetAccountResponse accountResponse) {
			applyAutoRefillResponse(accountResponse, successResponse);
		}

		/**
		 * Prefers the refreshed account and falls back to the one in the auto-refill response. A
		 * null account is not written to the response manager.
		 */
		private void applyAutoRefillResponse(GetAccountResponse accountResponse, SetAutoRefillResponse successResponse) {
			RiderAccount account;
			if (accountResponse != null) {
				account = accountResponse.getRiderAccount();
			} else {
				account = successResponse.getRiderAccount();
			}

			if (account != null) {
				ViaRiderApplication.getInstance().getResponseManager2().setRiderAccount(account);
			}

			//Hide progress bar
			progressLayout.setVisibility(View.GONE);
			updatePaymentSection();

			// With a server message, the balance updates after the dialog is dismissed; without
			// one it updates at once.
			if (successResponse.getMessage() != null) {
				DialogUtils.showMessageDialog(activity, successResponse.getMessage(), (dialog, which) -> updateBalanceAfterDialog(account, dialog, which));
			} else {
				updateBalance(ObjectUtils.resolveOrNull(account::getAccountBalance));
			}
		}

		private void updateBalanceAfterDialog(RiderAccount account, DialogInterface dialog, int which2) {
			updateBalance(ObjectUtils.resolveOrNull(account::getAccountBalance));
		}

		private void onAutoRefillError(APIError apiError) {

		}
	}


	/**
	 * Every instance here is built with revertOnError true, so revertAutoRefill always leaves the
	 * checkbox unchecked and hides the progress layout.
	 */
	private class RideCreditErrorHandler implements ErrorListener {

		private final boolean revertOnError;

		private RideCreditErrorHandler(boolean revertOnError) {
			this.revertOnError = revertOnError;
		}

		/**
		 * Used for nonce failures that are not APIErrors: resets the checkbox and progress, then
		 * shows the error.
		 */
		void onError(final Throwable throwable) {
			revertAutoRefill();
			showErrorDialog(throwable, null);
		}

		private void revertAutoRefill() {
			autoRefillCheckbox.setChecked(!revertOnError);
			progressLayout.setVisibility(View.GONE);
		}

		@Override
		public void onErrorResponse(APIError apiError) {
			revertAutoRefill();

			try {
				throw apiError;
			} catch (CreditCardInvalid | PaymentError e) {
				if (e.getAnnouncement() != null) {
					showAnnouncement(e.getAnnouncement());
				} else {
					showErrorDialog(apiError, null);
				}
			} catch (APIError error) {
				showErrorDialog(apiError, null);
			}
		}
	}
}
