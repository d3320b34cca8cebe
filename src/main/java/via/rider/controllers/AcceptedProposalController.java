/*
 * Drives the wait-for-ride bottom sheet after a proposal is accepted. drawAcceptedRideInfo copies
 * ride, vehicle, driver, passenger and no-show data from a RideInfo into the AcceptedProposalView,
 * then calls showView, and hideView resets the view and the per-ride fields. Sheet state changes
 * come back through the BottomSheetCallback methods; these cancel the Rx auto-collapse timer that
 * showView may start, and post height events and analytics on the app event bus. QR boarding scans
 * are wired only when a scan result code is given, and are checked locally or sent on as a
 * QrCodeScanEvent for server validation.
 */
package via.rider.controllers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import maacom.saptco.R;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.activities.MapActivity;
import via.rider.analytics.EventDeduplicator;
import via.rider.analytics.logs.trip.TripDetailsBannerImpressionAnalyticsLog;
import via.rider.components.BarcodeAnalyzer;
import via.rider.components.CustomButton;
import via.rider.components.SafeClickListener;
import via.rider.components.map.AcceptedProposalTopView;
import via.rider.components.map.AcceptedProposalView;
import via.rider.eventbus.event.BottomSheetAutoHideEvent;
import via.rider.eventbus.event.BottomSheetHeightEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.QrCodeScanEvent;
import via.rider.eventbus.event.ScanCancelEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.ride.DriverState;
import via.rider.frontend.entity.ride.DriverStateType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.ActionResultCallback;
import via.rider.interfaces.BottomSheetCallback;
import via.rider.interfaces.BottomSheetHelper;
import via.rider.interfaces.controller.DismissCallback;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.PlusOneTypesManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.NameFormatter;
import via.rider.util.PermissionHelper;

/**
 * Relies on RideView for getView, showView/hideView, isViewVisible and the featureToggleRepository
 * field used when drawing ride info.
 */
public class AcceptedProposalController extends RideView<AcceptedProposalView>
    implements BottomSheetCallback {

  protected static final ViaLogger LOGGER = ViaLogger.getLogger(AcceptedProposalController.class);

  /**
   * Passenger count of the ride on screen; falls back to 0 when it can't be resolved, and hideView
   * sets it back to 0.
   */
  private int passengerCount;
  /**
   * Debounce flag: once set, further call-driver clicks post nothing until onDriverPopupShown
   * clears it.
   */
  private boolean callDriverPressed;
  private View callDriverView;
  private boolean hasDriverImage = false;
  private Double cachedValue;
  private LatLng lastLocation;
  private Long rideId;
  /**
   * Keeps the no-show impression to one log per stretch of no-show state; drawAcceptedRideInfo
   * clears it whenever the ride is not in no-show.
   */
  private boolean noShowNotified = false;
  protected RideSupplier rideSupplier;
  /**
   * ETA text from the previous draw, compared with the new one to decide whether to announce it
   * for accessibility.
   */
  protected String etaDescription;
  /**
   * Epoch milliseconds of the last accessibility announcement. It starts at 0, so the first
   * elapsed-time check is always far above 30 seconds.
   */
  private long lastAnnouncementTime;
  /**
   * Reported with the next collapsed or expanded state change, then reset to "swipe";
   * autoCollapseDrawer sets it to "automatic" so a timer collapse is logged as such.
   */
  private String drawerInteractionType = "swipe";
  /**
   * Only setScanPopupVisible(true) sets this and only hideView clears it, because
   * setScanPopupVisible(false) leaves it unchanged; onScanPopupAutoShow reads it so it does not
   * reopen the popup.
   */
  private boolean scanPopupVisible = false;
  protected Activity activity;
  /**
   * Posts a ScanCancelEvent when the boarding pass is tapped; showView attaches it on every show.
   */
  private View.OnClickListener boardingPassClickListener = new SafeClickListener() {
    @Override public void onSafeClick(View v) {
      ViaRiderApplication.getInstance().getEventBus().post(new ScanCancelEvent());
    }
  };

  // region auto hiding drawer
  private Disposable autoHideTimer;
  private ABTestingRepository abTestingRepository;
  // endregion

  public AcceptedProposalController(@NonNull AcceptedProposalView view,
      View callDriverView, Activity activity) {
    // Runs the two-argument constructor first; callDriverView is only assigned here, so with the
    // other constructor it stays null and every use of it is skipped.
    this(view, activity);
    this.callDriverView = callDriverView;
  }

  public AcceptedProposalController(@NonNull AcceptedProposalView view, Activity activity) {
    super(view);
    this.abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
    // Registers this controller so the sheet's slide and state changes reach onSlide2 and
    // onStateChanged2.
    view.setBottomSheetStateCallback(this);
    this.activity = activity;
  }

  public CustomButton getBoardRideButton() {
    return getView().getBoardRideButton();
  }

  public CustomButton getCancelRideButton() {
    return getView().getCancelRideButton();
  }

  public void clearRideState() {
    hideView();
    hideCallDriverButton();
    getView().setNoShowState(false, false);
    setScanPopupVisible(false);
  }

  /**
   * Expanding the sheet and starting the timer happen only on the hidden-to-visible transition, so
   * repeated redraws do not re-expand a sheet the user collapsed.
   */
  @Override public void showView() {
    if (!isViewVisible()) {
      LOGGER.debug("WFR_BottomSheet: autohide timer");
      int newState = BottomSheetBehavior.STATE_EXPANDED;

      ViaRiderApplication.getInstance().getEventBus().post(new BottomSheetAutoHideEvent(true));
      // Any earlier timer is disposed first, so at most one auto-collapse is ever pending.
      cancelAutoHideTimer();
      getView().setInitialBottomSheetState(newState);
      getView().setBottomSheetState(newState, false);
      // Both the flag (default false) and the delay come from A/B settings. For example, a
      // variable of 8 collapses the sheet 8 seconds after it is shown, on the main thread; when
      // the variable is missing, RiderConsts.DEFAULT_DRAWER_AUTO_COLLAPSE_TIME is used.
      if (abTestingRepository
          .isABBooleanEnabled("collapse_cancel_ride_drawer", false)) {
        autoHideTimer = Completable.timer(
            abTestingRepository.getABIntegerVariable("drawer_auto_collapse_time_in_sec",
                RiderConsts.DEFAULT_DRAWER_AUTO_COLLAPSE_TIME).intValue(),
            TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::autoCollapseDrawer);
      }
    }

    // These steps run on every call, including redraws of an already visible sheet, so content,
    // listener and height event always match the latest layout.
    super.showView();
    getView().showContent();

    hideCallDriverView();
    getView().setBoardingPassClickListener(this.boardingPassClickListener);
    postBottomSheetHeightEvent(true);
  }

  @Override public void hideView() {
    // The view's state is reset and driver details cleared before super.hideView hides it.
    getView().resetViewState();
    getView().clearDriverDetails();

    super.hideView();
    cancelAutoHideTimer();
    ViaRiderApplication.getInstance().getEventBus().post(new BottomSheetAutoHideEvent(false));

    if (callDriverView != null) {
      callDriverView.setVisibility(View.GONE);
    }
    lastLocation = null;
    cachedValue = null;
    passengerCount = 0;
    getView().clearRideInfo();
    // With false the height event carries a bottom height of 0 and the map_marker_padding_top
    // dimension as the top, which drops the sheet's space from the map.
    postBottomSheetHeightEvent(false);
    scanPopupVisible = false;
  }

  /**
   * Main entry point; each heartbeat-driven call redraws the whole sheet from the given RideInfo
   * and ends in showView. The supplier is stored before the null checks, so it is updated even
   * when nothing is drawn.
   */
  public void drawAcceptedRideInfo(RideInfo rideInfo, RideSupplier rideSupplier, Long rideId,
      boolean isShowCallDriverLayout, boolean shouldToggleDriverInfo, Boolean isMultiPassengerRide,
      @Nullable Integer scanResultCode, ActionResultCallback popup) {
    LOGGER.debug("Accepted_proposal: drawAcceptedRideInfo()");
    getView().setRideSupplier(rideSupplier);
    this.rideSupplier = rideSupplier;
    if (rideInfo == null || rideInfo.getPickup() == null) {
      return;
    }

    this.rideId = rideId;
    getView().setCancelButtonText(rideInfo.getCancelRideButtonText());
    getView().setBoardButtonTextOrHide(rideInfo.getBoardRideButtonText());
    passengerCount = ObjectUtils.resolve(rideInfo::getPassengers).orElse(0);
    // A null isMultiPassengerRide counts as false, and shared-taxi rides never show the passenger
    // control.
    boolean shouldShowPassenger =
        isMultiPassengerRide != null && isMultiPassengerRide
            && rideSupplier != RideSupplier.SHARED_TAXI;

    // The counter is shown only when more than one passenger is allowed; with a maximum of 1 it
    // stays hidden even on multi-passenger rides.
    getView().setPassengerCounts(passengerCount, featureToggleRepository.getMaxAllowedPassengersCount(),
        featureToggleRepository.getMaxAllowedPassengersCount() > 1 && shouldShowPassenger);
    long timeSinceAnnouncement = System.currentTimeMillis() - lastAnnouncementTime;
    // Announces when no ETA was stored, when the ETA text differs from the stored one, or when
    // over 30000 ms have passed. For example, the same text redrawn 20 seconds later is skipped,
    // but 31 seconds later it is read again.
    if (TextUtils.isEmpty(etaDescription)
        || (!TextUtils.isEmpty(etaDescription) && !etaDescription.equals(
        rideInfo.getPickup().getEtaDescription())) || timeSinceAnnouncement > 30000) {
      getView().announceForAccessibility(rideInfo.getPickup().getEtaDescription());
      lastAnnouncementTime = System.currentTimeMillis();
    }
    // Stored after the comparison, so the next draw is compared against this one.
    etaDescription = rideInfo.getPickup().getEtaDescription();
    if (rideInfo.getPickup().getLocation() != null) {
      getView().setPickupAddress(rideInfo.getPickup().getLocation().getDescription());
    }
    if (!TextUtils.isEmpty(rideInfo.getHeader())) {
      getView().setTitle(rideInfo.getHeader());
    }
    DriverState driverState = rideInfo.getDriverState();
    // While the driver is being reassigned, only the status title is shown, via super.showView.
    // Everything below is skipped: scan wiring, vehicle and driver details, and the auto-collapse
    // timer.
    if (driverState != null && DriverStateType.reassigning.equals(driverState.getDriverStateType())) {
      showDriverStatusTitle(driverState.getTitle(), driverState.getSubTitle());
      return;
    }

    // Scan listeners are attached only when a code is given, and scanning is enabled or disabled
    // to match, so handleQrScanResult can rely on a non-null code.
    if (scanResultCode != null) {
      getView().setScanClickListener(v -> onScanClicked(popup, v));
      getView().setScanCloseClickListener(this::onScanCloseClicked);
      getView().setScanTryAgainClickListener(tryAgainClickListener());

      // Camera and manual-entry results share one handler; the flag records which source produced
      // the text, and the flag chooses the popup variant and the logged source.
      getView().setScanResultListener(scanResultListener(scanResultCode, true));
      getView().setManualQrResultListener(scanResultListener(scanResultCode, false));

      getView().setEnterQRCodeManuallyClickListener(enterManualCodeClickListener(scanResultCode));
      getView().setQRScanContactSupportClickListener(contactSupportClickListener());
    }
    getView().setScanEnabled(scanResultCode != null);
    getView().setScanViewTitle(getContext()
        .getString(R.string.welcome, getUserNameForWelcome()));
    // Van info is read here with no null check, so a RideInfo that reaches this point has to carry
    // it.
    getView().setVanInfo(rideInfo.getVanInfo().getPlateNumberStr(),
        rideInfo.getVanInfo().getPlateNumber());
    if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanDescriptionSecond())) {
      getView().setViaCleVisibility(View.GONE);
    } else {
      getView().setViaCleText(rideInfo.getVanInfo().getVanDescriptionSecond());
      getView().setViaCleVisibility(View.VISIBLE);
    }
    String plateNumber = rideInfo.getVanInfo().getPlateNumber();
    String vehicleModel = null;
    if (TextUtils.isEmpty(rideInfo.getVanInfo().getVanModel())) {
      getView().setVanIdentifierVisibility(View.GONE);
    } else {
      vehicleModel = rideInfo.getVanInfo().getVanModel();
      getView().setVanIdentifier(vehicleModel);
      getView().setVanIdentifierVisibility(View.VISIBLE);
    }
    // Built from whichever parts exist: model text, then a space and the plate text. When only the
    // plate exists the result starts with a space; when neither exists the description is left
    // untouched.
    String vanIconContentDescription = "";
    if (!TextUtils.isEmpty(vehicleModel)) {
      vanIconContentDescription +=
          getResources().getString(R.string.talkback_wait_for_ride_vehicle_model,
              vehicleModel);
    }
    if (!TextUtils.isEmpty(plateNumber)) {
      vanIconContentDescription +=
          " " + getResources().getString(R.string.talkback_wait_for_ride_via_number,
              plateNumber);
    }
    if (!TextUtils.isEmpty(vanIconContentDescription)) {
      getView().setVanIconContentDescription(vanIconContentDescription);
    }

    boolean noDriverName = false;

    String driverFirstName =
        ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getFirstName());

    String driverLastName =
        ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getName().getLastName());

    // The name is chosen in order: first name plus the last name's initial (for last name "Lopez"
    // the character 'L' is passed to the format string), then the first name alone, then null with
    // a warning when both are empty, and otherwise the last name alone.
    if (!TextUtils.isEmpty(driverFirstName) && !TextUtils.isEmpty(driverLastName)) {
      String driverName = getResources().getString(R.string.accepted_proposal_driver_name,
          driverFirstName, driverLastName.charAt(0));
      getView().setDriverName(driverName);
    } else if (!TextUtils.isEmpty(driverFirstName)) {
      getView().setDriverName(driverFirstName);
    } else if (TextUtils.isEmpty(driverLastName)) {
      LOGGER.warning("DriverInfo is received but driver name is missing");
      getView().setDriverName(null);
      noDriverName = true;
    } else {
      getView().setDriverName(driverLastName);
    }

    boolean hideVanImage = TextUtils.isEmpty(rideInfo.getVanInfo().getPhotoUrl());
    hasDriverImage = !TextUtils.isEmpty(
        ObjectUtils.resolveOrNull(() -> rideInfo.getDriverInfo().getImageLink()));

    // Images are not loaded into a destroyed activity. In that case the driver image counts as
    // missing, which feeds the driver-info visibility below.
    boolean activityDestroyed = isActivityDestroyed();
    boolean noDriverImage = false;

    if (hasDriverImage && !activityDestroyed) {
      // A failed load only logs analytics. Returning false lets Glide continue its own handling of
      // the failure or the ready image.
      getView().loadDriverImage(rideInfo.getDriverInfo().getImageLink(), new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
            boolean isFirstResource) {
          AnalyticsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other,
              new HashMap<String, String>() {{
                put("is_driver_img", "True");
                // The field is read when the load finishes, so a later ride's id would be logged
                // if it changed meanwhile.
                put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
              }});
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
          return false;
        }
      });
    } else {
      getView().hideDriverImage();
      noDriverImage = true;
    }

    if (!hideVanImage && !activityDestroyed) {
      getView().loadVanImage(rideInfo.getVanInfo().getPhotoUrl(), new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
            boolean isFirstResource) {
          AnalyticsLogger.logCustomProperty("image_rendering_failure", MParticle.EventType.Other,
              new HashMap<String, String>() {{
                put("is_van_img", "True");
                put("ride_id", String.valueOf(AcceptedProposalController.this.rideId));
              }});
          return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
          return false;
        }
      });
    } else {
      getView().hideVanImage();
    }

    LOGGER.debug("CHECK_NO_SHOW, Accepted_proposal: drawAcceptedRideInfo(), secondsToNoShow: " + rideInfo
        .getSecondsToNoShow());
    // The call-driver layout is updated before the no-show state, which receives the same flag.
    updateCallDriverLayout(isShowCallDriverLayout);

    // Only exactly 0 seconds counts as no-show; null or any positive value does not.
    boolean isNoShow =
        rideInfo.getSecondsToNoShow() != null && rideInfo.getSecondsToNoShow() == 0;

    getView().setNoShowState(isNoShow, isShowCallDriverLayout);

    // The notified flag is cleared outside no-show, so each new entry into no-show logs again. For
    // example, seconds-to-no-show values 30, 0, 0, 10, 0 across draws log two impressions.
    if (!isNoShow) {
      noShowNotified = false;
    }
    if (isNoShow && !noShowNotified) {
      noShowNotified = true;
      AnalyticsLogger.logCustomProperty("no_show_notification_impression", MParticle.EventType.Other,
          new HashMap<String, String>() {{
            put("ride_id", String.valueOf(rideId));
            put("rider_id", String.valueOf(rideInfo.getRiderId()));
            put("driver_id", String.valueOf(rideInfo.getDriverId()));
          }});
    }

    // Driver info shows only when the feature is on, at least one of name or image exists, and the
    // info is not in toggle mode.
    getView().setDriverInfoVisible(featureToggleRepository.showDriverInfoInWaitForRide()
        && (!noDriverName || !noDriverImage) && !shouldToggleDriverInfo);
    getView().setShouldToggleDriverInfo(shouldToggleDriverInfo);

    getView().invalidate();

    showView();
  }

  /**
   * On the first scan tap, the permission-explanation flag is recorded and the supplied popup
   * decides when to open the scanner; later taps open it directly.
   */
  private void onScanClicked(ActionResultCallback popup, View view) {
    logScanToggle(true, true);
    if (!PermissionHelper.hasShownCameraPermission()) {
      PermissionHelper.setShownCameraPermission(true);
      popup.onResult(show -> onScanPopupConfirmed(show));
    } else {
      setScanPopupVisible(true);
    }
  }

  /**
   * Opens the scan popup whatever Boolean the callback passes.
   */
  private void onScanPopupConfirmed(Boolean show) {
    setScanPopupVisible(true);
  }

  /**
   * Maps the flags to the logged action: opened and manual gives "open", opened and automatic
   * gives "auto", closed gives "close".
   */
  private void logScanToggle(boolean isOpened, boolean isManualScan) {
    String result = isOpened ? (isManualScan ? "open" : "auto") : "close";

    AnalyticsLogger.logCustomProperty("camera_scan_qr_toggle", MParticle.EventType.Transaction,
        new HashMap<String, String>() {{
          // When no ride id is stored, String.valueOf turns the null into the text "null".
          put("ride_id", String.valueOf(getRideIdString()));
          put("action", result);
        }});
  }

  private void onScanCloseClicked(View view) {
    logScanToggle(false, true);
    setScanPopupVisible(false);
  }

  private View.OnClickListener contactSupportClickListener() {
    return v -> {
      onContactSupportClicked(v);
    };
  }

  /**
   * The popup always closes. Support is opened and analytics logged only when the hosting activity
   * is a MapActivity: the help center when either help center or contact-us is enabled, otherwise
   * the default support screen.
   */
  private void onContactSupportClicked(View view) {
    setScanPopupVisible(false);
    if (this.activity instanceof MapActivity) {
      RiderConfigurationRepository riderConfigurationRepository =
          RiderConfigurationRepository.getInstance(this.activity);
      if (riderConfigurationRepository.isHelpCenterEnabled() || riderConfigurationRepository
          .isContactUsEnabled()) {
        ((MapActivity) this.activity).openHelpCenter(null, "qr_code", true);
      } else {
        ((MapActivity) this.activity).openDefaultSupport();
      }

      AnalyticsLogger.logCustomProperty("camera_scan_contact_support", MParticle.EventType.Transaction,
          new HashMap<String, String>() {{
            put("ride_id", String.valueOf(getRideIdString()));
          }});
    }
  }

  public RideSupplier getRideSupplier() {
    return rideSupplier;
  }

  public void updatePassengerCount(int count, boolean resetPlusOne) {
    if (resetPlusOne) {
      PlusOneTypesManager.getInstance().cachePlusOneTypes(null, null);
    }
    getView().setPassengerCountView(count);
  }

  public void resetScanState() {
    PlusOneTypesManager.getInstance().cachePlusOneTypes(null, null);
    getView().resetPassengers();
  }

  public void setSheetLayout(int layoutResourceId,
      @NonNull BottomSheetCallback stateCallback) {
    getView().setBottomSheetLayout(layoutResourceId, stateCallback);
  }

  public void setPassengerIconEnabled(boolean shouldBeEnabled) {
    getView().setCanUpdatePassengersIcon(shouldBeEnabled);
  }

  /**
   * Null responses are ignored. The banner title is updated only while the sheet is visible and
   * both title and proposal UUID are present; otherwise the banner is hidden. The UUID is handed
   * to EventDeduplicator as the key for the impression.
   */
  public void onHeartBeatResponse(@Nullable HeartBeatResponse heartBeatResponse) {
    if (heartBeatResponse == null) {
      return;
    }
    InterModalData interModalData = heartBeatResponse.getInterModalData();
    String proposalUUID =
        ObjectUtils.resolveOrNull(() -> interModalData.getProposalUUID());
    if (isViewVisible()) {
      //handle UI for code visibility/invisibility contains title & proposal UUID coming or not

      if (interModalData != null && !TextUtils.isEmpty(interModalData.getTitle())
          && !TextUtils.isEmpty(proposalUUID)) {

        getView().setInterModalTitle(interModalData.getTitle());
        EventDeduplicator
            .INSTANCE
            .trackIfChanged(this.activity, new TripDetailsBannerImpressionAnalyticsLog(proposalUUID),
                proposalUUID);
      } else {
        getView().hideInterModal();
      }
    }

    //handle code only update
    getView().setInterModalData(interModalData);
  }

  public String getEtaDescription() {
    return etaDescription;
  }

  public void setEtaDescription(String etaDescription) {
    this.etaDescription = etaDescription;
  }

  public void hideCallDriverButton() {
    getView().setCallDriverBtnVisibility(View.INVISIBLE);
  }

  public boolean isDriverImageShown() {
    return hasDriverImage;
  }

  public boolean isPassengersViewVisible() {
    return getView().hasViewState(AcceptedProposalTopView.ViewState.PASSENGERS);
  }

  public boolean isNoShowNotified() {
    return noShowNotified;
  }

  public boolean hasEtaDescription() {
    return !TextUtils.isEmpty(etaDescription);
  }

  /**
   * Returns a new method reference on each call, which updateCallDriverLayout attaches to the
   * button.
   */
  private View.OnClickListener callDriverClickListener() {
    return this::onCallDriverClicked;
  }

  /**
   * Null when any link in the account, profile and name chain is missing; a name is formatted with
   * the rider configuration's rules.
   */
  @Nullable
  private String getUserNameForWelcome() {
    PersonName userName =
        ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getResponseManager2()
            .getAccountResponse().getRiderAccount().
                getRiderProfile().getName());

    if (userName != null) {
      return NameFormatter.format(getContext(),
          RiderConfigurationRepository.getInstance(getContext()),
          userName);
    } else {
      LOGGER.warning("No user name was found, returning null");
      return null;
    }
  }

  /**
   * With true the event carries the view's current bottom and top heights; with false it carries 0
   * and the top marker padding.
   */
  private void postBottomSheetHeightEvent(boolean deltaManipulation) {
    ViaRiderApplication.getInstance().getEventBus().post(new BottomSheetHeightEvent(deltaManipulation ? getView().getBottomViewHeight() : 0,
        deltaManipulation ? getView().getTopViewHeight() :
            getResources().getDimensionPixelOffset(R.dimen.map_marker_padding_top),
        deltaManipulation));
  }

  private void onCallDriverClicked(View view) {
    LOGGER.debug("Call driver");
    if (!callDriverPressed) {
      callDriverPressed = true;
      ViaRiderApplication.getInstance().getEventBus().post(new CallDriverEvent(rideSupplier));
    }
  }

  public boolean isBottomSheetExpanded() {
    return getView().isSheetExpanded();
  }

  public void onDriverPopupShown() {
    LOGGER.debug("onDriverPopupShown");
    callDriverPressed = false;
  }

  private void hideCallDriverView() {
    if (callDriverView != null) {
      callDriverView.setVisibility(View.GONE);
    }
  }

  /**
   * A null activity counts as not destroyed, so image loading still proceeds.
   */
  private boolean isActivityDestroyed() {
    return this.activity != null && activity.isDestroyed();
  }

  private View.OnClickListener enterManualCodeClickListener(Integer scanResultCode) {
    return v -> {
      this.onManualCodeEntered(scanResultCode, v);
    };
  }

  /**
   * Passes the expected code to the view for manual entry and logs that manual entry was chosen.
   */
  private void onManualCodeEntered(Integer scanResultCode, View v) {
    getView().setManualCode(scanResultCode);
    AnalyticsLogger.logCustomProperty("camera_scan_manual_code", MParticle.EventType.Transaction,
        new HashMap<String, String>() {{
          put("ride_id", String.valueOf(getRideIdString()));
        }});
  }

  /**
   * Reads the id from RideRepository, not from the rideId field set during drawing, and returns
   * null when none is stored.
   */
  @Nullable private String getRideIdString() {
    Optional<Long> rideId = new RideRepository(this.getContext()).getRideId();
    return rideId.isPresent() ? String.valueOf(rideId.get()) : null;
  }

  private View.OnClickListener tryAgainClickListener() {
    return v -> onScanTryAgainClicked(v);
  }

  private void onScanTryAgainClicked(View v) {
    this.onScanTryAgain();
  }

  private BarcodeAnalyzer.BarcodeListener scanResultListener(Integer scanResultCode,
      boolean autoScanned) {
    return (s) -> {
      handleQrScanResult(autoScanned, scanResultCode, s);
    };
  }

  /**
   * With server validation on, the raw text is sent on and nothing is checked or logged here; a
   * failed configuration lookup counts as off. Otherwise the text is parsed and compared with the
   * expected code. For example, "1234" against 1234 gives a valid popup, while "12a4" throws
   * NumberFormatException and shows an invalid popup with no dismiss action and no result log.
   */
  private void handleQrScanResult(boolean autoScanned, Integer scanResultCode, String s) {

    try {

      boolean isServerValidationQREnabled =
          ObjectUtils.resolveOrElse(() -> this.isQrServerValidationEnabled(), Boolean.FALSE);

      if(isServerValidationQREnabled) {
        postScanEventIfNotBoarded(s, autoScanned);
      }
      else {
        final boolean scanResult;
        scanResult = Integer.parseInt(s) == scanResultCode;
        // The success event is posted from the dismiss callback, only for a match, so boarding
        // proceeds after the popup closes.
        applyScanPopup(autoScanned, scanResult,
            (() -> this.postScanResultIfNeeded(scanResult, autoScanned)), false);
        logScanResult(scanResult, autoScanned);
      }
    } catch (NumberFormatException ignorable) {
      applyScanPopup(autoScanned, false, null, false);
    }
  }

  /**
   * Scans arriving after the ride is already boarded are dropped.
   */
  private void postScanEventIfNotBoarded(String s, boolean autoScanned) {
    RideStatus rideStatus = HeartBeatManager.getInstance().getRideStatus();

    if(RideStatus.BOARDED != rideStatus) {
      ViaRiderApplication.getInstance().getEventBus()
          .post(new QrCodeScanEvent(s, autoScanned));
    }
  }

  private Boolean isQrServerValidationEnabled() {
    return RiderConfigurationRepository.getInstance(getContext())
        .getAppConfigurationMap().isQRServerValidation();
  }

  private void postScanResultIfNeeded(boolean scanResult, boolean autoScanned) {
    if (scanResult) {
      this.postScanResultEvent(autoScanned);
    }
  }

  /**
   * Automatic scans use the view's callback popup; manual ones show the popup directly against the
   * activity.
   */
  private void applyScanPopup(boolean autoScanned, boolean qrCodeValid,
      DismissCallback dismissCallback, boolean cleanMessageResult) {
    if (autoScanned) {
      getView().showScanPopupWithCallback(qrCodeValid, dismissCallback, cleanMessageResult);
    } else {
      getView().showScanPopupDirect(qrCodeValid, this.activity, dismissCallback,
          cleanMessageResult);
    }
  }

  /**
   * A null code marks a result already validated on the device.
   */
  private void postScanResultEvent(boolean autoScanned) {
    ViaRiderApplication.getInstance().getEventBus()
        .post(new QrCodeScanEvent(null, autoScanned));
  }

  private void logScanResult(boolean scanResult, boolean autoScanned) {
    AnalyticsLogger.logCustomProperty("camera_scan_qr_result", MParticle.EventType.Transaction,
        new HashMap<String, String>() {{
          // Here the id is put as is, so a missing id is stored as a null value rather than the
          // text "null".
          put("ride_id", getRideIdString());
          put("result", scanResult ? "Success" : "error");
          put("source", autoScanned ? "qr_scan" : "manual_code");
        }});
  }

  public void onScanTryAgain() {
    getView().showScanRetry(true);
    logCameraScanFailed();
  }

  private void logCameraScanFailed() {
    AnalyticsLogger.logCustomProperty("camera_scan_qr_failed", MParticle.EventType.Transaction,
        new HashMap<String, String>() {{
          put("ride_id", getRideIdString());
          put("result", "retry");
        }});
  }

  public void onEtaChanged(String etaDescription) {
    // No-op
  }

  /**
   * Acts only when the requested state differs from what the view shows. The click listener is
   * attached or removed, and a height event is posted, because the layout size changes.
   */
  private void updateCallDriverLayout(boolean isShowCallDriverLayout) {
    boolean stateChanged = getView().isCallDriverShown() != isShowCallDriverLayout;
    if (stateChanged) {
      LOGGER.debug("CHECK_NO_SHOW, showCallDriverLayout: " + isShowCallDriverLayout);
      getView().setCallDriverClickListener(isShowCallDriverLayout ? callDriverClickListener() : null);

      postBottomSheetHeightEvent(true);
    }
  }

  /**
   * Calls the parent's showView directly, skipping this class's expansion, timer, listener and
   * height-event steps.
   */
  private void showDriverStatusTitle(String title, String subTitle) {
    super.showView();
    getView().showDriverStatusTitle(title, subTitle);
  }

  /**
   * Can be called when no timer exists; the field always ends null.
   */
  private void cancelAutoHideTimer() {
    LOGGER.debug("WFR_BottomSheet: dispose bottom sheet autohide timer");
    if (autoHideTimer != null) {
      autoHideTimer.dispose();
    }
    autoHideTimer = null;
  }

  /**
   * Marks the interaction as automatic before collapsing, so the resulting onStateChanged2 logs it
   * that way. The throws clause matches the Rx Action that the timer subscribes with.
   */
  private void autoCollapseDrawer() throws Exception {
    drawerInteractionType = "automatic";
    getView().setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED, false);
  }

  public void setInterModalListener(@Nullable View.OnClickListener onClickListener) {
    getView().setInterModalClickListener(onClickListener);
  }

  /**
   * Only the true case updates the local flag.
   */
  public void setScanPopupVisible(boolean visible) {
    getView().setShowScanPopup(visible);
    if (visible) {
      scanPopupVisible = true;
    }
  }

  @Override public void onSlide2(View bottomSheet, float v) {
    BottomSheetHelper.onSlide(this, bottomSheet, v);
  }

  @Override public void onStateChanged2(@NonNull View bottomSheet, int newState) {
    LOGGER.debug("WFR_BottomSheet: bottom sheet state changed to " + newState);
    // Any state change, including a user drag, stops a pending auto-collapse.
    cancelAutoHideTimer();

    switch (newState) {
      // 4 and 3 are BottomSheetBehavior's collapsed and expanded states; other states, such as
      // dragging, are ignored.
      case 4: // collapsed
      case 3: { // expanded
        // Height is reported only while the sheet is visible; otherwise the reset values are sent.
        postBottomSheetHeightEvent(isViewVisible());
        AnalyticsLogger.logCustomProperty("wait_for_ride_drawer_interaction",
            MParticle.EventType.Navigation, new
            HashMap<String, String>() {{
              put("interaction_type", drawerInteractionType);
              put("drawer_state",
                  newState == 3 ? "opened"
                      : "closed");
            }});
        drawerInteractionType = "swipe";
      }
    }
  }

  @Override public int getStateToPerformCloseAction() {
    return BottomSheetHelper.getStateToPerformCloseAction(this);
  }

  /**
   * Always shows the invalid-result variant with no dismiss action. The first flag chooses the
   * popup variant and the second is passed as cleanMessageResult.
   */
  public void showScanPopup(boolean isQRScanned, boolean isFullFlow) {
    applyScanPopup(isQRScanned, false, null, isFullFlow);
  }

  /**
   * Shows a valid-result popup that closes one second after dismissal. The argument is passed
   * where the auto-scan flag goes, so it chooses both the popup variant and the logged source.
   */
  public void onScanPopupRequested(boolean cleanMessageResult) {
    applyScanPopup(cleanMessageResult, true, () -> {
      hideScanPopupDelayed();
    }, false);
    logScanResult(true, cleanMessageResult);
  }

  private void hideScanPopupDelayed() {
    // Handler() binds to the calling thread's looper, so this must run on a looper thread, as the
    // view callbacks do.
    new Handler().postDelayed(() -> hideScanPopup(), TimeUnit.SECONDS.toMillis(1));
  }

  private void hideScanPopup() {
    setScanPopupVisible(false);
  }

  /**
   * Logs "open" when the trip is from a referral and "auto" otherwise, then opens the popup unless
   * it is already flagged visible.
   */
  public void onScanPopupAutoShow(boolean isTripFromReferral) {
    logScanToggle(true, isTripFromReferral);
    if (!scanPopupVisible) {
      setScanPopupVisible(true);
    }
  }
}
