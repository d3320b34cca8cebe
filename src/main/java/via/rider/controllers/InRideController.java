/*
 * Drives the in-ride bottom sheet from server heartbeats: onHeartBeatReceived records the ride,
 * rider and supplier, and for a boarded ride applies the ride details (showing the view, the
 * personal meter and the sharing options) and asks for tipping options by posting a
 * TippingSelectedEvent. Cancelled, no-show and missed-pickup states hide the sheet, but only on a
 * heartbeat that was awaited. Tipping results return through onTippingLoaded or onTippingError2,
 * which fill the tipping section and then reapply the stored heartbeat's ride details. A user's
 * tip tap waits 500 ms in a Handler message before it is posted and logged. A one-minute
 * CountDownTimer restarts whenever the metered fare text changes.
 */
package via.rider.controllers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import maacom.saptco.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.BaseViaRiderActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.analytics.EventDeduplicator;
import via.rider.analytics.logs.trip.TripDetailsBannerImpressionAnalyticsLog;
import via.rider.components.SafeClickListener;
import via.rider.components.map.InRideView;
import via.rider.eventbus.event.FareInfoEvent;
import via.rider.eventbus.event.InRideStateEvent;
import via.rider.eventbus.event.InRideSupportEvent;
import via.rider.eventbus.event.MapBusyEvent;
import via.rider.eventbus.event.RideLoadedEvent;
import via.rider.eventbus.event.TippingErrorEvent;
import via.rider.eventbus.event.TippingSelectedEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.PersonalMeter;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideStatus2;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.sharing.SharingOption;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.interfaces.BottomSheetCallback;
import via.rider.interfaces.CloseBottomSheetCallback;
import via.rider.interfaces.RideUpdateListener;
import via.rider.interfaces.ShareConfigurationsCallback;
import via.rider.interfaces.TippingCallback;
import via.rider.interfaces.controller.EnjoyRideStringsCallback;
import via.rider.interfaces.controller.HeartBeatCallback;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.ShareConfigLoader;
import via.rider.repository.TippingOptOutRepository;
import via.rider.util.DialogUtils;

public class InRideController extends RideView<InRideView> implements EnjoyRideStringsCallback, HeartBeatCallback, TippingCallback {

    /**
     * Message code of the delayed tip selection that handler processes.
     */
    private static final int TIPPING_PERFORM_SELECT_MSG = 4;
    /**
     * Delay before a tip selection is sent, so a burst of taps ends up as the last one only.
     */
    private static final int MESSAGE_DELAY_MS = 500;

    protected static final ViaLogger logger = ViaLogger.getLogger(InRideController.class);
    /**
     * Supplier from the latest heartbeat; only SHARED_TAXI lets applyRideDetails show the personal
     * meter.
     */
    protected RideSupplier rideSupplier;
    /**
     * Last tipping response, read by logTippingImpression for the default index and the option
     * titles.
     */
    private TippingResponse tippingResponse;
    /**
     * True from startFareTimer until the timer's onFinish, so a restart knows to cancel the
     * running timer first.
     */
    private boolean fareTimerRunning = false;
    private CountDownTimer fareTimer;
    /**
     * Copied from each heartbeat and set back to false at the end of onHeartBeatReceived, so it
     * affects only that heartbeat's processing.
     */
    private boolean awaitingRideUpdate;
    /**
     * Returned by canHide; false while the ride is boarded.
     */
    private boolean collapsible = true;
    /**
     * Set when a delayed user tap is sent; it makes the next onTippingLoaded keep the user's tip
     * instead of re-selecting the server's preselected one, and that call clears it again.
     */
    private boolean tipSelectedByUser = false;
    private Long rideId;
    /**
     * Driver for whom tipping was last requested; a different id triggers a new request. hideView
     * sets it to Long.MIN_VALUE so that a later driver id compares as changed.
     */
    private Long driverId;
    private Long riderId;
    private HeartBeatResponse heartBeatResponse;
    /**
     * Last meter text shown; the fare timer restarts only when the text differs from this.
     */
    private String lastMeter;
    private CloseBottomSheetCallback bottomSheetListener;

    /**
     * Wires the close callback, the button listeners and the tipping listener into the view. The
     * tipping listener never sends a selection itself; it queues a delayed message for handler.
     */
    public InRideController(@NonNull InRideView view, @NonNull CloseBottomSheetCallback bottomSheetListener) {
        super(view);
        this.bottomSheetListener = bottomSheetListener;
        view.setBottomSheetStateListener(bottomSheetListener);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        setupButtonListeners();
        getView().setTippingListener(new RideUpdateListener() {
            @Override
            public void setLoading(boolean loading) {
                postEvent(new MapBusyEvent(true));
            }

            @Override
            public void updateRideStatus(@Nullable Integer chosenIndex, @Nullable Integer customCentsAmount, @Nullable RideStatus2 tippingObject) {
                // Any pending selection is dropped first, so an update that carries neither an
                // index nor an amount cancels a queued tap.
                handler.removeCallbacksAndMessages(null);
                getView().setTippingSubHeader(tippingObject == null ? "" : tippingObject.getSubtext());
                // Only a real choice, a preset index or a custom amount in cents, is queued.
                // Example: a tap on index 2 at t=0 followed by a custom amount at t=300 ms leaves
                // only the custom amount, which is sent at t=800 ms.
                if (chosenIndex != null || customCentsAmount != null) {
                    handler.removeCallbacksAndMessages(null);

                    Bundle bundle = new Bundle();

                    // Keys are written only when a value is present, so handler can use
                    // containsKey to tell a missing value from a supplied one.
                    if (chosenIndex != null) {
                        bundle.putInt("chosen_index", chosenIndex);
                    }

                    if (customCentsAmount != null) {
                        bundle.putInt("custom_cents_amount", customCentsAmount);
                    }

                    bundle.putString("text", tippingObject.getTitle());
                    // The selection is delivered after a short delay; a newer selection replaces a pending one
                    Message message = Message.obtain();
                    message.what = TIPPING_PERFORM_SELECT_MSG;
                    message.setData(bundle);
                    handler.sendMessageDelayed(message, MESSAGE_DELAY_MS);
                }
            }
        });
    }

    /**
     * Builds a new repository and reads the opt-out flag on every call. Both the heartbeat path
     * and the tipping callbacks check it before showing tipping.
     */
    private boolean isTippingOptedOut2() {
        return new TippingOptOutRepository(getContext()).isTippingOptedOut();
    }

    /**
     * Shared by heartbeat handling and both tipping callbacks. The zoom button, the supplier and
     * the sharing options are applied even when details are missing. Only when ride info is
     * present does it show the view if hidden, release the map busy state and toggle the personal
     * meter.
     */
    private void applyRideDetails(RideDetails rideDetails) {
        if (awaitingRideUpdate) {
            getView().setInRideZoomModeButtonVisibility(View.VISIBLE);
        }
        getView().setRideSupplier(rideSupplier);
        loadSharingOptions();
        if (rideDetails == null || rideDetails.getRideInfo() == null) {
            return;
        }

        // The inter-modal banner is replayed from the stored heartbeat and RideLoadedEvent is
        // posted only when the view goes from hidden to shown, not on every heartbeat.
        if (!isViewVisible()) {
            showView();
            if (heartBeatResponse != null) {
                showInterModalBanner(heartBeatResponse);
            }
            postEvent(new RideLoadedEvent());
        }

        postEvent(new MapBusyEvent(false));

        // The meter appears only for a shared-taxi ride that has a meter; every other case hides
        // it.
        if (rideSupplier == RideSupplier.SHARED_TAXI && rideDetails.getRideInfo().getPersonalMeter() != null) {
            showPersonalMeter(rideDetails.getRideInfo().getPersonalMeter());
        } else {
            hidePersonalMeter();
        }
    }

    /**
     * Logs one impression with a fixed BOARDED status and in-ride phase plus the current expanded
     * state. The default index and the option titles come from tippingResponse; for example,
     * titles A and B are sent as "[A, B]". Called only while the tipping section is not yet shown.
     */
    private void logTippingImpression() {
        AnalyticsLogger.logCustomProperty("tipping_view_impression", MParticle.EventType.Other, new HashMap<String, String>() {
            {
                put("ride_status", String.valueOf(RideStatus.BOARDED.ordinal()));
                put("expanded", getView().isExpanded() ? "True" : "False");
                put("ride_id", String.valueOf(rideId));
                put("ride_phase", "inride_screen");

                if (tippingResponse != null && tippingResponse.getTippingObjects() != null) {
                    put("default_tip_index", String.valueOf(tippingResponse.getChosenIndex()));

                    if (!tippingResponse.getTippingObjects().isEmpty()) {
                        List<String> displayedTitles = new ArrayList<>();
                        for (RideStatus2 tippingObject : tippingResponse.getTippingObjects()) {
                            displayedTitles.add(tippingObject.getTitle());
                        }
                        put("displayed_options", String.valueOf(displayedTitles));
                    }
                }
            }
        });
    }


    /**
     * After a tap, the fare info button stays unclickable for one second, which blocks repeated
     * FareInfoEvents. Both support buttons check connectivity first and show a no-connection
     * dialog when offline; that dialog needs the view's context to be an Activity.
     */
    private void setupButtonListeners() {
        getView().setFareInfoButtonClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                v.setClickable(false);
                ActivityUtil.scheduleOnMainThread(() -> {
                    v.setClickable(true);
                }, 1000);
                postEvent(new FareInfoEvent(riderId));
            }
        });

        getView().setInRideSupportButtonClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (ConnectivityUtils.isConnected(getView().getContext())) {
                    getContext().startActivity(SupportCenterActivity.createInRideIntent(getContext()));
                } else {
                    DialogUtils.showNoConnectionDialog((Activity) getView().getContext());
                }
            }
        });

        getView().setTripSupportButtonClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (ConnectivityUtils.isConnected(getView().getContext())) {
                    postEvent(new InRideSupportEvent());
                } else {
                    DialogUtils.showNoConnectionDialog((Activity) getView().getContext());
                }
            }
        });
    }

    private void applySharingOptions(List<SharingOption> sharingOptions) {
        getView().setSharingOptions(sharingOptions);
    }

    /**
     * Cancels any running timer and starts a fresh 60-second countdown. Ticks do nothing; only
     * onFinish acts, by clearing the running flag and showing fare progress. Because
     * showPersonalMeter calls this on each new meter text, the progress appears only after a full
     * minute with no new value.
     */
    private void startFareTimer() {
        if (fareTimerRunning) {
            if (fareTimer != null) {
                logger.debug("FARE_TIMER, cancel");
                fareTimer.cancel();
            }
            fareTimerRunning = false;
        }
        fareTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                logger.debug("FARE_TIMER, showFareProgress");
                fareTimerRunning = false;
                getView().showFareProgress();
            }
        };
        fareTimerRunning = true;
        logger.debug("FARE_TIMER, start");
        fareTimer.start();
    }

    /**
     * Without credentials nothing is fetched, and the sharing views keep their current state. The
     * loader needs the view's context as a BaseViaRiderActivity.
     */
    private void loadSharingOptions() {
        if (!getCredentials().isPresent()) {
            return;
        }

        ShareConfigLoader shareConfigLoader = new ShareConfigLoader();
        shareConfigLoader.fetch((BaseViaRiderActivity) getView().getContext(), (WhoAmI) getCredentials().get(), false, new ShareConfigurationsCallback() {
            @Override
            public void onShareConfigurationsLoaded(GetShareConfigurationsResponse response) {
                List<SharingOption> inRideSharingOptions = response.getInRideSharingOptions();
                applySharingOptions(inRideSharingOptions);

                // A non-empty in-ride list shows the spread-the-love box unless the view has it
                // hidden. An empty list, like a load error, hides it.
                if (!ListUtils.isEmpty(inRideSharingOptions)) {
                    logger.info("Sharing Manager is ready. Show spread the love view");

                    if (!getView().isSpreadLoveHidden()) {
                        getView().setSpreadLoveVisibility(View.VISIBLE);
                    }

                } else { //No InRide sharing options
                    getView().setSpreadLoveVisibility(View.GONE);
                }
            }

            @Override
            public void onShareConfigurationsError(Throwable throwable) {
                getView().setSpreadLoveVisibility(View.GONE);

                logger.info("Error getting share config. Move BMR to bottom");
            }
        });
    }

    /**
     * Asks the listener to close the sheet, hides the keyboard only if the view was visible,
     * announces InRideStateEvent(false) and resets driverId so that tipping is requested again for
     * the next ride.
     */
    @Override
    public void hideView() {
        bottomSheetListener.onCloseRequested();
        if (isViewVisible()) {
            KeyboardUtils.hideKeyboard(getView().getContext());
        }
        getView().setTripSupportButtonVisibility(View.GONE);

        super.hideView();

        ViaRiderApplication.getInstance().getEventBus().post(new InRideStateEvent(false));
        driverId = Long.MIN_VALUE;

        getView().reset();
        // Clearing the handler here means a tap made just before hiding is never sent.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Announces InRideStateEvent(true) after showing the view. The support button is configured
     * from HeartBeatManager's last heartbeat, with the lookup chain wrapped in resolveOrNull.
     */
    @Override
    public void showView() {
        super.showView();

        ViaRiderApplication.getInstance().getEventBus().post(new InRideStateEvent(true));

        TripSupport tripSupport = ObjectUtils.resolveOrNull(() -> HeartBeatManager.getInstance().getLastHeartBeatResponse().getTripSupport());
        getView().setTripSupportButtonConfig(tripSupport);
    }

    public void setInteractionListener(@Nullable BottomSheetCallback bottomSheetCallback) {
        getView().setInteractionListener(bottomSheetCallback);
    }

    /**
     * True only while the view is visible and the sheet is fully expanded; any other sheet state
     * returns false.
     */
    public boolean isBottomSheetExpanded() {
        return isViewVisible() && getView().getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void collapseSheet() {
        getView().collapse();
    }

    /**
     * Sum of the bottom view, personal meter and support button heights as the view reports them.
     */
    public int getTotalBottomHeight() {
        return getView().getBottomViewHeight() + getView().getPersonalMeterHeight() + getView().getSupportButtonHeight();
    }

    public int getTopPadding() {
        logger.debug("IN_RIDE, topPadding = " + getView().getTopViewHeight());
        return getView().getTopViewHeight();
    }

    /**
     * A null heartbeat is ignored. While the view is visible, the banner is shown only for
     * inter-modal data that has both a title and a proposal UUID, and it is hidden otherwise. The
     * impression goes through EventDeduplicator.trackIfChanged with the UUID. The data is handed
     * to the view even while hidden, and applyRideDetails calls this again when the view is shown.
     */
    public void showInterModalBanner(@Nullable HeartBeatResponse heartBeatResponse) {
        if (heartBeatResponse != null) {
            InterModalData interModalData = heartBeatResponse.getInterModalData();
            String proposalUuid = ObjectUtils.resolveOrNull(() -> interModalData.getProposalUUID());

            if (isViewVisible()) {
                if (interModalData == null
                        || TextUtils.isEmpty(interModalData.getTitle())
                        || TextUtils.isEmpty(proposalUuid)) {
                    getView().hideInterModalBanner();
                } else {
                    getView().showInterModalBanner(interModalData.getTitle());

                    EventDeduplicator.INSTANCE.trackIfChanged(
                            getContext(), new TripDetailsBannerImpressionAnalyticsLog(proposalUuid), proposalUuid);
                }
            }

            getView().setInterModalData(interModalData);
        }
    }

    public void hidePersonalMeter() {
        getView().hidePersonalMeter();
    }

    /**
     * If tipping is not on screen yet, it is hidden and reset; a tipping section already shown is
     * left as it is. Ride details from the last heartbeat are then reapplied.
     */
    @Override
    public void onTippingError2(APIError error) {
        logger.debug("Tipping error: " + error);

        if (!getView().isTippingShown()) {
            setTippingVisible2(false);
            getView().resetTipping();
        }

        if (heartBeatResponse != null) {
            applyRideDetails(heartBeatResponse.getCurrentRideDetails());
        }
    }

    /**
     * Called with (null, null) when a boarded ride needs tipping options for a driver, and with
     * the user's delayed choice from handler.
     */
    protected void sendTippingSelection(@Nullable Integer chosenIndex, @Nullable Integer customCentsAmount) {
        postEvent(new TippingSelectedEvent(chosenIndex, customCentsAmount));
    }

    /**
     * A null response or an opt-out hides tipping. Otherwise the impression is logged once per
     * appearance, an empty currency falls back to a string resource, and the options, presets
     * followed by any manual option, go to the view.
     */
    @Override
    public void onTippingLoaded(TippingResponse tippingResponse) {

        logger.debug("Tipping response: " + tippingResponse);
        this.tippingResponse = tippingResponse;

        if (tippingResponse == null || isTippingOptedOut2()) {
            setTippingVisible2(false);
        } else {
            if (!getView().isTippingShown()) {
                logTippingImpression();
            }

            getView().setTippingCurrency(TextUtils.isEmpty(tippingResponse.getCurrency()) ?
                    getResources().getString(R.string.custom_tip_default_currency) : tippingResponse.getCurrency());
            getView().setRideSupplier(rideSupplier);
            List<RideStatus2> tippingObjects = tippingResponse.getTippingObjects();

            // After this add the manual option is the last entry, at index tippingObjects.size() -
            // 1.
            if (tippingResponse.getManualTippingObject() != null) {
                tippingObjects.add(tippingResponse.getManualTippingObject());
            }

            // Example: chosen index 3 with three presets plus the manual option (size 4) sets the
            // manual option's subtext. Index 4 skips the sub-header but still reaches
            // setChosenTipIndex below.
            if (tippingResponse.isPreSelected() && tippingResponse.getChosenIndex() != null
                    && tippingResponse.getChosenIndex() < tippingObjects.size()) {
                getView().setTippingSubHeader(tippingObjects.get(tippingResponse.getChosenIndex()).getSubtext());
            }

            getView().setTippingOptions(tippingObjects);

            if (tippingResponse.isPreSelected() && tippingResponse.getChosenIndex() != null) {
                getView().setChosenTipIndex(tippingResponse.getChosenIndex());

                // The server's preselection is applied only when the user did not just pick a tip;
                // the flag is then cleared either way.
                if (!tipSelectedByUser) {
                    getView().selectTip(tippingResponse.getChosenIndex(), false);
                }
                tipSelectedByUser = false;
            } else {
                getView().clearTipSelection();
            }
            getView().setTippingHeader(tippingResponse.getTitle());
            setTippingVisible2(true);
        }

        if (heartBeatResponse != null) {
            applyRideDetails(heartBeatResponse.getCurrentRideDetails());
        }
    }

    public void setBottomSheetState2(int state) {
        getView().setBottomSheetState(state);
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    @Override
    protected boolean isInRideMode() {
        return true;
    }

    public void setInterModalClickListener2(@Nullable View.OnClickListener listener) {
        getView().setInterModalClickListener(listener);
    }

    /**
     * Stores the heartbeat and the awaited flag so that later tipping callbacks can reapply its
     * ride details.
     */
    @Override
    public void onHeartBeatReceived(HeartBeatResponse heartBeatResponse, boolean awaitingRideUpdate) {
        this.heartBeatResponse = heartBeatResponse;
        this.awaitingRideUpdate = awaitingRideUpdate;
        RideDetails rideDetails = heartBeatResponse.getCurrentRideDetails();

        // A boarded ride cannot be hidden; any other status, including missing details, allows it.
        if (rideDetails != null && rideDetails.getRideStatus() == RideStatus.BOARDED) {
            collapsible = false;
        } else {
            collapsible = true;
        }

        rideSupplier = heartBeatResponse.getRideSupplier();
        RideInfo rideInfo = null;

        // rideId and riderId keep their previous values when a heartbeat lacks details or ride
        // info.
        if (rideDetails != null) {
            rideId = rideDetails.getRideId();
            if (rideDetails.getRideInfo() != null) {
                rideInfo = rideDetails.getRideInfo();
                riderId = rideInfo.getRiderId();
            }
        }

        getView().setTripSupportButtonConfig(heartBeatResponse.getTripSupport());

        // Status handling is skipped while the pending ride is searching for a driver or has no
        // driver available; a null pending status goes ahead.
        if (heartBeatResponse.getPendingRideStatus() == null || !(heartBeatResponse.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)
                || heartBeatResponse.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))) {
            if (heartBeatResponse == null || rideDetails == null || rideDetails.getRideStatus() == null) {
                getView().setTippingSubHeader("");
            } else if (rideDetails.getRideStatus() != null) {
                switch (rideDetails.getRideStatus()) {
                    // Tipping is requested when the driver id is null, differs from the one last
                    // asked for, or tipping is not yet shown. Example: a change from driver 7 to 9
                    // stores 9 and posts TippingSelectedEvent(null, null).
                    case BOARDED:
                        applyRideDetails(rideDetails);

                        if (rideInfo != null && rideInfo.isShowTipping() && !isTippingOptedOut2()) {
                            if (rideInfo.getDriverId() == null || !rideInfo.getDriverId().equals(driverId) || !getView().isTippingShown()) {
                                driverId = rideInfo.getDriverId();
                                sendTippingSelection(null, null);
                            }

                            // The driver photo is shown only alongside tipping and only when there
                            // is an image link.
                            if (rideInfo.getDriverInfo() != null && !TextUtils.isEmpty(rideInfo.getDriverInfo().getImageLink())) {
                                getView().loadDriverPhoto(rideInfo.getDriverInfo().getImageLink());
                                getView().setDriverPhotoVisibility(View.VISIBLE);
                            } else {
                                getView().setDriverPhotoVisibility(View.GONE);
                            }
                        } else {
                            setTippingVisible2(false);
                        }

                        getView().setInRideSupportButtonVisibility(View.GONE);
                        break;

                    // Cancelled, no-show and missed-pickup statuses clear tipping and close the
                    // sheet only on an awaited heartbeat; otherwise nothing changes.
                    case CANCELLED:
                    case NO_SHOW:
                    case PICKUP_MISSED:
                        if (this.awaitingRideUpdate) {
                            getView().resetTipping();
                            getView().setTippingSubHeader("");

                            hideView();
                        }
                        break;
                }
            }
        }

        // Cleared after every heartbeat so the flag applies only to the heartbeat that carried it.
        this.awaitingRideUpdate = false;
    }

    protected void setTippingVisible2(boolean shown) {
        getView().setTippingVisible(shown);
    }

    @Override
    public void onHeartBeatError(APIError error) {
        //no-op
    }

    /**
     * Follows collapsible, which each heartbeat sets and setCollapsible can change until the next
     * heartbeat.
     */
    @Override
    public boolean canHide() {
        return collapsible;
    }

    @Override
    public void onEnjoyRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse response) {
        getView().setSpreadLoveTexts(response.getSpreadTheLoveBoxHeader(), response.getSpreadTheLoveBoxSubHeader());
    }

    @Override
    public void onEnjoyRideStringsError(APIError error) {
    }

    /**
     * Shows the meter panel if it is hidden and updates the value and currency on every call. The
     * timer restarts and fare progress hides only when the text differs from lastMeter or none is
     * stored; e.g. "12.00" arriving twice restarts once, so progress shows 60 s after the first.
     */
    public void showPersonalMeter(PersonalMeter personalMeter) {
        if (!getView().isPersonalMeterShown()) {
            getView().showPersonalMeter();
        }

        getView().setPersonalMeter(personalMeter.getMeter());
        getView().setCurrency(personalMeter.getCurrency());

        if (TextUtils.isEmpty(lastMeter) || !lastMeter.equals(personalMeter.getMeter())) {
            logger.debug("FARE_TIMER, new value, start");
            lastMeter = personalMeter.getMeter();
            startFareTimer();
            getView().hideFareProgress();
        }
    }

    /**
     * Runs on the main thread through the event bus and only passes the error text to the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingError(@NonNull TippingErrorEvent tippingErrorEvent) {
        getView().showTippingError(tippingErrorEvent.getError());
    }

    /**
     * Uses the looper of the thread that builds the controller and acts only on the tip selection
     * message. A missing bundle value becomes null and Integer.MIN_VALUE counts as no value, so a
     * message with neither is dropped. A valid one sets tipSelectedByUser, posts the selection and
     * logs a tap with the ride id, index, option title and fixed status.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull final Message msg) {
            if (msg.what == TIPPING_PERFORM_SELECT_MSG && msg.getData() != null) {
                final Integer chosenIndex = msg.getData().containsKey("chosen_index") ?
                        msg.getData().getInt("chosen_index", Integer.MIN_VALUE) : null;
                final Integer customCentsAmount = msg.getData().containsKey("custom_cents_amount") ?
                        msg.getData().getInt("custom_cents_amount", Integer.MIN_VALUE) : null;

                if ((chosenIndex != null && chosenIndex != Integer.MIN_VALUE)
                        || (customCentsAmount != null && customCentsAmount != Integer.MIN_VALUE)) {
                    tipSelectedByUser = true;
                    sendTippingSelection(chosenIndex, customCentsAmount);

                    HashMap<String, String> properties = new HashMap<String, String>() {
                        {
                            put("ride_id", String.valueOf(rideId));
                            put("selected_index", String.valueOf(chosenIndex));
                            put("value", msg.getData().getString("text", ""));
                            put("ride_status", String.valueOf(RideStatus.BOARDED.ordinal()));
                            put("drawer_state", "closed");
                        }
                    };

                    AnalyticsLogger.logCustomProperty("tipping_view_option_tap", MParticle.EventType.Other, properties);
                }
            }
            // Returns true so that the message counts as handled, whatever its code.
            return true;
        }
    });
}
