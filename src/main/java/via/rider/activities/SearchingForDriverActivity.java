/*
 * Runs the waiting screen shown after a ride request. It polls the server with a heartbeat every
 * three seconds and turns each heartbeat's ride status into an activity result, then closes with a
 * fade. onCreate picks one of three layouts from intent extras. onStart begins polling only when
 * canStartSendingHeartbeat is set, and onStop halts it. EventBus subscribers on the main thread
 * can enable polling, report booking or assignment outcomes, move the pickup ripple or close the
 * screen. Each cancel flow (proposal, ride or prescheduled series) goes through a confirmation
 * dialog and gets credentials from withAuthCredentials, which sends the user to authentication
 * when none are stored.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.Collections;
import java.util.List;

import maacom.saptco.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.eventbus.event.AcceptedProposalResponseReceivedEvent;
import via.rider.eventbus.event.AssignmentErrorEvent;
import via.rider.eventbus.event.ClearProposalsEvent;
import via.rider.eventbus.event.MapCameraPaddingEvent;
import via.rider.eventbus.event.MapPointEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.ProposalErrorEvent;
import via.rider.eventbus.event.SearchingForDriverShownEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.body.CancelPrescheduledRecurringSeriesRideRequestBody;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideInfoRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.StateMachineHolder;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenEvent;
import via.rider.util.AnnouncementUtils;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.DialogUtils;
import via.rider.util.DrawableAnimationUtils;
import via.rider.util.LocationProvider;
import via.rider.util.ProfileUtils;

/**
 * Handles the close button click itself; the other views get method references as listeners.
 * Result codes beyond RESULT_OK and RESULT_CANCELED are 3 (prescheduled outcome), 4 (empty
 * intent), 5 and 6 (booking errors carried in an "exception" extra).
 */
public class SearchingForDriverActivity extends BaseViaRiderActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SearchingForDriverActivity.class);
    /**
     * Both are filled in onCreate, width from the display size and height from the display
     * metrics. They set the slide distance and the measure specs in measureViewHeight.
     */
    private int screenWidth, screenHeight;

    /**
     * A new animator is built on every slide step; this holds only the latest one.
     */
    ObjectAnimator slideAnimator;
    protected RideSupplier rideSupplier;
    private ImageView searchingAnimationView;
    /**
     * Starts true and is set false only in onStop. Nothing in this class sets it back to true, so
     * once the screen stops, the slide loop in animateSlideContent does not resume for this
     * instance.
     */
    private boolean isScreenVisible = true;

    private TextView cancelRideView;
    private View progressView;
    private LinearLayout cancelContactingContainer;
    /**
     * Read from the intent (default true) and set to true by the acceptance and assignment events.
     * onStart starts polling only when it is true.
     */
    private boolean canStartSendingHeartbeat;
    /**
     * Read from the intent (default true) and set to true once the accepted-proposal event
     * arrives. It decides whether showCancelRequestDialogIfPossible offers the ride-cancel dialog.
     */
    private boolean canCancelRide;
    /**
     * A fresh Handler is created on each tick, so this holds whichever one has the next tick
     * pending. That is the one stopHeartBeat must clear.
     */
    private Handler heartBeatHandler;
    /**
     * Kept from the ACCEPTED heartbeat so onTimerFinished can deliver a driver-found result that
     * arrived while the artificial wait was still running.
     */
    private HeartBeatResponse lastHeartBeatResponse;

    private View connectingContainer;
    private View cancelPrescheduledButton;
    private LottieAnimationView loadingAnimationView;
    private RelativeLayout pickupMarkerAnimationLayout;
    private LottieAnimationView connectingLottieView;
    private View pickupMarkerTopView;
    private ImageView closeButton;
    private CustomTextView contactingDriversText;
    private CountDownTimer dotsTimer;

    /**
     * From the intent extra, -1 when the extra is absent. It is sent with every heartbeat and with
     * the proposal cancel request.
     */
    private Long proposalId;
    private boolean isActive;
    private View bottomSheetView;
    /**
     * Starts from the intent (-1 when absent). In prebooking mode each heartbeat overwrites it
     * with the current ride details' prescheduled id, which can be null.
     */
    private Long prescheduledRideId;

    /**
     * Guards startHeartBeat so repeated calls from onStart and the events never start a second
     * polling chain.
     */
    private boolean heartbeatsRunning = false;
    /**
     * Set true only in the artificial-wait layout; while true and the timer has not finished,
     * driver-found results are deferred and the no-driver close is delayed.
     */
    private boolean shouldWaitForTimer = false;
    /**
     * Selects the cancel path: true cancels the booked ride, false cancels the proposal.
     */
    private boolean artificialWait = false;
    /**
     * Set 5000 ms after onCreate in the artificial-wait layout.
     */
    private boolean isTimerFinished = false;
    /**
     * Records that an ACCEPTED status arrived during the artificial wait, so onTimerFinished
     * finishes with it.
     */
    private boolean driverFoundPending = false;
    private boolean isPrebooking = false;
    /**
     * Sends one heartbeat, then reposts itself 3000 ms later on a new Handler. The isFinishing
     * check ends the chain once finish has been called. Calling run directly makes the first
     * heartbeat go out immediately.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            logger.debug("mHeartBeat.run()");
            if (!isFinishing()) {
                sendHeartBeat();
                heartBeatHandler = new Handler();
                heartBeatHandler.postDelayed(this, 3000L);
            }
        }
    };

    /**
     * Measures the connecting container at the full screen width and adds the proposal padding
     * dimension. The total is dispatched as the map's bottom padding so the camera leaves room for
     * the sheet; a 300 px container plus 16 px padding gives 316.
     */
    private void sendMapPaddingEvent() {
        logger.debug("sendUpdateMapPaddingEvent");
        int height = measureViewHeight(connectingContainer);
        int paddingToAdd = getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        StateMachineHolder.getInstance().dispatch(SearchingForDriverScreenOpenEvent.class, new MapCameraPaddingEvent(true, height + paddingToAdd));
    }

    /**
     * Set only at the end of setupConnectingView. Only the prebooking layout therefore re-sends
     * the map padding on each heartbeat.
     */
    private boolean mapPaddingSent = false;

    /**
     * Resumes the loading animation that showCancelProposalDialog paused, then starts the series
     * cancellation; polling stays stopped because the screen finishes on either reply.
     */
    private void onCancelConfirmed(Long prescheduleId, DialogInterface dialog, int which) {
        resumeLottieAnimation();
        cancelPrescheduledRide(prescheduleId);
    }

    /**
     * Used only for the prebooking layout. It fills the title, addresses, passenger count and
     * payment view, then reports the container height to the map. The padding must be measured
     * after the texts are set because they change the height.
     */
    private void setupConnectingView() {
        connectingContainer = findViewById(R.id.llConnectingYourDriverContainer);
        cancelPrescheduledButton = findViewById(R.id.ivCancelPrescheduledRide);
        cancelPrescheduledButton.setOnClickListener(this::onCancelPrescheduledClick);
        final RepositoriesContainer repositoriesContainer = RepositoriesContainer.getInstance();
        final TextView tvTitle = findViewById(R.id.tvConnectingYourDriverTitle);
        tvTitle.setText(!repositoriesContainer.getRideProposalRepository().isASAPRide() ? getString(R.string.booking_your_trip) : getString(R.string.connecting_your_driver));
        final RideInfoRepository rideInfoRepository = repositoriesContainer.getRideInfoRepository();
        final RideInfo rideInfo = rideInfoRepository.getRideInfo();
        final View llPickupAddress = findViewById(R.id.llPickupAddress);
        final View llDropoffAddress = findViewById(R.id.llDropoffAddress);
        if (rideInfo != null) {
            // Each address tries its sources in order: the pickup or dropoff location description,
            // then the origin or destination short description, then the geocoded address, then
            // the address stored in the repository. Each step falls back to the next.
            final String pickupAddress = ObjectUtils.resolveOrElse(() -> rideInfo.getPickup().getLocation().getDescription(), ObjectUtils.resolveOrElse(() -> rideInfo.getOrigin().getShortDescription(), ObjectUtils.resolveOrElse(() -> rideInfo.getOrigin().getGeocodedAddress(), rideInfoRepository.getOriginAddress())));
            final String dropoffAddress = ObjectUtils.resolveOrElse(() -> rideInfo.getDropoff().getLocation().getDescription(), ObjectUtils.resolveOrElse(() -> rideInfo.getDestination().getShortDescription(), ObjectUtils.resolveOrElse(() -> rideInfo.getDestination().getGeocodedAddress(), rideInfoRepository.getDestinationAddress())));
            // The dropoff row is shown only under a pickup row; an empty pickup hides both,
            // whatever the dropoff text.
            if (TextUtils.isEmpty(pickupAddress)) {
                llPickupAddress.setVisibility(View.GONE);
                llDropoffAddress.setVisibility(View.GONE);
            } else {
                llPickupAddress.setVisibility(View.VISIBLE);
                final TextView pickupAddressIndicator = findViewById(R.id.tvPickupAddress);
                pickupAddressIndicator.setText(pickupAddress);
                if (TextUtils.isEmpty(dropoffAddress)) {
                    llDropoffAddress.setVisibility(View.GONE);
                } else {
                    llDropoffAddress.setVisibility(View.VISIBLE);
                    final TextView dropoffAddressIndicator = findViewById(R.id.tvDropoffAddress);
                    dropoffAddressIndicator.setText(dropoffAddress);
                }
            }
        } else {
            llPickupAddress.setVisibility(View.GONE);
            llDropoffAddress.setVisibility(View.GONE);
        }

        int startRidePassengerCount = repositoriesContainer.getConcessionPlusOneResponseManager().countCachedPassengers();
        int startRideItemCount = repositoriesContainer.getConcessionPlusOneResponseManager().countCachedItems();
        int preBookingPassengerCount = repositoriesContainer.getConcessionPlusOneResponseManager().countCachedPassengers();
        final View llPassengersAndItems = findViewById(R.id.llPassengersAndItems);
        TextView tvPassengersAndItems = findViewById(R.id.tvPassengersAndItems);
        // Items are appended only when passengers are present. For example, 2 passengers and 1
        // item give the plural passenger text, a comma with no space, then the singular item text.
        if (startRidePassengerCount > 0) {
            llPassengersAndItems.setVisibility(View.VISIBLE);
            final String passengers = formatPassengersCount(startRidePassengerCount);
            tvPassengersAndItems.setText(startRideItemCount > 0 ? String.format("%s,%s", passengers, formatItemsCount(startRideItemCount)) : passengers);
        } else {
            if (preBookingPassengerCount > 0) {
                llPassengersAndItems.setVisibility(View.VISIBLE);
                final String passengers = formatPassengersCount(preBookingPassengerCount);
                tvPassengersAndItems.setText(passengers);
            } else {
                llPassengersAndItems.setVisibility(View.GONE);
            }
        }
        ProposalProfilePaymentView propsalProfilePaymentView = findViewById(R.id.connectingYourDriverProfilePaymentView);
        ProfileUtils.setupProfilePaymentView(getApplicationContext(), propsalProfilePaymentView);

        // Sent after all rows have their final text and visibility, since measureViewHeight
        // measures the container as it now stands.
        sendMapPaddingEvent();
        mapPaddingSent = true;
    }

    private String formatItemsCount(int itemsCount) {
        return formatCountString(itemsCount, R.string.single_item, R.string.multiple_items);
    }

    /**
     * Exactly 1 picks the singular resource. Every other count, including 0, picks the plural one,
     * and the count is passed as the format argument of either.
     */
    private String formatCountString(int count, int oneResourceText, int multipleResourceTesxt) {
        if (count == 1) {
            return getString(oneResourceText, count);
        } else {
            return getString(multipleResourceTesxt, count);
        }
    }

    private String formatPassengersCount(int passengerCount) {
        return formatCountString(passengerCount, R.string.single_passenger, R.string.multiple_passengers);
    }

    /**
     * Undoes what showCancelProposalDialog did: resumes the animation, restarts polling and
     * re-enables the button that cancelPrescheduledRide disabled.
     */
    private void onCancelDeclined(DialogInterface dialog, int which) {
        logger.debug("confirm cancel proposal: declined.");
        resumeLottieAnimation();
        startHeartBeat();
        cancelPrescheduledButton.setEnabled(true);
    }

    /**
     * When not already running, run sends a heartbeat right away and schedules the next tick
     * before the flag is set. Extra calls while a chain is active do nothing.
     */
    private void startHeartBeat() {
        logger.debug("startHeartBeat() mHeartbeatsRunning=" + heartbeatsRunning);
        if (!heartbeatsRunning) {
            heartBeatRunnable.run();
            heartbeatsRunning = true;
        }
    }

    /**
     * Ticks every 700 ms for up to ten minutes, with index cycling 1, 2, 3, 0. The text must end
     * in the three dots added by setupContactingDriversText. Spans are set at length-3, so a text
     * shorter than three characters would give invalid span bounds.
     */
    private void startDotsAnimation() {
        dotsTimer =
                new CountDownTimer(600000, 700) {
                    int index = 0;

                    public void onTick(long millisUntilFinished) {
                        if (index < 3) {
                            index++;
                        } else {
                            index = 0;
                        }
                        // toString drops the spans of the previous tick, so each tick starts from
                        // plain text. At index 0 no spans are added and the dots show in the
                        // view's own color.
                        Spannable string = new SpannableString(contactingDriversText.getText().toString());
                        int length = contactingDriversText.getText().length();
                        for (int i = 0; i < index; i++) {
                            ForegroundColorSpan blinkingColor = new ForegroundColorSpan(Color.WHITE);
                            ForegroundColorSpan invisibleColor = new ForegroundColorSpan(Color.TRANSPARENT);
                            // For each step, a white span covers the first i dots and a
                            // transparent span hides the rest of the three.
                            string.setSpan(blinkingColor, length - 3, length - 3 + i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            string.setSpan(invisibleColor, length - 3 + i, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        contactingDriversText.setText(string);
                    }

                    public void onFinish() {
                    }
                };
        dotsTimer.start();
    }

    /**
     * Stops the local chain only; a request already sent still calls back. stopHeartBeatIfRunning
     * also cancels through HeartBeatManager.
     */
    private void stopHeartBeat() {
        logger.debug("stopHeartBeat");
        heartbeatsRunning = false;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    private void onCancelRideClicked(View v) {
        showCancelRequestDialogIfPossible();
    }

    /**
     * Runs the action at once with the stored credentials. When none are stored, polling stops,
     * the user is sent to authentication and the action never runs.
     */
    private void withAuthCredentials(ActionCallback<WhoAmI> action) {
        final Optional<WhoAmI> credentials = this.credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            action.call(credentials.get());
        } else {
            logger.debug("auth credentials not found");
            stopHeartBeat();
            AuthNavigationUtils.navigateToAuthentication(this);
        }
    }

    /**
     * If ACCEPTED arrived during the wait, the deferred result is delivered now. Otherwise a later
     * ACCEPTED finishes directly because isTimerFinished is true.
     */
    private void onTimerFinished() {
        isTimerFinished = true;
        if (driverFoundPending) {
            finishWithDriverFound(lastHeartBeatResponse, false);
        }
    }

    /**
     * onNoAvailableDriver has already set the RESULT_CANCELED data, so this only clears the wait
     * flag and closes.
     */
    private void onNoDriverTimerFinished() {
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");
        shouldWaitForTimer = false;
        logger.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimer);
        finishWithAnimation();
    }

    /**
     * On a successful ride cancel the screen closes with RESULT_CANCELED and no data.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {
        @Override
        public void onResponse(CancelRideResponse response) {
            logger.debug("OnCancelRideResponse RESULT_CANCELED");
            setResult(Activity.RESULT_CANCELED);
            finishWithAnimation();
        }
    }

    private void onRideCancelResponse(CancelRideProposalResponse response) {
        onRideCanceled();
    }

    private void onCancelProposalError(DialogInterface dialog, int which) {
        logger.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
        setResult(Activity.RESULT_CANCELED);
        finishWithAnimation();
    }

    /**
     * Rethrowing lets the catch clauses choose a handler by the error's runtime type. The
     * AuthError clause is tried first; any other APIError shows a dialog whose button closes the
     * screen cancelled.
     */
    private void handleCancelProposalError(APIError error) {
        try {
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handle(this, e);
        } catch (APIError e) {
            showErrorDialog(e, (dialog, which) -> onCancelProposalError(dialog, which));
        }
    }

    /**
     * Falls back to the proposal id stored in a new RideProposalRepository only when the field is
     * null. The reply is routed to onRideCancelResponse, and errors to handleCancelProposalError.
     */
    private void sendCancelProposalRequest(WhoAmI credentials) {
        if (this.proposalId == null) {
            this.proposalId = createRideProposalRepository().getRideProposalId();
        }
        CancelRideProposalRequest cancelRideProposalRequest =
                new CancelRideProposalRequest(
                        credentials,
                        this.proposalId,
                        getCityId(),
                        getClientInfo(),
                        this::onRideCancelResponse,
                        this::handleCancelProposalError);
        cancelRideProposalRequest.send();
    }

    /**
     * Same dispatch as handleCancelProposalError, but for the ride cancel request.
     */
    protected class CancelRideErrorListener implements ErrorListener {
        private void onCancelRideDialogClick(DialogInterface dialog, int which) {
            logger.debug("OnCancelRideError onClick() RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishWithAnimation();
        }

        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(SearchingForDriverActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, (dialog, which) -> onCancelRideDialogClick(dialog, which));
            }
        }
    }

    /**
     * The ride id falls back to null when the repository has none; cancelRide checks for an id
     * before this is reached.
     */
    private void sendCancelRideRequest(WhoAmI token) {
        CancelRideRequest cancelRideRequest =
                new CancelRideRequest(
                        token,
                        getCityId(),
                        rideRepository.getRideId().orElse(null),
                        getClientInfo(),
                        this.rideSupplier,
                        new SearchingForDriverActivity.CancelRideResponseListener(),
                        new SearchingForDriverActivity.CancelRideErrorListener());
        cancelRideRequest.send();
    }

    /**
     * Each heartbeat carries the current proposal id and city. Replies go to the two listener
     * classes below, which turn them into results.
     */
    private void sendHeartBeatRequest(Location location, WhoAmI token) {
        HeartBeatManager.getInstance().sendHeartBeat(this, token, true, getCityId(), location, this.proposalId, false, new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"), new HeartBeatResponseListener(), new HeartBeatErrorListener());
    }

    private void sendHeartBeatWithLocation(Location location) {
        withAuthCredentials(token -> sendHeartBeatRequest(location, token));
    }

    /**
     * The artificial-wait layout already has a booked ride, so it cancels the ride; every other
     * layout cancels the proposal.
     */
    private void onCancelRideConfirmed(DialogInterface dialog, int which) {
        if (this.artificialWait) {
            cancelRide();
        } else {
            cancelRideProposal();
        }
    }

    /**
     * Stops local polling and cancels through HeartBeatManager. Both happen only when the chain
     * was marked running.
     */
    private void stopHeartBeatIfRunning() {
        if (heartbeatsRunning) {
            stopHeartBeat();
            HeartBeatManager.getInstance().cancelHeartBeat();
        }
    }

    /**
     * Only an AuthError stops polling, drops the stored proposal and hands off to the auth
     * handler. UnsupportedAppVersion and TException are logged, other APIErrors show a toast, and
     * the chain keeps running in those cases.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                RepositoriesContainer.getInstance().getRideProposalRepository().drop();
                stopHeartBeat();
                AuthErrorHandler.handle(SearchingForDriverActivity.this, e);
            } catch (UnsupportedAppVersion error2) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + error2.getMessage());
            } catch (TException error2) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError TException: " + error2.getMessage());
            } catch (APIError error2) {
                Toast.makeText(getBaseContext(), getString(R.string.error_server_short), Toast.LENGTH_LONG).show();
                logger.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + error2.getClass() + ": " + error2.getMessage());
            }
        }
    }

    /**
     * The button is disabled to block repeat taps. It is enabled again only when the dialog is
     * declined, since both the response and the error finish the screen with code 4.
     */
    private void cancelPrescheduledRide(Long prescheduledRideId) {
        cancelPrescheduledButton.setEnabled(false);
        withAuthCredentials(whoAmI -> sendCancelPrescheduledRequest(prescheduledRideId, whoAmI));
    }

    private void sendCancelPrescheduledRequest(Long prescheduledRideId, WhoAmI whoAmI) {
        new CancelPrescheduledRecurringSeriesRideRequest(new CancelPrescheduledRecurringSeriesRideRequestBody(whoAmI, getCityId2(), getClientInfo(), prescheduledRideId),
                this::onCancelRecurringSeriesResponse, this::onCancelRecurringSeriesError).send();
    }

    private void onCancelPrescheduledClick(View view) {
        showCancelProposalDialog(prescheduledRideId);
    }

    /**
     * Polling and the animation are paused while the dialog is open so no heartbeat can close the
     * screen underneath it. Yes cancels the series; No resumes both.
     */
    private void showCancelProposalDialog(Long prescheduleId) {
        pauseLottieAnimation();
        stopHeartBeatIfRunning();
        DialogUtils.showConfirmationDialog(this, getString(R.string.proposal_cancelled), getString(R.string.yes), (dialog, which) -> onCancelConfirmed(prescheduleId, dialog, which), getString(R.string.no), (dialog, which) -> onCancelDeclined(dialog, which), false);
    }

    /**
     * SRC_ATOP keeps each layer's own alpha and replaces its color. Every layer matching each key
     * path is drawn in the given color.
     */
    private void applyLottieColorFilter(List<KeyPath> keys, int color, LottieAnimationView animationView) {
        for (KeyPath keyPath : keys) {
            animationView.addValueCallback(
                    keyPath,
                    LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(
                            new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    /**
     * The heartbeat status is checked first. If it did not handle the reply, the ride status is
     * taken from the pending status, falling back to the current ride details.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {

            final RideDetails currentRideDetails = response.getCurrentRideDetails();

            if(handleHeartBeatStatus(response))
                return;

            RideStatus rideStatus = null;
            if(response.getPendingRideStatus() != null) {
                rideStatus = response.getPendingRideStatus();
            } else if(currentRideDetails != null) {
                rideStatus = currentRideDetails.getRideStatus();
            }

            // With no ride status at all, the reply is treated as a cancellation and the screen
            // closes.
            if(rideStatus == null) {
                logger.debug("OnHeartBeatResponse rideStatus is null. probably a heartbeat that was sent before the proposal was accepted");
                onRideCanceled();
                return;
            }
            logger.debug("OnHeartBeatResponse rideStatus=" + rideStatus);
            switch (rideStatus) {
                case ACCEPTED:
                    // Stored before finishWithDriverFound so that, if the result is deferred,
                    // onTimerFinished can still send this response.
                    lastHeartBeatResponse = response;
                    finishWithDriverFound(response, response.getBoardingPass() != null);
                    // finish does not stop this method, so the ride id is still saved after the
                    // result has been set.
                    if(response.getCurrentRideDetails() != null)
                        rideRepository.save(response.getCurrentRideDetails().getRideId());
                    break;
                case NO_SHOW:
                case CANCELLED:
                    onRideCanceled();
                    break;
                case NO_AVAILABLE_DRIVER:
                    onNoAvailableDriver(response.getNoAvailableDriverMessage());
                    break;
                case SEARCHING_FOR_DRIVER:
                    break;
                // Any status not listed closes with result code 3.
                default:
                    finishWithPrescheduledResult();
                    logger.warning("OnHeartBeatResponse unexpected rideStatus: " + rideStatus);
                    break;
            }
        }
    }

    /**
     * The ripple views are looked up only in showRippleAnimationOnScreenEvent; before that event
     * the fields are null and there is nothing to clear.
     */
    private void clearMarkerRippleAnimation() {
        if ((pickupMarkerAnimationLayout == null) || (connectingLottieView == null)) {
            return;
        }
        logger.debug("clearMarkerRippleAnimation");
        pickupMarkerAnimationLayout.setVisibility(View.GONE);
        pickupMarkerTopView.setVisibility(View.GONE);
        connectingLottieView.setVisibility(View.GONE);
        connectingLottieView.cancelAnimation();
    }
    /**
     * Code 3 is used both for an unexpected ride status and for a booking reply that is neither
     * pending nor an error.
     */
    private void finishWithPrescheduledResult() {
        setResult(3);
        finishWithAnimation();
    }

    /**
     * Code 4 with an empty intent closes after a series cancellation reply (success or error) or
     * an announcement that cannot be acted on.
     */
    private void finishWithEmptyIntent() {
        setResult(4, new Intent());
        finishWithAnimation();
    }

    /**
     * Every exit path goes through here. The ripple is cleared first, and
     * overridePendingTransition is called right after finish so the fade replaces the default exit
     * transition.
     */
    private void finishWithAnimation() {
        clearMarkerRippleAnimation();
        finish();
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * The error travels back as a Serializable extra under "exception"; code 5 is used for the
     * three prescheduled booking error types and 6 for any other.
     */
    private void finishWithException(int resultCode, Exception e) {
        final Intent intent = new Intent();
        intent.putExtra("exception", e);
        setResult(resultCode, intent);
        finishWithAnimation();
    }

    private void pauseLottieAnimation() {
        if (loadingAnimationView != null) {
            loadingAnimationView.pauseAnimation();
        }
    }

    /**
     * Both margin animators mutate the same LayoutParams object, so each update needs
     * requestLayout to move the marker.
     */
    private void updateLeftMargin(RelativeLayout.LayoutParams layoutParams, ValueAnimator animator) {
        layoutParams.leftMargin = (Integer) animator.getAnimatedValue();
        pickupMarkerAnimationLayout.requestLayout();
    }

    private void onCancelRecurringSeriesResponse(CancelPrescheduledRecurringSeriesRideResponse response) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
        finishWithEmptyIntent();
    }

    private void resumeLottieAnimation() {
        if (loadingAnimationView != null) {
            loadingAnimationView.resumeAnimation();
        }
    }

    /**
     * Polling stops while the announcement is up. Keep waiting restarts it; cancel looks for the
     * first button with the cancel-prescheduled action and uses its ride id, and without one
     * closes with code 4. If the dialog could not be shown, the screen closes with code 4 right
     * away.
     */
    private void showAnnouncement(Announcement announcement) {
        stopHeartBeatIfRunning();
        boolean announcementShown =
                AnnouncementUtils.showAnnouncementDialog(
                        this,
                        announcement,
                        new DefaultAnnouncementDialog.AnnouncementActionListener() {
                            @Override
                            public void onKeepWaiting() {
                                logger.info("Keep waiting");
                                startHeartBeat();
                            }

                            @Override
                            public void onCancel() {
                                Long prescheduledRideId =
                                        announcement.getButtons().stream()
                                                .filter(
                                                        button ->
                                                                AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(
                                                                        button.getAction()))
                                                .findFirst()
                                                .map(button -> ObjectUtils.resolveOrNull(() -> button.getActionData().getPrescheduledRideId()))
                                                .orElse(null);
                                if (prescheduledRideId != null) {
                                    cancelPrescheduledRide(prescheduledRideId);
                                } else {
                                    finishWithEmptyIntent();
                                }
                            }
                        },
                        null,
                        AccessFromScreenEnum.Proposal);
        if (!announcementShown) {
            finishWithEmptyIntent();
        }
    }

    private void updateTopMargin(RelativeLayout.LayoutParams layoutParams, ValueAnimator animator) {
        layoutParams.topMargin = (Integer) animator.getAnimatedValue();
        pickupMarkerAnimationLayout.requestLayout();
    }

    /**
     * Builds a new repository each call; it is used only to read the stored proposal id.
     */
    private RideProposalRepository createRideProposalRepository() {
        return new RideProposalRepository(this);
    }

    /**
     * Returns true when the ride status should be ignored. PENDING_FOR_ASSIGNMENT is always
     * handled. FAILED or DELAYED is handled only with an announcement; without one it falls
     * through to the ride status. In prebooking mode the prescheduled id is refreshed, and the
     * cancel button is shown exactly while the reply was handled.
     */
    private boolean handleHeartBeatStatus(HeartBeatResponse response) {
        final RideDetails currentRideDetails = response.getCurrentRideDetails();
        final HeartBeatStatus status = ObjectUtils.resolveOrNull(() -> currentRideDetails.getStatus());
        final Announcement announcement = response.getAnnouncement();
        boolean handled;
        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(status)) {
            logger.debug("OnHeartBeatResponse PENDING_FOR_ASSIGNMENT");
            handled = true;
        } else if ((HeartBeatStatus.FAILED_ASSIGNMENT.equals(status) ||
                HeartBeatStatus.DELAYED_ASSIGNMENT.equals(status)) && (announcement != null)) {
            showAnnouncement(announcement);
            handled = true;
        } else {
            handled = false;
        }
        if(isPrebooking) {
            prescheduledRideId = ObjectUtils.resolveOrNull(() -> currentRideDetails.getPrescheduledRideId());
            cancelPrescheduledButton.setVisibility(handled ? View.VISIBLE : View.GONE);
        }
        return handled;
    }

    /**
     * Makes the marker layout visible on the first frame and fades it from 0 to 1.
     */
    private void updateMarkerAlpha(ValueAnimator animator) {
        pickupMarkerAnimationLayout.setVisibility(View.VISIBLE);
        pickupMarkerAnimationLayout.setAlpha((float) animator.getAnimatedValue());
    }

    /**
     * The result carries the heartbeat, the ride supplier and the boarding-pass flag. The supplier
     * from the intent wins; the one in the heartbeat is used only when none was passed in.
     */
    private void finishWithDriverFound(HeartBeatResponse heartBeatResponse, boolean showBoardingPass) {
        // With an artificial wait, the result is delivered once the wait timer has finished
        if (shouldWaitForTimer && !isTimerFinished) {
            driverFoundPending = true;
        } else {
            Intent data = new Intent();
            data.putExtra("heartBeat", heartBeatResponse);
            if (rideSupplier == null) {
                rideSupplier = heartBeatResponse.getRideSupplier();
            }
            data.putExtra("rideSupplier", rideSupplier);
            data.putExtra("showBoardingPass", showBoardingPass);
            logger.debug("onDriverFound RESULT_OK mIsTimerFinished=" + isTimerFinished);
            setResult(Activity.RESULT_OK, data);
            finishWithAnimation();
        }
    }

    /**
     * The drop and the result are done immediately so the delayed close still returns them. The
     * result copies the launch intent's extras and adds the two no-driver extras. With the
     * artificial wait the close is scheduled 5000 ms later.
     */
    private void onNoAvailableDriver(String message) {
        RepositoriesContainer.getInstance().getRideProposalRepository().drop();
        Intent resultData = new Intent(getIntent());
        resultData.putExtra("gotFTTGError", true);
        resultData.putExtra("noAvailableDriverMessage", message);
        setResult(Activity.RESULT_CANCELED, resultData);
        if (shouldWaitForTimer) {
            ActivityUtil.scheduleOnMainThread(this::onNoDriverTimerFinished, 5000);
        } else {
            logger.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            logger.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimer);
            finishWithAnimation();
        }
    }

    /**
     * The three dots appended here are the characters startDotsAnimation recolors.
     */
    private void setupContactingDriversText() {
        contactingDriversText = (CustomTextView) findViewById(R.id.txtContactingDrivers);
        String contactDrivertxt = getString(R.string.contacting_nearby_drivers) + "...";
        contactingDriversText.setText(contactDrivertxt);
        startDotsAnimation();
    }

    /**
     * The stored proposal is dropped before closing so it is not reused after a cancel.
     */
    private void onRideCanceled() {
        RepositoriesContainer.getInstance().getRideProposalRepository().drop();
        logger.debug("onRideCanceled RESULT_CANCELED");
        setResult(Activity.RESULT_CANCELED);
        finishWithAnimation();
    }

    private void onCancelRecurringSeriesError(APIError error) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
        finishWithEmptyIntent();
    }

    /**
     * The request is sent and the screen closes at once without waiting for the reply. The result
     * is RESULT_CANCELED carrying the launch intent, and it closes even when there were no
     * credentials.
     */
    private void cancelRideProposal() {
        withAuthCredentials(this::sendCancelProposalRequest);
        logger.debug("sendCancelRideProposalRequest RESULT_CANCELED");
        setResult(Activity.RESULT_CANCELED, getIntent());
        finishWithAnimation();
    }

    /**
     * The heartbeat is sent from LocationProvider's callback with the fetched location. The
     * padding re-send applies only to the prebooking layout.
     */
    private void sendHeartBeat() {
        logger.debug("sendHeartBeat()");
        LocationProvider.getInstance().requestLocation(this::sendHeartBeatWithLocation);
        if (mapPaddingSent) {
            sendMapPaddingEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AcceptedProposalErrorEvent(ProposalErrorEvent event) {
        setResult(Activity.RESULT_CANCELED);
        finishWithAnimation();
    }

    /**
     * With canCancelRide, No on the dialog simply closes it. Otherwise the prescheduled cancel
     * dialog is offered, but only when its button is visible; in any other case nothing happens.
     */
    public void showCancelRequestDialogIfPossible() {
        logger.debug("showCancelRequestDialogIfPossible()");
        if (this.canCancelRide) {
            DialogUtils.showConfirmationDialogWithTitle(this, getResources().getString(R.string.cancel_ride_request_dialog_title), getString(R.string.ride_request_cancelled), getString(R.string.yes), (dialog, which) -> onCancelRideConfirmed(dialog, which), getString(R.string.no), (dialog, which) -> {
            }, false);
        } else if (this.cancelPrescheduledButton != null && this.cancelPrescheduledButton.getVisibility() == View.VISIBLE) {
            showCancelProposalDialog(prescheduledRideId);
        }
    }

    /**
     * Slides the progress view 200 ms linearly, in from -screenWidth to 0 or out from 0 to
     * +screenWidth. For a width of 1080 that is -1080→0, then 0→1080. After each slide it waits
     * 500 ms and runs the opposite slide, for as long as the screen is visible.
     */
    public void animateSlideContent(final boolean slideIn) {

        float translationXStart = slideIn ? -screenWidth : 0F;
        float translationXEnd = !slideIn ? screenWidth : 0F;
        slideAnimator = ObjectAnimator.ofFloat(progressView, "translationX", translationXStart, translationXEnd);
        slideAnimator.setDuration(200);
        slideAnimator.setInterpolator(new LinearInterpolator());
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ActivityUtil.scheduleOnMainThread(() ->
                {
                    if (isScreenVisible) {
                        animateSlideContent(!slideIn);
                    }
                }, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();

    }

    /**
     * started comes from the base class. If the activity is not started yet, the flag set here
     * lets onStart begin polling later. The cancel controls fade to the enabled alpha and
     * cancelling becomes possible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseReceivedEvent event) {
        logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent");
        this.canStartSendingHeartbeat = true;
        if(started) {
            logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
            startHeartBeat();
        }
        logger.debug("AcceptedProposalResponseReceivedEvent: rideId = " + event.getRideId());
        if (event.getRideId() != null) {
            rideRepository.save(event.getRideId());
        }
        if (this.cancelRideView != null) {
            cancelRideView.animate().alpha(RiderConsts.ALPHA_ENABLED).setDuration(300);
        }
        if (this.cancelContactingContainer != null) {
            cancelContactingContainer.animate().alpha(RiderConsts.ALPHA_ENABLED).setDuration(300);
        }
        this.canCancelRide = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(ClearProposalsEvent event) {
        finishWithAnimation();
    }

    /**
     * Divides by screen density: 300 px at density 2.0 gives 150 dp.
     */
    public float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Does nothing when no ride id has been stored.
     */
    protected void cancelRide() {
        if (this.rideRepository.getRideId().isPresent()) {
            withAuthCredentials(this::sendCancelRideRequest);
        }
    }

    /**
     * super is not called, so back never closes the screen directly. While the screen is active it
     * only offers a cancel dialog.
     */
    @Override
    public void onBackPressed() {

        logger.info("onBackPressed mActive: " + isActive);
        if (isActive) {
            showCancelRequestDialogIfPossible();
        }
    }

    /**
     * When the booking is pending, polling is enabled and, if started, restarted from scratch.
     * Otherwise the screen closes with code 5 for prescheduled booking errors, 6 for other errors,
     * or 3 when there is no error.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookPrescheduledResponseReceivedEvent(AssignmentErrorEvent event) {
        logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent");
        if (event.getPendingForAssignment()) {
            canStartSendingHeartbeat = true;
            if(started) {
                logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent, startHeartBeat");
                stopHeartBeatIfRunning();
                startHeartBeat();
            }
        } else {
            final APIError error = event.getError();
            if (error != null) {
                if (error instanceof PrescheduledRideError
                        || error instanceof PrescheduledRideOverbookingError
                        || error instanceof PrescheduledRideTimeslotError) {
                    finishWithException(5, error);
                } else {
                    finishWithException(6, error);
                }
            } else {
                finishWithPrescheduledResult();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeBtn) {
            showCancelRequestDialogIfPossible();
        }
    }

    /**
     * The theme must be set before super.onCreate for it to take effect; the prebooking flag picks
     * the fully transparent one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.isPrebooking = getIntent().getBooleanExtra("isPrebookingWaitingForDriver", false);
        this.setTheme(isPrebooking ? R.style.Theme_FullTransparent :
                R.style.Theme_Transparent);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 26) {
            // The value 1 is the portrait orientation constant; orientation is locked only below
            // API 26.
            this.setRequestedOrientation(1);
        }

        boolean isViaVanWaitingForDriver = getIntent().getBooleanExtra("isViaVanWaitingForDriver", false);
        this.isTimerFinished = false;
        this.driverFoundPending = false;
        this.lastHeartBeatResponse = null;
        // One flag picks the artificial-wait layout. Otherwise prebooking picks its own layout,
        // and the plain searching layout is the default.
        this.setContentView(isViaVanWaitingForDriver ? R.layout.searching_for_driver_viavan :
                this.isPrebooking ? R.layout.searching_for_driver_prebooking_new : R.layout.searching_for_driver);

        // Registered before the extras are read and the views are set up, and unregistered in
        // onDestroy.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        this.proposalId = getIntent().getLongExtra("proposalId", -1L);
        this.prescheduledRideId = getIntent().getLongExtra("prescheduledRideId", -1L);
        this.rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");
        this.canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);
        this.canStartSendingHeartbeat = getIntent().getBooleanExtra("start_sending_heartbeat", true);

        logger.debug("HB_ISSUE, onCreate, canStartSendingHeartbeat = " + canStartSendingHeartbeat);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // This layout shows the booking summary from intent extras and a blurred backdrop, loops
        // the slide animation and starts the 5000 ms artificial-wait timer.
        if (isViaVanWaitingForDriver) {
            setupContactingDriversText();
            Bundle arguments = getIntent().getExtras();

            artificialWait = getIntent().getBooleanExtra("isArtificialWait", false);
            shouldWaitForTimer = artificialWait;

            cancelRideView = (TextView) findViewById(R.id.tvCancelRide);
            cancelRideView.setAlpha(this.canCancelRide ? RiderConsts.ALPHA_ENABLED : RiderConsts.ALPHA_DISABLED);
            cancelRideView.setOnClickListener(this::onCancelRideClicked);

            progressView = findViewById(R.id.searchingForDriverProgress);

            ((TextView) this.findViewById(R.id.tvPickupLocation)).setText(arguments.getString("pickupLocation"));
            ((TextView) this.findViewById(R.id.tvEtaDescription)).setText(arguments.getString("etaDescription"));
            ((TextView) this.findViewById(R.id.tvRideCost)).setText(arguments.getString("rideCost"));
            ((TextView) this.findViewById(R.id.tvBookingPickupHeader)).setText(arguments.getString("bookingPickupHeader"));
            ((TextView) this.findViewById(R.id.tvBookingEtaHeader)).setText(arguments.getString("bookingEtaHeader"));
            ((TextView) this.findViewById(R.id.tvBookingCostHeader)).setText(arguments.getString("bookingCostHeader"));

            // getSharedBitmap is inherited; when it returns null the layout's own image stays.
            Bitmap blur = getSharedBitmap();
            if (blur != null) {
                ((ImageView) this.findViewById(R.id.ivBlurredScreen)).setImageBitmap(blur);
            }

            if (isScreenVisible) {
                animateSlideContent(true);
            }
            // Marks the wait as over after 5000 ms so a deferred driver-found result can be
            // delivered.
            ActivityUtil.scheduleOnMainThread(this::onTimerFinished, 5000);
        } else {
            if (isPrebooking) {
                setupConnectingView();
            } else {
                setupContactingDriversText();
                shouldWaitForTimer = false;

                this.closeButton = (ImageView) this.findViewById(R.id.closeBtn);
                this.searchingAnimationView = (ImageView) this.findViewById(R.id.animSearchingForDriver);
                this.cancelContactingContainer = (LinearLayout) this.findViewById(R.id.llCancelContactingDrivers);
                this.cancelContactingContainer.setAlpha(this.canCancelRide ? RiderConsts.ALPHA_ENABLED : RiderConsts.ALPHA_DISABLED);

                // Only the shared-taxi supplier changes the text color; a null supplier keeps the
                // default.
                if ((this.rideSupplier != null) && (this.rideSupplier.equals(RideSupplier.SHARED_TAXI))) {
                    contactingDriversText.setTextColor(ContextCompat.getColor(this, R.color.shared_taxi_yellow));
                }

                // Plays the searching drawable animation, 100 being the frame argument passed to
                // DrawableAnimationUtils.
                DrawableAnimationUtils.startAnimation(searchingAnimationView, R.drawable.searching_animation, 100);

                this.closeButton.setOnClickListener(this);
            }
        }

        // Posted only after every layout branch has finished its setup.
        ViaRiderApplication.getInstance().getEventBus().post(new SearchingForDriverShownEvent());
    }


    @Override
    protected void onDestroy() {
        // Unregistered first so no event handler runs on a destroyed activity.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
        // The dots timer would otherwise keep ticking for up to ten minutes after the screen is
        // gone.
        if(dotsTimer != null) {
            dotsTimer.cancel();
        }
        if (bottomSheetView != null) {
            Animation slideDown = AnimationUtils.loadAnimation(this, R.anim.bt_slide_out_down);
            bottomSheetView.startAnimation(slideDown);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(NoAvailableDriverEvent event) {
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        onNoAvailableDriver(event.getMessage());
    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("HB_ISSUE, onStart");
        this.isActive = true;
        // isActive is what lets the back button open the cancel dialog.
        if(this.canStartSendingHeartbeat) {
            logger.debug("HB_ISSUE, onStart, startHeartBeat");
            startHeartBeat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isActive = false;
        // Polling stops whenever the screen is not visible; onStart restarts it if allowed.
        stopHeartBeatIfRunning();
        isScreenVisible = false;
    }

    /**
     * Measures at exactly the screen width and at most the screen height; on a 1080 px wide screen
     * the view is laid out at 1080 px and its natural height is returned.
     */
    private int measureViewHeight(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredHeight();
    }

    /**
     * Moves the pickup marker to the projected map point and starts the ripple. The views are
     * looked up on each event, and both margins are animated together over 500 ms only when at
     * least one of them changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRippleAnimationOnScreenEvent(MapPointEvent mapPointEvent) {
        pickupMarkerAnimationLayout = findViewById(R.id.rl_pickup_marker_animation);
        connectingLottieView = findViewById(R.id.connecting_your_driver_lottie_animation);
        pickupMarkerTopView = findViewById(R.id.pickup_marker_top_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pickupMarkerAnimationLayout.getLayoutParams();
        // get left and top margin from layout params
        int leftMarginStart = params.leftMargin;
        int topMarginStart = params.topMargin;

        int pickupMarkerTopViewHeight = measureViewHeight(pickupMarkerTopView);
        int pickupMarkerMidHeight = pickupMarkerTopViewHeight / 2;

        Point point = mapPointEvent.getPoint();
        logger.debug("showRippleAnimationOnScreenEvent " + point);
        // The map point is in pixels and is used directly as a pixel margin;
        // x 400 becomes a left margin of 400.
        int leftMarginEnd = point.x;
        // Subtracting half the marker height aligns the marker's centre with the point, e.g. y 600
        // with a 40 px marker gives top margin 580.
        int topMarginEnd = point.y - pickupMarkerMidHeight;

        if (leftMarginStart != leftMarginEnd || topMarginStart != topMarginEnd) {
            logger.debug(String.format(
                    "showRippleAnimationOnScreenEvent leftMarginStart %s, leftMarginEnd %s, topMarginStart %s, topMarginEnd %s, pickupMarkerMidHeight %s",
                    leftMarginStart,
                    leftMarginEnd,
                    topMarginStart,
                    topMarginEnd,
                    pickupMarkerMidHeight));
            final AnimatorSet animatorSet = new AnimatorSet();
            final ValueAnimator leftAnimator = ValueAnimator.ofInt(leftMarginStart, leftMarginEnd);
            leftAnimator.addUpdateListener(animation -> updateLeftMargin(params, animation));

            final ValueAnimator topAnimator = ValueAnimator.ofInt(topMarginStart, topMarginEnd);
            topAnimator.addUpdateListener(animation -> updateTopMargin(params, animation));

            animatorSet.playTogether(leftAnimator, topAnimator);
            animatorSet.setDuration(500);
            animatorSet.start();
        }
        connectingLottieView.setVisibility(View.VISIBLE);
        // A ripple that is already playing is left alone, so repeated events only move the marker.
        if (connectingLottieView.isAnimating()) {
            return;
        }

        final ValueAnimator markerAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
        markerAlphaAnimator.addUpdateListener(animation -> updateMarkerAlpha(animation));
        markerAlphaAnimator.setDuration(500);
        markerAlphaAnimator.start();

        // The listener removes itself on its first call, so the ripple's top margin is set to half
        // the marker height once, after layout.
        pickupMarkerTopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pickupMarkerTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final RelativeLayout.LayoutParams circleLayoutParams = (RelativeLayout.LayoutParams)
                        connectingLottieView.getLayoutParams();
                circleLayoutParams.setMargins(0,pickupMarkerMidHeight,0,0);
                connectingLottieView.setLayoutParams(circleLayoutParams);
                pickupMarkerTopView.setVisibility(View.VISIBLE);
            }
        });

        final int rippleColor = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
        // The key path matches every layer whose path contains a "ver 3" segment at any depth,
        // tinting those layers with the primary color.
        applyLottieColorFilter(Collections.singletonList(new KeyPath("**", "ver 3", "**")), rippleColor, connectingLottieView);

        connectingLottieView.playAnimation();
    }
}
