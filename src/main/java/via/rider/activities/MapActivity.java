package via.rider.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import maacom.saptco.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.multileg.MultiLegData;
import via.rider.activities.multileg.MultilegRouteViewModel;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.activities.tickets.AddTicketActivity;
import via.rider.activities.tickets.TicketsActivity;
import via.rider.activities.tickets.WebTicketsActivity;
import via.rider.activities.tickets.WebTicketsStage;
import via.rider.analytics.AnalyticsManager;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.billing.BookRideDialogAction;
import via.rider.analytics.logs.billing.BookRideDialogClickAnalyticsLog;
import via.rider.analytics.logs.billing.BookRideDialogImpressionAnalyticsLog;
import via.rider.analytics.logs.billing.BookRideDialogResult;
import via.rider.analytics.logs.billing.BookRideDialogSource;
import via.rider.analytics.logs.billing.BookRideDialogType;
import via.rider.builders.WebPaymentActivityBuilder;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.ViaDrawerToggle;
import via.rider.components.components.AddressBottomView;
import via.rider.components.components.ImmediatePrebookingShadowView;
import via.rider.components.components.ToolbarViewNew;
import via.rider.components.components.timetable.PublicTransportTimetableBottomView;
import via.rider.components.ticket.ConcessionViewModel;
import via.rider.controllers.AcceptedProposalController;
import via.rider.controllers.BookRideFlowController;
import via.rider.controllers.ErrorHandler;
import via.rider.controllers.InRideController;
import via.rider.controllers.InterModalTopPresenter;
import via.rider.controllers.RideLayoutsView;
import via.rider.controllers.SupportActionsController;
import via.rider.databinding.RideMapViewBindingBase;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.dialog.SubscriptionAnnouncementDialog;
import via.rider.dialog.dialogs.AlertDialogData;
import via.rider.eventbus.event.CloseActiveDialogEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.MapCameraPaddingEvent;
import via.rider.eventbus.event.MultiLegEvent;
import via.rider.features.consent_manager.usecase.ApplyConsentUseCase;
import via.rider.features.consent_manager.usecase.ShouldShowConsentIntroUseCase;
import via.rider.features.consent_manager.view.ConsentManagerIntroBottomSheet;
import via.rider.features.payment_methods.PaymentMethodsLoaderActivity;
import via.rider.features.subservices.SubServicesViewModel;
import via.rider.features.subservices.usecase.PolygonCameraFitter;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.ride.ProposalContainer;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.request.AddCreditCardRequest;
import via.rider.frontend.request.WebVerificationDetailsRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetLineInfoResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.fragments.MenuMetadataUpdater;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.interfaces.NavigationMenuListener;
import via.rider.interfaces.PayloadWithCore;
import via.rider.interfaces.PaymentCallback;
import via.rider.interfaces.PaymentScreen;
import via.rider.interfaces.WebPaymentListener;
import via.rider.managers.HeartBeatManager;
import via.rider.managers.KioskModeManager;
import via.rider.managers.ShareConfigLoader;
import via.rider.managers.WebPaymentListenerManager;
import via.rider.model.CenteringButtonType;
import via.rider.model.LocationSelectionState;
import via.rider.model.LogoutHelper;
import via.rider.model.NavigationDrawerItem;
import via.rider.model.PaymentVerificationRequest;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.ProposalDeeplinkWrapper;
import via.rider.model.payments.BraintreePaymentProvider;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.viewModel.PaymentMethodViewModel;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.StateMachineHolder;
import via.rider.statemachine.events.AuthErrorEvent;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleCurrentLocationButtonEvent;
import via.rider.statemachine.events.idle.ClickIdleLocationButtonWithGpsTurnedOffEvent;
import via.rider.statemachine.events.map.MapReadyEvent;
import via.rider.statemachine.events.proposal.ClickCancelPrescheduleProposalButtonEvent;
import via.rider.statemachine.events.proposal.ConfirmProposalEvent;
import via.rider.statemachine.events.proposal.DeeplinkReceivedEvent;
import via.rider.statemachine.events.proposal.PaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsAcceptedEvent;
import via.rider.statemachine.events.proposal.TermsAndConditionsRejectedEvent;
import via.rider.statemachine.events.proposal.error.PaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.error.ProposalResetToFirstIdleStateErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PreschedulePaymentNonceResponseEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.payload.DeeplinkPayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.accepted.AcceptedState;
import via.rider.statemachine.states.boarded.BoardedState;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;
import via.rider.statemachine.states.idle.SetOriginState;
import via.rider.statemachine.states.idle.suggestions.SetDestinationAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginAfterProposalState;
import via.rider.statemachine.states.idle.suggestions.SetOriginLastKnownLocationState;
import via.rider.statemachine.states.interfaces.EditIdleAddressStateInterface;
import via.rider.statemachine.states.interfaces.IMultilegProposalState;
import via.rider.statemachine.states.interfaces.IdlePublicTransportationLineDetailsInterface;
import via.rider.statemachine.states.interfaces.IdlePublicTransportationTimetableInterface;
import via.rider.statemachine.states.interfaces.MapMovingStateInterface;
import via.rider.statemachine.states.interfaces.SetOnMapInterface;
import via.rider.statemachine.states.proposal.ProposalPricingBreakdownState;
import via.rider.statemachine.states.proposal.ProposalState;
import via.rider.statemachine.states.proposal.ProposalsListState;
import via.rider.statemachine.states.proposal.RequestingProposalPricingBreakdownResponseState;
import via.rider.statemachine.states.proposal.error.GetProposalShowBottomSheetErrorState;
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownErrorState;
import via.rider.statemachine.states.proposal.error.ProposalPricingBreakdownUnavailableErrorState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleProposalsListState;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingImmediateAcceptPrescheduleProposalState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;
import via.rider.statemachine.viewaction.ApiErrorAnnouncementAction;
import via.rider.statemachine.viewaction.ApiErrorViewAction;
import via.rider.statemachine.viewaction.IntentViewActionPayload;
import via.rider.statemachine.viewaction.LineInfoViewAction;
import via.rider.statemachine.viewaction.MapCameraUpdatePayload;
import via.rider.statemachine.viewaction.PeekHeightViewAction;
import via.rider.statemachine.viewaction.RouteViewAction;
import via.rider.statemachine.viewaction.UnsupportedAppViewActionPayload;
import via.rider.statemachine.viewaction.ViewAction;
import via.rider.uimodel.MarkersViewState;
import via.rider.usecases.booking.MultilegZoomUseCase;
import via.rider.usecases.booking.RouteZoomUseCase;
import via.rider.util.AlertDialogUtils;
import via.rider.util.AnalyticsEventUtils;
import via.rider.util.AnnouncementUtils;
import via.rider.util.DeeplinkIntentResolver;
import via.rider.util.DialogUtils;
import via.rider.util.InboxUtils;
import via.rider.util.IntentUtils;
import via.rider.util.KeyboardVisibilityMonitor;
import via.rider.util.KioskModeUserManager;
import via.rider.util.EmailIntentUtils;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.person.PersonName;
import via.rider.util.NameFormatter;
import via.rider.util.LatLngConverter;
import via.rider.util.LocationProvider;
import via.rider.util.PermissionHelper;
import via.rider.util.PolygonsInfoDebugUtil;
import via.rider.util.ProfileUtils;
import via.rider.util.ResourceUtils;
import via.rider.viewmodel.AddressesViewModel;
import via.rider.viewmodel.IdleMapViewModel;
import via.rider.viewmodel.IdleStateViewModel;
import via.rider.viewmodel.IdleViewModel;
import via.rider.viewmodel.LegacyMapViewModel;
import via.rider.viewmodel.ManagerViewModel;
import via.rider.viewmodel.PolygonsViewModel;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalMapViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.rider.viewmodel.PublicTransportVehicleLiveRouteViewModel;
import via.rider.viewmodel.RideWaitingParams;
import via.rider.viewmodel.SearchingForDriverViewModel;
import via.rider.viewmodel.ToolbarViewModel;
import via.rider.viewmodel.TripGlobalViewModel;
import via.rider.viewmodel.TripSupportButtonViewModel;
import via.rider.viewmodel.ViaRiderStateMachineViewModel;
import via.smvvm.BaseViewModel;
import via.smvvm.TransientState;
import via.smvvm.UiAction;
import via.smvvm.ViewActionDispatcher;
import via.smvvm.dimensions.DimensionSpec;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.statemachine.Event;
import via.statemachine.State;
import via.statemachine.interfaces.StateChangeListener;

/**
 * Main map screen. View actions emitted by the state machine view models are handled in onViewAction.
 */
public class MapActivity extends PaymentMethodActivity implements NavigationMenuListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, StateChangeListener {

    private static final ViaLogger logger = ViaLogger.getLogger(MapActivity.class);

    /**
     * Intent key for a serialized HeartBeatResponse. onCreate fills it from HeartBeatManager when
     * the caller gave none, handles it once there, and centerOnStartLocation2 reads it again after
     * the map is ready to decide whether MapReadyEvent is dispatched.
     */
    private static final String EXTRA_INITIAL_HEARTBEAT = "via.rider.activities.MapActivity.EXTRA_INITIAL_HEARTBEAT";
    private static final String EXTRA_CURRENT_LOCATION_LAT = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT";
    private static final String EXTRA_CURRENT_LOCATION_LNG = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG";
    /**
     * The three WAV extras are copied into LegacyMapViewModel as Optionals by handleWavExtras and
     * then removed from the Intent, so each value is consumed once per Intent.
     */
    private static final String WAV_MESSAGE_EXTRA = "via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA";
    private static final String WAV_APP_PACKAGE_EXTRA = "via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA";
    private static final String WAV_APP_WEB_URL_EXTRA = "via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA";
    /**
     * These three message extras compete: handleMessageExtras consumes at most one of them per
     * call, trying email verification, then welcome, then the message to the rider.
     */
    private static final String EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA = "via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA";
    private static final String WELCOME_MESSAGE_EXTRA = "via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA";
    private static final String MESSAGE_TO_RIDER_EXTRA = "via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA";
    /**
     * Its key carries the MyNextJourneysActivity prefix; onActivityResult reads it from the result
     * data of the next-journeys screen, not from this activity's own Intent.
     */
    private static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";

    /**
     * Request codes for screens started for a result. Every code is first offered to
     * LegacyMapViewModel and to the registered view models; this class's own switch in
     * onActivityResult only acts on the profile, next-journey and promo-code codes.
     */
    private static final int FAVORITES_ACTIVITY_REQUEST_CODE = 5;
    private static final int PROMO_CODE_REQUEST = 7;
    private static final int RIDE_CREDIT_REQUEST_CODE = 8;
    private static final int VIAPASS_REQUEST_CODE = 10;
    private static final int CODE_NEXT_JOURNEY = 12;
    private static final int ACTIVITY_ADD_PAYMENT_REQUEST_CODE = 14;
    private static final int PROFILE_CHANGED_ACTIVITY_REQUEST_CODE = 3124;
    /**
     * Passed to PermissionHelper when the centering button asks for location access; the answer
     * returns through onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Zoom used by onCurrentLocationPicked for states that have no location handling of their own.
     */
    private static final float DEFAULT_MAP_ZOOM = 17.0F;

    /**
     * Holds the callbacks registered by requestPermissions; onRequestPermissionsResult forwards
     * every result to it, which is the only way onLocationPermissionResult is reached.
     */
    @NonNull
    private final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Null until onMapReady stores it. While null, initMap keeps requesting the map on each start,
     * and style and UI settings are not applied.
     */
    protected GoogleMap googleMap;
    /**
     * The API-error dialog currently shown through show_api_error_action; its dismiss listener
     * clears it and closeActiveDialogs dismisses it.
     */
    private DialogFragment dialogFragment;
    private RideMapViewBindingBase binding;
    /**
     * -1 means no style has been applied yet. It changes only when a style is actually set on a
     * non-null map, so a call made before the map exists does not block a later one with the same
     * value.
     */
    private int currentMapStyle = -1;
    protected ViaDrawerToggle drawerToggle;
    private ViewActionDispatcher stateMachine;
    @Nullable
    private String profileName;
    /**
     * Every state-machine view model registered through getViewModelLiveData, keyed by its class.
     * onActivityResult walks the values and getPolygonsViewModel reads from it; a class registered
     * twice keeps only the LiveData from its latest registration.
     */
    private HashMap<Class<? extends BaseViewModel>, MutableLiveData<? extends ViaRiderStateMachineViewModel>> viewModelLiveDataMap = new HashMap<>();
    /**
     * Set when refreshAfterResume is called while the screen is not resumed; onResume then runs
     * the refresh, which clears it.
     */
    private boolean pendingRefresh;
    private SubServicesViewModel subservicesManager;
    /**
     * True between onResume and onPause; refreshAfterResume does its work only while this holds
     * and otherwise defers.
     */
    private boolean resumed;
    /**
     * The alert last shown for SHOW_ALERT_DIALOG_ACTION, kept so an identical alert is not shown
     * twice; its dismiss listener resets it to null.
     */
    private AlertDialogData activeDialog;
    /**
     * Created in onCreate before bindViewModels, which hands it to ProposalMapViewModel; each
     * value posted there reaches the map view through onMarkersViewStateChanged.
     */
    private MutableLiveData<MarkersViewState> markersViewStateData;

    /**
     * Base style JSON and its variant with business points of interest, both built in onMapReady;
     * setMapStyleByTheme chooses between them.
     */
    private String mapStyleJson;
    private String mapStyleWithPoi;

    /**
     * One observer instance is shared by every view model registered through getViewModelLiveData,
     * so all their UiActions funnel into onViewAction.
     */
    private final Observer<UiAction> viewActionObserver = this::onViewAction;
    /**
     * The active location-update subscription, or null when none runs; onStateChanged starts and
     * stops it and onDestroy removes it.
     */
    private LocationCallback locationCallback;
    private LegacyMapViewModel legacyMapViewModel;
    private ViewModelProvider viewModelProvider;
    /**
     * Set by the map when it activates the LocationSource installed in onMapReady and cleared on
     * deactivation; onLocationUpdated passes locations to it only while set.
     */
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private PublicTransportVehicleLiveRouteViewModel publicTransportRouteViewModel;
    /**
     * Kept in a field so subscribe in onCreate and unsubscribe in onDestroy pass the same
     * reference.
     */
    StateChangeListener stateChangeListener = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the seasonal configuration is marked as loaded before the
        // base activity sets itself up.
        SeasonalConfigRepository.getInstance().setAppLoaded(this);

        super.onCreate(savedInstanceState);
        // Favourite mode stops here: no binding, view models or state-machine subscription are
        // created, which is why each later lifecycle override checks binding for null first.
        if (this instanceof FavoritePickupDropoffActivity) {
            // the favourite mode: the booking map that opened it keeps the one state machine
            FavoriteMode.start(this);
            return;
        }
        viewModelProvider = new ViewModelProvider(this);

        // When the caller passed no heartbeat, the manager's last response is stored in the Intent
        // so both the handling below and centerOnStartLocation2 see it; when the manager has none
        // either, the extra stays absent.
        if (!getIntent().hasExtra(EXTRA_INITIAL_HEARTBEAT) && HeartBeatManager.getInstance().getLastHeartBeatResponse() != null) {
            getIntent().putExtra(EXTRA_INITIAL_HEARTBEAT, (Serializable) HeartBeatManager.getInstance().getLastHeartBeatResponse());
        }

        // Each new map screen starts with the email-resent flag cleared; refreshAfterResume clears
        // it again after a profile change.
        RepositoriesContainer.getInstance().getEmailVerificationRepository().setEmailResent(false);

        stateMachine = StateMachineHolder.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_map);
        binding.setLifecycleOwner(this);

        markersViewStateData = new MutableLiveData<>();
        // Observed with this activity as lifecycle owner, so marker states reach the map view only
        // while the activity is at least started.
        markersViewStateData.observe(this, this::onMarkersViewStateChanged);

        // Initializes the Maps library before the view models bound below can build camera updates
        // or other map objects.
        MapsInitializer.initialize(this);
        // The shared machine is reset and this activity subscribed before any view model
        // registers, so onStateChanged sees transitions from the fresh start onward.
        stateMachine.reset();
        stateMachine.subscribe(stateChangeListener);
        // bindViewModels is where legacyMapViewModel gets its value; every legacyMapViewModel call
        // below depends on it having run first.
        bindViewModels(binding);
        // MapView needs the activity lifecycle forwarded to it; onCreate here, and the matching
        // calls in onStart, onResume, onPause, onStop, onSaveInstanceState, onLowMemory and
        // onDestroy.
        binding.mapView.onCreate(savedInstanceState);
        // The layout is drawn behind the status bar; getTopPaddingHeight then includes the status
        // bar height in the map's top padding.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_color));
        setupDrawerToggle();
        binding.centeringButton.setOnClickListener(this::onCenteringButtonClicked);
        // One ErrorHandler is shared by the in-ride controller and the legacy model, and its error
        // view also goes to BookRideFlowController.
        ErrorHandler errorHandler = new ErrorHandler(binding.errorLayout);
        // Created before BookRideFlowController, which receives this controller's cancel and board
        // buttons.
        AcceptedProposalController acceptedProposalController = new AcceptedProposalController(binding.acceptedProposalLayout, binding.acceptedProposalButtonsLayout, this);
        legacyMapViewModel.setAcceptedProposalController(acceptedProposalController);
        legacyMapViewModel.setRideLayoutsView(new RideLayoutsView(binding.rideTopLayout, binding.rideBottomLayout));
        legacyMapViewModel.setInRideController(new InRideController(binding.inRideLayout, errorHandler));
        legacyMapViewModel.setInterModalTopPresenter(new InterModalTopPresenter(findViewById(R.id.inter_modal_top_view)));
        legacyMapViewModel.setErrorHandler(errorHandler);
        legacyMapViewModel.setDrawerLayout(binding.drawerLayout);
        legacyMapViewModel.setBookRideFlowController(new BookRideFlowController(findViewById(R.id.btnSetPickup), findViewById(R.id.btnSetDropoff), findViewById(R.id.confirm_proposal_button), errorHandler.getErrorView(), acceptedProposalController.getCancelRideButton(), acceptedProposalController.getBoardRideButton(), findViewById(R.id.bottomButtonsLayout)));
        legacyMapViewModel.setRideInfoView(binding.rideInfoView);
        legacyMapViewModel.setSupportActionsController(new SupportActionsController(this, legacyMapViewModel));
        legacyMapViewModel.setPickupPinView(binding.pickupPinView);
        legacyMapViewModel.setStatusView(binding.statusView);

        legacyMapViewModel.setTippingView(binding.tippingView);
        legacyMapViewModel.setConcessionView(binding.concessionView, viewModelProvider.get(ConcessionViewModel.class));
        legacyMapViewModel.setSupportActionsView(binding.supportActionsView);

        legacyMapViewModel.setInRideLocationButton(binding.inRideLayout.findViewById(R.id.ivInRideLocation));
        legacyMapViewModel.setProgressView(binding.progressView);
        // The legacy model drives payments through this adapter: dismiss finishes the activity,
        // setProgress switches the map style, showBitmap stores a shared bitmap and startPayment
        // requests a nonce.
        legacyMapViewModel.setPaymentScreen(new PaymentScreen() {
            @Override
            public void dismiss() {
                finish();
            }

            @Override
            public LayoutInflater getLayoutInflater() {
                return MapActivity.this.getLayoutInflater();
            }

            @Override
            public void setProgress(int mapStyle) {
                MapActivity.this.setMapStyleByTheme(mapStyle);
            }

            @Override
            public void showBitmap(Bitmap bitmap) {
                BaseViaRiderActivity.setSharedBitmap(bitmap);
            }

            @Override
            public void startPayment(PaymentRequest paymentRequest, PaymentAction paymentAction, String nonceLessAction, PaymentCallback paymentCallback) {
                // The subscription is held in this activity's disposables. Disposing it reports
                // onCancel, a response reports onSuccess with null when the Optional is empty, and
                // a failure reports onError.
                addDisposable(getPaymentNonceForRequest(paymentRequest, paymentAction, nonceLessAction)
                        .doOnDispose(paymentCallback::onCancel)
                        .subscribe(paymentResponse -> paymentCallback.onSuccess(paymentResponse.orElse(null)),
                                paymentCallback::onError));
            }

            @Override
            public BaseViaRiderActivity getActivity() {
                return MapActivity.this;
            }
        });


        // A proposal deeplink is dispatched before the initial heartbeat is handled; its extra is
        // removed on reading, so a later call with the same Intent dispatches nothing.
        handleProposalDeeplink(getIntent());
        if (getIntent().hasExtra(EXTRA_INITIAL_HEARTBEAT)) {
            // Handled with the flag set to true; the extra stays in the Intent for
            // centerOnStartLocation2 after the map is ready.
            HeartBeatResponse initialHeartBeat = (HeartBeatResponse) getIntent().getSerializableExtra(EXTRA_INITIAL_HEARTBEAT);
            if (initialHeartBeat != null) {
                legacyMapViewModel.handleHeartBeat(initialHeartBeat, true);
            }
        }

        // Intent extras are moved into the legacy model before its onCreate runs, so it starts
        // with the messages, WAV data and profile deeplink already set.
        handleMessageExtras(getIntent(), legacyMapViewModel);
        handleWavExtras(getIntent(), legacyMapViewModel);
        handleProfileDeeplink(getIntent(), legacyMapViewModel);
        legacyMapViewModel.onCreate();

        // Account responses reach onAccountResponse while this activity's lifecycle is active.
        RepositoriesContainer.getInstance().getResponseManager().observeAccount(this, this::onAccountResponse);

        // Registration lets the @Subscribe methods below receive padding, tipping, fare, dialog
        // and logout events on the main thread; onDestroy unregisters.
        ViaRiderApplication.getInstance().getEventBus().register(this);
        legacyMapViewModel.subscribeToUpdates();

        if (featureToggleRepository.isCallPlusOneTypesOnLaunch()) {
            legacyMapViewModel.loadPlusOneTypes();
        }
        // The share configuration is fetched only when stored credentials exist; without them
        // nothing is requested.
        Optional<WhoAmI> credentialsOptional = RepositoriesContainer.getInstance().getCredentialsRepository().getCredentials();
        if (credentialsOptional.isPresent()) {
            new ShareConfigLoader().fetch(this, credentialsOptional.get(), false, null);
        }
    }

    /**
     * Returns 0; onCreate inflates the layout itself through data binding.
     */
    @Override
    public int getLayoutResId() {
        return 0;
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The legacy model sees every result first; the state-machine view models are offered it
        // next, and the switch below runs regardless of what they did.
        legacyMapViewModel.onActivityResult(requestCode, resultCode, data);

        // Only view models whose getRequestCodes contains the code are asked, and the loop stops
        // at the first one that reports it handled. The map is a HashMap, so when two view models
        // claim the same code, which one is asked first is not fixed.
        for (MutableLiveData viewModel : viewModelLiveDataMap.values()) {
            boolean handleSubmissionResult = viewModel.getValue() != null && ((ViaRiderStateMachineViewModel) viewModel.getValue()).getRequestCodes().contains(requestCode);
            if (handleSubmissionResult) {
                boolean handled = ((ViaRiderStateMachineViewModel) viewModel.getValue()).handleActivityResult(requestCode, resultCode, data);
                if (handled) {
                    break;
                }
            }
        }

        switch (requestCode) {
            // Example: the profile screen returns RESULT_OK before onResume has run, so
            // refreshAfterResume finds resumed false, sets pendingRefresh, and onResume performs
            // the refresh.
            case PROFILE_CHANGED_ACTIVITY_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    logger.debug("CHECK_LOGOUT, logout");
                    refreshAfterResume();
                }
                break;

            case CODE_NEXT_JOURNEY:
                // Closes the drawer only when the next-journeys screen reported that a pickup time
                // is to be set and the drawer is still open; a missing extra counts as false.
                if (resultCode == RESULT_OK && data != null && data.hasExtra(SET_PICKUP_TIME_EXTRA) && data.getBooleanExtra(SET_PICKUP_TIME_EXTRA, false) && binding.drawerLayout.isDrawerOpen2()) {
                    binding.drawerLayout.closeDrawers();
                }
                break;
            case PROMO_CODE_REQUEST:
                if (resultCode == RESULT_OK) {
                    // After a promo code is accepted, polygons are fetched again and stored with
                    // setServiceAreaResponse; resolveOrNull yields null when no PolygonsViewModel
                    // is registered, and then nothing is fetched.
                    PolygonsViewModel polygonsViewModel = ObjectUtils.resolveOrNull(() -> getPolygonsViewModel());
                    if (polygonsViewModel != null) {
                        polygonsViewModel.fetchPolygons(polygonsViewModel::setServiceAreaResponse);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ViaDrawerLayout drawerLayout = binding.drawerLayout;
        // Priority order: an open drawer closes first, then LegacyMapViewModel may claim the
        // press, then the bottom sheets below; only the remaining cases reach the state machine.
        if (drawerLayout != null && drawerLayout.isDrawerOpen2()) {
            binding.drawerLayout.closeDrawers();
        } else if (legacyMapViewModel.shouldHandleBackPress()) {
            legacyMapViewModel.handleBackPress();
        } else if (binding.multiLegBottomView.getVisibility() != View.VISIBLE && stateMachine.getState().getClass() != ProposalsListState.class) {
            // Exact class again: on the prescheduled proposals list, back cancels the list instead
            // of sending the generic back event.
            if (stateMachine.getState().getClass() == PrescheduleProposalsListState.class) {
                stateMachine.dispatch(new Event.Builder(ClickCancelPrescheduleProposalButtonEvent.class));
            } else if (binding.addressBottomView.getCurrentViewType() != AddressBottomView.ViewType.POI_SELECTION
                    && binding.addressBottomView.getCurrentViewType() != AddressBottomView.ViewType.MANUAL_SELECTION
                    && binding.timetableBottomView.getCurrentViewType() != PublicTransportTimetableBottomView.ViewType.TIME_TABLE) {
                // An expanded pickup/dropoff sheet collapses first; the next back press, with the
                // sheet collapsed, sends the back event.
                if (binding.addressBottomView.getCurrentViewType() == AddressBottomView.ViewType.PICKUP_DROPOFF
                        && binding.addressBottomView.getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED) {
                    new ViewModelProvider(this).get(AddressesViewModel.class).collapseAddressView(binding.addressBottomView);
                } else {
                    stateMachine.dispatch(new Event.Builder(ClickActivityBackButtonEvent.class));
                }
            } else {
                // From POI or manual selection, or from the full timetable, back returns the
                // sheets to their default views without telling the state machine.
                binding.addressBottomView.setViewType(AddressBottomView.ViewType.PICKUP_DROPOFF);
                binding.timetableBottomView.resetViewType();
            }
        } else {
            stateMachine.dispatch(new Event.Builder(ClickActivityBackButtonEvent.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        logger.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");
        // Only a proposal deeplink is taken from a new Intent; WAV, message, profile and heartbeat
        // extras are read in onCreate alone. getIntent is not replaced here, so handlePageDeeplink
        // in onStart still reads the original Intent.
        handleProposalDeeplink(intent);
    }

    @Override
    public void onMenuItemSelected(@NonNull NavigationDrawerItem item, @Nullable MenuItem menuItem) {
        // These items need the network: offline, a message is shown and nothing opens. Other items
        // proceed offline, and several of them check connectivity again through
        // checkConnectivityThen.
        if (!ConnectivityUtils.isConnected(this) && (item == NavigationDrawerItem.EDIT_PROFILE
                || item == NavigationDrawerItem.RIDE_CREDIT
                || item == NavigationDrawerItem.BILLING
                || item == NavigationDrawerItem.VIAPASS
                || item == NavigationDrawerItem.SCHEDULED_RIDES
                || item.equals(NavigationDrawerItem.FEEDBACK)
                || item == NavigationDrawerItem.CONCESSION_VISUALIZATION
        )) {
            DialogUtils.showNoConnectionMessage(this);
            return;
        }

        switch (item) {
            case EDIT_PROFILE:
                AnalyticsLogger.logCustomEvent("Clicked on Edit Profile");
                startActivityForResultWithAnimation(new Intent(this, ProfileActivity.class), PROFILE_CHANGED_ACTIVITY_REQUEST_CODE);
                break;
            case FAVORITES:
                AnalyticsLogger.logCustomEvent("Clicked on Favorites");
                openFavorites();
                break;
            case PROMO_CODES:
                startActivityForResultWithAnimation(new Intent(this, PromoCodesActivity.class), PROMO_CODE_REQUEST);
                break;
            case SHARE:
                AnalyticsLogger.logCustomEvent("Clicked on Share");
                openSpreadTheLove();
                break;
            case FREE_RIDES:
                AnalyticsLogger.logCustomEvent("Clicked on Free Rides");
                openSpreadTheLove();
                break;
            case RIDE_CREDIT:
                AnalyticsLogger.logCustomEvent("Clicked on Ride Credit");
                onRideCreditClicked(null);
                break;
            case BILLING:
                // Billing does nothing unless the kiosk billing flag is on. With a saved card or
                // payment method, the edit screen opens with the current list; otherwise the
                // add-payment flow starts.
                if (KioskModeManager.BillingFlags.isEnabled()) {
                    AnalyticsLogger.logCustomEvent("Clicked on Billing");

                    if (ProfileUtils.hasCreditCard() || ProfileUtils.hasPaymentMethod()) {
                        startActivityWithDefaultAnimation(EditCreditCardActivity.createIntent(this, null, ObjectUtils.resolveOrNull(() -> getPaymentMethodsForEdit())));
                    } else {
                        onAddPaymentMethodClicked();
                    }
                }
                break;
            case VIAPASS:
                AnalyticsLogger.logCustomEvent("Clicked on ViaPass");
                onViaPassClicked(null);
                break;
            case WEB_TICKETS:
                openWebTicketsStage(WebTicketsStage.RIDER_TICKETS);
                break;
            case PURCHASE_WEB_TICKETS:
                openWebTicketsStage(WebTicketsStage.PURCHASE_TICKETS);
                break;

            case SCAN_TICKET:
                startActivityWithDefaultAnimation(AddTicketActivity.createIntent(this, AccessFromScreenEnum.SideMenu.getValue()));
                break;
            case MANUAL_TICKET:
                openWebTicketsStage(WebTicketsStage.ADD_TICKET);
                break;
            case RIDE_HISTORY:
                AnalyticsLogger.logCustomEvent("Clicked on History");
                Intent historyIntent = new Intent(this, HistoryActivity.class);
                historyIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityWithDefaultAnimation(historyIntent);
                break;
            case INBOX:
                // The unread count is read once and sent as an analytics property before the inbox
                // opens.
                final int unreadMessages = InboxUtils.getUnreadCount();
                AnalyticsLogger.logCustomProperty("notification_center_menu_click",
                        MParticle.EventType.Navigation,
                        new HashMap<String, String>() {{
                            put("unread_notifications_ctr", String.valueOf(unreadMessages));
                        }});
                logger.debug("INBOX_CHECK, MPARTICLE_EVENT_NOTIFICATIONS_CENTER_CLICKED = " + unreadMessages);
                startActivityWithDefaultAnimation(new Intent(this, InboxActivity.class));
                break;
            case SCHEDULED_RIDES:
                openScheduledRides(null, null, "side_menu");
                break;
            case TICKETS:
                openTicketsFlow();
                break;

            // Contact-us and help-center rows both open the support center after a connectivity
            // check.
            case CONTACT_US:
            case HELP_CENTER:
                openHelpCenter(null, "side_menu", true);
                break;
            case FEEDBACK:
                legacyMapViewModel.onFeedbackClicked();
                break;
            case CONCESSION_VISUALIZATION:
                // Passes the account response's WAV info and the row's label, or an empty string
                // when the row or its label cannot be resolved.
                startActivityWithDefaultAnimation(
                        ConcessionsActivity.createIntent(this, ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse().getWavInfo(),
                                "side_menu", ObjectUtils.resolveOrElse(() -> menuItem.getLabel(), "")));
                break;
            case EXTERNAL_APP_LINK:
                // A null or empty package name from the row falls back to the package configured
                // in string resources.
                String packageName = ObjectUtils.resolveOrNull(() -> menuItem.getActionData().getPackageName());
                IntentUtils.openExternalApp(this, TextUtils.isEmpty(packageName) ?
                        getString(R.string.action_external_app_packagename) : packageName, null);
                break;
            case URL:
                // A URL row needs its MenuItem; without one, only an error is logged and nothing
                // opens.
                if (menuItem != null) {
                    IntentUtils.openExternalApp(this, null, menuItem.getActionData().getUrl());
                } else {
                    logger.error("URL menu item is null");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches the event of an announcement button action.
     */
    private void dispatchButtonAction(@Nullable ViewAction viewAction) {
        // A null action, such as a button missing from an announcement's action map, dispatches
        // nothing; otherwise the event class and payload come straight from the action.
        if (viewAction != null) {
            stateMachine.dispatch(new Event.Builder(viewAction.getEventClass()).setPayload(viewAction.getPayload()));
        }
    }

    /**
     * Every UiAction from the registered view models arrives here and is switched on its string
     * type; unknown types are ignored. The state is read once up front, so the delayed camera work
     * below uses the state current at dispatch time, not at frame time.
     */
    private void onViewAction(UiAction viewAction) {
        logger.debug("ViewAction observed of type: " + viewAction.getType());

        State currentState = StateMachineHolder.getInstance().getState();

        switch (viewAction.getType()) {
            case "start_searching_for_driver_activity": {
                RideWaitingParams searchingForDriverViewActionModel = (RideWaitingParams) viewAction.getPayload();

                // A null payload starts nothing.
                if (searchingForDriverViewActionModel != null) {
                    legacyMapViewModel.startSearchingForDriverActivity(searchingForDriverViewActionModel.getRideId(),
                            searchingForDriverViewActionModel.getOrigin(),
                            searchingForDriverViewActionModel.getProposal(),
                            searchingForDriverViewActionModel.getDestination(),
                            searchingForDriverViewActionModel.getEta(),
                            searchingForDriverViewActionModel.getPaymentMethod(),
                            searchingForDriverViewActionModel.getPickupTime(),
                            searchingForDriverViewActionModel.getPassengerCount(),
                            searchingForDriverViewActionModel.getAccessFromScreen());
                }
                break;
            }

            case "show_rate_ride_dialog": {
                // the rating dialog for the completed ride: stars, then send or not now
                final long ratedRideId = (Long) viewAction.getPayload();
                final android.widget.RatingBar stars = new android.widget.RatingBar(this);
                stars.setId(R.id.rateRideStars);
                stars.setNumStars(5);
                // Step size 1 keeps ratings to whole stars, so Math.round only converts the float,
                // for example 4.0 to 4; with no star touched, 0 is sent.
                stars.setStepSize(1f);
                // Not cancelable, so the dialog closes only through send, which rates the ride, or
                // not now, which reports the dismissal to the legacy model.
                new androidx.appcompat.app.AlertDialog.Builder(this)
                        .setTitle(R.string.rate_ride_title)
                        .setView(stars)
                        .setPositiveButton(R.string.rate_ride_send, (dialog, which) -> legacyMapViewModel.rateRide(ratedRideId, Math.round(stars.getRating())))
                        .setNegativeButton(R.string.rate_ride_not_now, (dialog, which) -> legacyMapViewModel.onRateRideDismissed())
                        .setCancelable(false)
                        .show();
                break;
            }

            case "start_activity": {
                IntentViewActionPayload intent = (IntentViewActionPayload) viewAction.getPayload();
                // The payload supplies both the Intent and the request code, so the result returns
                // to onActivityResult and from there to whichever view model claims that code.
                startActivityForResultWithAnimation(intent.getIntentPayload(), intent.getRequestCode());
                break;
            }

            case "zoom_on_multi_first_stop_and_location": {
                zoomOnMultiLegFirstStop();
                break;
            }

            case "zoom_on_multi_leg_route_on_map": {
                zoomOnMultiLegRoute(null);
                break;
            }

            case "zoom_on_multi_leg_route_and_location_on_map": {
                // This type centers on the current location, which goes through the permission
                // check and then onCurrentLocationPicked; in a multi-leg state that ends in a zoom
                // on the route around the picked location.
                centerOnCurrentLocation();
                break;
            }

            case "map_camera_update_action": {
                // Returns rather than breaks, so neither padding nor camera changes while a ride
                // is pending assignment.
                if (isPendingForAssignment()) {
                    logger.debug("we are in pending for assignment. do not change map paddings cause the searching for driver activity is visible");
                    return;
                }
                // Runs on a frame at least 100 ms later, so dimensions are collected outside this
                // dispatch; currentState is the one captured on entry.
                Choreographer.getInstance().postFrameCallbackDelayed((frameTimeNanos) -> {
                    applyMapCameraUpdate(currentState, viewAction, frameTimeNanos);
                }, 100);

                break;
            }

            case "show_line_details_route_on_map": {
                if (viewAction.getPayload() != null) {
                    LineInfoViewAction lineInfoViewAction = (LineInfoViewAction) viewAction.getPayload();
                    legacyMapViewModel.showLineDetailsRoute(lineInfoViewAction);
                    GetLineInfoResponse getLineInfoResponse = lineInfoViewAction.getLineInfo();
                    // The line's polylines are fitted without a destination point; a null response
                    // or polyline list fits an empty list.
                    setRoutePoints(ObjectUtils.resolveOrNull(() -> getLineInfoResponse.getPolylines()), null);
                }
                break;
            }

            case "show_multi_leg_route_on_map": {
                if (viewAction.getPayload() != null) {
                    RouteViewAction routeViewAction = (RouteViewAction) viewAction.getPayload();
                    legacyMapViewModel.showMultiLegRoute(routeViewAction);
                    // The zoom uses the last known location held by BaseViaRiderActivity.
                    if (routeViewAction.getShouldZoomOnRoute()) {
                        zoomOnMultiLegRoute(BaseViaRiderActivity.getCurrentLatLng());
                    }
                }
                break;
            }

            case "show_multi_leg_bottom_view_action": {
                if (viewAction.getPayload() != null) {
                    // The keyboard is hidden before the multi-leg sheet appears.
                    KeyboardUtils.hideKeyboard(this);
                    showMultiLegBottomView((MultiLegData) viewAction.getPayload());
                }

                break;
            }

            case "set_keyboard_visibility_action": {
                if (viewAction.getPayload() != null) {
                    // True shows the keyboard and false hides it; a null payload does nothing.
                    if ((Boolean) viewAction.getPayload()) {
                        KeyboardUtils.showKeyboard(this);
                    } else {
                        KeyboardUtils.hideKeyboard(this);
                    }
                }

                break;
            }

            case "unsupported_app_version_action": {
                UnsupportedAppViewActionPayload viewActionPayload = (UnsupportedAppViewActionPayload) viewAction.getPayload();
                try {
                    // The update dialog's buttons go through onUpdateDialogResult. If building
                    // that flow throws anything, a plain error dialog appears instead, whose
                    // button sends the payload's negative-button event.
                    handleUnsupportedAppVersion(viewActionPayload.getException(), viewActionPayload.getAccessFromScreenEnum(), (dialog, which) -> onUpdateDialogResult(viewActionPayload, dialog, which));
                } catch (Throwable t) {
                    logger.error("Unable to handle in-app update view action", t);
                    showErrorDialog(viewActionPayload.getException(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stateMachine.dispatch(new Event.Builder(viewActionPayload.getNegativeButtonEvent()).setPayload(viewActionPayload.getNegativeButtonEventPayload()));
                        }
                    });
                }
                break;
            }

            case "expand_address_view_action": {
                // With the keyboard open, the sheet change waits until it is hidden; otherwise it
                // happens now.
                if (KeyboardVisibilityMonitor.isKeyboardOpen(this)) {
                    KeyboardVisibilityMonitor.runWhenKeyboardHidden(this, (event, reqCode) -> this.onExpandAddressConfirmed(viewAction, event, reqCode));
                } else {
                    expandAddressView(viewAction);
                }

                break;
            }

            case "calculate_height_view_action": {
                // The payload's flags decide which view's height becomes the bottom margin;
                // updateMarginFromViewAction applies the first that is set.
                updateMarginFromViewAction((PeekHeightViewAction) viewAction.getPayload());
                break;
            }

            case "activity_back_button_click_action": {
                // Calls the inherited back handling directly; this class's onBackPressed would
                // instead route the press back into the state machine.
                super.onBackPressed();
                break;
            }

            case "finish_activity": {
                finish();
                break;
            }

            case "activity_show_payment_verification": {
                PaymentVerificationRequest paymentRequest = (PaymentVerificationRequest) viewAction.getPayload();
                // The purchase id is passed as the nonce-less action. On success the response
                // event, or its prebooking variant, carries the nonce response or null; on failure
                // the matching error event carries the throwable.
                addDisposable(getPaymentNonceForRequest(paymentRequest.getPaymentRequest(), paymentRequest.getPaymentAction(), paymentRequest.getPurchaseId())
                        .subscribe(paymentResponse -> {
                            Class responseEventClass = paymentRequest.isPrebooking() ? PreschedulePaymentNonceResponseEvent.class : PaymentNonceResponseEvent.class;
                            StateMachineHolder.getInstance().dispatch(new Event.Builder(responseEventClass).setPayload(paymentResponse.orElse(null)));
                        }, throwable -> {
                            Class exceptionEventClass = paymentRequest.isPrebooking() ? PreschedulePaymentNonceErrorEvent.class : PaymentNonceErrorEvent.class;
                            StateMachineHolder.getInstance().dispatch(new Event.Builder(exceptionEventClass).setPayload(throwable));
                        }));
                break;
            }
            case "activity_open_payment_methods": {
                // The payload must be the AccessFromScreenEnum of the caller; the progress view is
                // handed over for loading.
                ProfileUtils.openPaymentMethods(this, (AccessFromScreenEnum) viewAction.getPayload(),
                        false, binding.progressView);
                break;
            }
            case "no_auth_credentials_action": {
                legacyMapViewModel.onNoAuthCredentials();
                // An AuthError payload is passed on; any other payload, including none, passes
                // null to the handler.
                AuthErrorHandler.handle(this, viewAction.getPayload() != null && viewAction.getPayload() instanceof AuthError ? (AuthError) viewAction.getPayload() : null);
                break;
            }
            case "go_to_store":
                IntentUtils.openStore(this);
                break;
            case "activity_connectivity_dialog_action": {
                // The payload, when present, is the click listener for the no-connection dialog.
                DialogInterface.OnClickListener listener = viewAction.getPayload() != null ? (DialogInterface.OnClickListener) viewAction.getPayload() : null;
                DialogUtils.showNoConnectionDialog(this, listener);
                break;
            }

            case "show_error_dialog": {
                Throwable e = (Throwable) viewAction.getPayload();
                showErrorDialog(e, null);
                break;
            }

            case "activity_toggle_drawer_action": {
                binding.drawerLayout.toggleDrawer(false);
                break;
            }

            case "show_announcement_dialog_action": {
                DialogFragment dialog = (DialogFragment) viewAction.getPayload();
                // The payload must be a DialogFragment; it is shown with this class's simple name
                // as the tag.
                dialog.show(getSupportFragmentManager(), MapActivity.class.getSimpleName());
                break;
            }

            case "SHOW_ALERT_DIALOG_ACTION": {
                AlertDialogData dialogData = (AlertDialogData) viewAction.getPayload();

                logger.debug("View action show dialog is called");

                // isSameAs decides duplicates, so an identical alert arriving while one is visible
                // is dropped and this action is not marked handled.
                if (activeDialog != null && activeDialog.isSameAs(dialogData)) {
                    //dialog is already visible
                    break;
                }

                logger.debug("Showing dialog");
                // showDialog may return null; then no listener is set, activeDialog stays null,
                // and the next alert is not treated as a duplicate.
                activeDialog = AlertDialogUtils.showDialog(this, dialogData);
                if (activeDialog != null) {
                    activeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            logger.debug("Dismissing dialog");
                            activeDialog = null;
                            viewAction.onHandled();
                        }
                    });
                }

                break;
            }

            case "show_api_error_action": {
                // The field keeps the fragment for closeActiveDialogs. The dismiss listener, which
                // clears the field and marks the action handled, is set only when getDialog
                // returns a dialog at this point.
                dialogFragment = (DialogFragment) viewAction.getPayload();
                if (dialogFragment != null) {
                    dialogFragment.show(getSupportFragmentManager(), "dialog fragment");
                    Dialog dialog = dialogFragment.getDialog();
                    if (dialog != null) {
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dismissedDialog) {
                                logger.debug("Dismissing dialog fragment");
                                dialogFragment = null;
                                viewAction.onHandled();
                            }
                        });
                    }
                }
                break;
            }

            case "show_change_plus_one_types_view_action": {
                // The payload is the AddressBottomView view type to switch the address sheet to.
                AddressBottomView.ViewType viewType = (AddressBottomView.ViewType) viewAction.getPayload();
                binding.addressBottomView.setViewType(viewType);
                break;
            }

            case "show_timetable_bottom_view_action": {
                if (viewAction.getPayload() != null) {
                    KeyboardUtils.hideKeyboard(this);
                    // After the keyboard is hidden, the timetable sheet switches to the payload's
                    // type and is attached to this activity.
                    PublicTransportTimetableBottomView.ViewType viewType = (PublicTransportTimetableBottomView.ViewType) viewAction.getPayload();
                    binding.timetableBottomView.setViewType(viewType);
                    binding.timetableBottomView.attachToActivity(this);
                }

                break;
            }

            case "open_external_email_app": {
                IntentUtils.openEmailApp(this);
                break;
            }

            case "dialog_from_announcement_utils_action": {

                ApiErrorViewAction action = (ApiErrorViewAction) viewAction.getPayload();

                // The error dialog appears when the error is not an APIError, or when
                // showAnnouncement returns false for the APIError's announcement; when an
                // announcement is shown, its buttons call the positive and negative callbacks
                // instead. A null action or error shows nothing.
                if (action != null && action.getApiError() != null && (!(action.getApiError() instanceof APIError) ||
                        !AnnouncementUtils.showAnnouncement(this, ((APIError) action.getApiError()).getAnnouncement(),
                                new DefaultAnnouncementDialog.AnnouncementActionListener() {
                                    @Override
                                    public void onPositiveClicked() {
                                        action.getPositiveButtonCallback().call(true);
                                    }

                                    @Override
                                    public void onNegativeClicked() {
                                        action.getNegativeButtonCallback().call(true);
                                    }
                                }, binding.progressView, AccessFromScreenEnum.Proposal))) {
                    showErrorDialog(action.getApiError(), (dialogInterface, i) -> action.getDefaultButtonCallback().call(true));
                }
                break;
            }

            case "show_polygons_debug_info_action": {
                // Runs only with the debug util enabled and when the state's payload carries a
                // core payload with a destination; the polygons containing that destination are
                // then shown.
                if (PolygonsInfoDebugUtil.isEnabled()) {
                    Object payload = currentState.getPayload();
                    if (payload instanceof PayloadWithCore) {
                        via.rider.frontend.entity.location.LatLng latLng = ((PayloadWithCore) payload).getCorePayload().getDestinationLatLng();
                        if (latLng != null) {
                            PolygonsViewModel polygonsViewModel = getPolygonsViewModel();
                            PolygonsInfoDebugUtil.setInfo(ObjectUtils.resolveOrNull(() -> polygonsViewModel.findPolygonsForLocation(latLng.getGoogleStyleLatLng())));
                            PolygonsInfoDebugUtil.show();
                        }
                    }
                }
                break;
            }

            case "show_terms_and_conditions_announcement_action": {
                handleTermsAndConditions((ProposalContainer) viewAction.getPayload());
                break;
            }

            case "show_skip_billing_announcement_action": {
                ApiErrorAnnouncementAction action = (ApiErrorAnnouncementAction) viewAction.getPayload();
                // The announcement comes from a PaymentError when present, otherwise from a
                // CreditCardInvalid, otherwise it is null.
                if (action != null) {
                    @Nullable
                    Announcement announcement = action.resolveAnnouncement(PaymentError.class, APIError::getAnnouncement,
                            action.resolveAnnouncement(CreditCardInvalid.class, APIError::getAnnouncement, null));

                    // With content, the skip-billing dialog maps OK and DISMISS to their view
                    // actions and the impression is tracked; without content, a plain error dialog
                    // appears whose button dispatches the OK action.
                    if (AnnouncementUtils.hasContent(announcement)) {
                        DialogUtils.showAnnouncementDialog(this, announcement, DefaultAnnouncementDialog.AnnouncementType.SKIP_BILLING_PROPOSAL, new DefaultAnnouncementDialog.AnnouncementActionListener() {
                            @Override
                            public void onPositiveClicked() {
                                dispatchButtonAction((ViewAction) action.getButtonActions().get(AnnouncementButtonAction.OK));
                            }

                            @Override
                            public void onNegativeClicked() {
                                dispatchButtonAction((ViewAction) action.getButtonActions().get(AnnouncementButtonAction.DISMISS));
                            }
                        }, findViewById(R.id.progress_layout));
                        trackBillingEvent(BookRideDialogSource.BookWithoutPaymentMethod.INSTANCE, AccessFromScreenEnum.Proposal, action.getProposalId());
                    } else {
                        showErrorDialog(action.getError(), (dialog, which) -> updateDialogAction(action, dialog, which));
                    }
                }
                break;
            }

            case "show_subscription_announcement_action": {
                ApiErrorAnnouncementAction action = (ApiErrorAnnouncementAction) viewAction.getPayload();
                if (action != null) {
                    ViewAction subscribeAction = (ViewAction) action.getButtonActions().get(AnnouncementButtonAction.OPEN_SUBSCRIPTION_FORM);
                    // Nothing is shown when the action map has no OPEN_SUBSCRIPTION_FORM entry;
                    // the dialog's announcement comes from the SubscriptionRequiredError inside
                    // the action.
                    if (subscribeAction != null) {
                        new SubscriptionAnnouncementDialog(this, action.getErrorOfType(SubscriptionRequiredError.class).getAnnouncement(), (announcementButtonAction) ->
                                onSubscriptionActionSelected(subscribeAction, announcementButtonAction)).show();

                        trackBillingEvent(BookRideDialogSource.BookWithDebit.INSTANCE, AccessFromScreenEnum.Proposal, action.getProposalId());

                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Whatever button the subscription dialog reports, the subscribe action is dispatched; the
     * chosen button is not consulted.
     */
    private void onSubscriptionActionSelected(ViewAction subscribeAction, AnnouncementButtonAction announcementButtonAction) {
        dispatchButtonAction(subscribeAction);
    }

    /**
     * Confirmation goes through the state machine with the whole container as payload.
     */
    private void confirmProposal(@NonNull ProposalContainer proposalContainer) {
        stateMachine.dispatch(new Event.Builder(ConfirmProposalEvent.class).setPayload(proposalContainer));
    }

    /**
     * Shows the terms and conditions announcement of the proposal if there is one, otherwise confirms the proposal.
     *
     * @param proposalContainer the proposal to check
     */
    private void handleTermsAndConditions(@NonNull final ProposalContainer proposalContainer) {
        Announcement announcement = proposalContainer.getAnnouncement();
        // A missing proposal gives a null id, which String.valueOf turns into the text null in the
        // analytics logs.
        final Long proposalId = ObjectUtils.resolveOrNull(() -> proposalContainer.getProposal().getProposalId());

        DefaultAnnouncementDialog.AnnouncementActionListener actionListener = new DefaultAnnouncementDialog.AnnouncementActionListener() {
            @Override
            public void onPositiveClicked() {
                trackBillingAnalytics(BookRideDialogAction.Agree.INSTANCE, BookRideDialogResult.Confirm.INSTANCE,
                        BookRideDialogSource.AvApprovalNeeded.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
                stateMachine.dispatch(new Event.Builder(TermsAndConditionsAcceptedEvent.class).setPayload(proposalContainer));
            }

            @Override
            public void onNegativeClicked() {
                logger.info("handleProposalTermsAndConditions user clicked dismiss");
                trackBillingAnalytics(BookRideDialogAction.Dismiss.INSTANCE, BookRideDialogResult.Back.INSTANCE,
                        BookRideDialogSource.AvApprovalNeeded.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
                stateMachine.dispatch(new Event.Builder(TermsAndConditionsRejectedEvent.class).setPayload(proposalContainer));
            }
        };

        // True means the terms dialog is showing and the rider's choice dispatches accepted or
        // rejected; false means no terms dialog was shown, and the proposal is confirmed at once
        // with no impression tracked.
        if (AnnouncementUtils.showTermsAndConditions(this, announcement, actionListener, null)) {
            trackBillingStatus(BookRideDialogType.BookingExtraStep.INSTANCE, BookRideDialogSource.AvApprovalNeeded.INSTANCE, AccessFromScreenEnum.Proposal, proposalId);
        } else {
            confirmProposal(proposalContainer);
        }
    }

    /**
     * Click log for the terms dialog: the type is always BookingExtraStep and the proposal id is
     * sent as text.
     */
    private void trackBillingAnalytics(BookRideDialogAction action, BookRideDialogResult result, BookRideDialogSource source, AccessFromScreenEnum accessFromScreen, Long proposalId) {
        EventTracker.getInstance(this)
                .trackAnalyticsLog(new BookRideDialogClickAnalyticsLog(String.valueOf(proposalId), BookRideDialogType.BookingExtraStep.INSTANCE, source, action, result, accessFromScreen));
    }

    /**
     * Impression shortcut that fixes the type to BookingExtraStep.
     */
    private void trackBillingEvent(BookRideDialogSource source, AccessFromScreenEnum accessFromScreen, Long proposalId) {
        trackBillingStatus(BookRideDialogType.BookingExtraStep.INSTANCE, source, accessFromScreen, proposalId);
    }

    private void trackBillingStatus(BookRideDialogType type, BookRideDialogSource source, AccessFromScreenEnum accessFromScreen, Long proposalId) {
        EventTracker.getInstance(this).trackAnalyticsLog(new BookRideDialogImpressionAnalyticsLog(String.valueOf(proposalId), type, source, accessFromScreen));
    }

    @Override
    @Nullable
    public BraintreePaymentProvider.DataSchemeSuffix getDataSchemeSuffix() {
        return BraintreePaymentProvider.DataSchemeSuffix.MAP;
    }

    private <T extends ViaRiderStateMachineViewModel> MutableLiveData<T> getViewModelLiveData(Class<T> cls) {
        // Registers the view model with the state machine, with viewActionObserver receiving its
        // UiActions, and records the returned LiveData so onActivityResult and
        // getPolygonsViewModel can reach it.
        MutableLiveData<T> value = stateMachine.registerViewModel(this, cls, viewActionObserver);
        viewModelLiveDataMap.put(cls, value);
        return value;
    }

    public boolean isNotPendingForAssignment() {
        // Returns false while no legacy model exists, so callers see the screen as pending until
        // bindViewModels has run.
        if (legacyMapViewModel != null) {
            return !legacyMapViewModel.isPendingForAssignment();
        }
        return false;
    }

    private void onViaPassClicked(View view) {
        checkConnectivityThen(this::openViaPass, view);
    }

    private void onRideCreditClicked(View view) {
        checkConnectivityThen(this::openRideCredit, view);
    }

    private void openRideCredit(Boolean isConnected) {
        startActivityForResultWithAnimation(PaymentMethodsLoaderActivity.rideCreditIntent(this), RIDE_CREDIT_REQUEST_CODE);
    }

    private void openViaPass(Boolean isConnected) {
        // Opens the pass screen only when connected; when the offline dialog reports false,
        // nothing opens.
        if (isConnected) {
            startActivityForResultWithAnimation(ViaPassActivity.createIntent(this, ObjectUtils.resolveOrNull(() -> getPaymentMethodsForViaPass())), VIAPASS_REQUEST_CODE);
        }
    }

    private void checkConnectivityThen(@NonNull ActionCallback<Boolean> callback, View view) {
        // Offline, the view stays unclickable until the dialog's button is pressed; then it is
        // re-enabled and the callback receives FALSE. Online, the callback receives TRUE at once.
        // Each callback decides for itself what FALSE means.
        if (!ConnectivityUtils.isConnected(this)) {
            if (view != null) {
                view.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                if (view != null) {
                    view.setClickable(true);
                }
                callback.call(Boolean.FALSE);
            });
        } else {
            callback.call(Boolean.TRUE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding == null) return; // the favourite mode
        // The MapView saves its own state into the same bundle.
        binding.mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper matches the request code and runs the callback registered in
        // requestPermissions, here onLocationPermissionResult.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (binding == null) return; // the favourite mode
        // Set before any refresh, so refreshAfterResume reached below through pendingRefresh runs
        // instead of deferring again.
        resumed = true;
        binding.mapView.onResume();

        binding.toolbar.refresh();
        binding.proposalsBottomView.refresh();
        binding.addressBottomView.resetPickupDropoff();
        // The header's top offset is recomputed from status bar plus toolbar height on each
        // resume.
        binding.headerView.setTopOffset(getTopPaddingHeight());
        legacyMapViewModel.onResume();

        // A deferred refresh forces the content update itself when the rollout flag is on, so each
        // resume forces at most one.
        if (pendingRefresh) {
            refreshAfterResume();
        } else if (KioskModeManager.RolloutFlags.isEnabled()) {
            Leanplum.forceContentUpdate();
        }
    }


    private int getTopPaddingHeight() {
        return ActivityUtil.getStatusBarHeight(this) + binding.toolbar.getHeightForProposal();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if (binding == null) return; // the favourite mode
        binding.mapView.onStart();
        // Without Google Play services the map is never requested, so onMapReady and everything it
        // sets up never run.
        if (IntentUtils.isGooglePlayServicesAvailable(this)) {
            initMap();
        }
        if (legacyMapViewModel != null) {
            legacyMapViewModel.onStart();
        }
        // Screens open only once started (startActivityWithTransition), so the page is opened here.
        handlePageDeeplink();
    }


    @Override
    public void onConnected2(Bundle connectionHint) {
        super.onConnected2(connectionHint);
        if (binding == null) return; // the favourite mode
        // Whether the API client connects or fails, the city is requested the same way; only the
        // investigation label differs.
        requestCityAsync(null, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    @Override
    public void onConnectionFailed2(ConnectionResult connectionResult) {
        super.onConnectionFailed2(connectionResult);
        if (binding == null) return; // the favourite mode
        requestCityAsync(null, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (binding == null) return; // the favourite mode
        binding.mapView.onPause();
        // Cleared after the map is paused; from now on refreshAfterResume defers until the next
        // onResume.
        resumed = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (binding == null) return; // the favourite mode
        binding.mapView.onStop();
    }

    protected void initMap() {
        // Once onMapReady has stored the map, later starts do not request it again.
        if (googleMap != null) {
            return;
        }
        binding.mapView.requestMap(this);

    }

    public void refreshAfterResume() {
        // While resumed, the profile change is applied and LogoutHelper.logout runs; otherwise
        // only pendingRefresh is set and onResume calls back here. Example: onLogoutConfirmed
        // while the screen is in front runs it at once.
        if (resumed) {
            pendingRefresh = false;
            if (KioskModeManager.RolloutFlags.isEnabled()) {
                Leanplum.forceContentUpdate();
            }
            legacyMapViewModel.onProfileChanged();
            RepositoriesContainer.getInstance().getEmailVerificationRepository().setEmailResent(false);
            LogoutHelper.logout(this);
        } else {
            pendingRefresh = true;
        }
    }


    public void updateServiceAreas(ServiceAreaResponse serviceAreasResponse) {
        RepositoriesContainer.getInstance().getPolygonsRepository().updateServiceAreasResponse(serviceAreasResponse);
    }

    public void refreshLegacyViewModel() {
        if (legacyMapViewModel != null) {
            legacyMapViewModel.onFeedbackClicked();
        }
    }

    public void closeActiveDialogs() {
        logger.debug("closeActiveDialog");
        // Both tracked dialogs are dismissed; their dismiss listeners clear the fields and mark
        // their actions handled.
        if (activeDialog != null) {
            logger.debug("closeActiveDialog mLastShownDialog " + activeDialog);
            activeDialog.dismiss();
        }
        if (dialogFragment != null) {
            logger.debug("closeActiveDialog mDialogFragment " + dialogFragment);
            dialogFragment.dismiss();
        }
    }

    private void setupDrawerToggle() {
        // The toggle listens to drawer events but shows no indicator; it is handed to the legacy
        // model before the side menu is built.
        drawerToggle = new ViaDrawerToggle(this, binding.drawerLayout, R.string.drawer_open, R.string.drawer_close);
        binding.drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.setDrawerIndicatorEnabled(false);
        legacyMapViewModel.setDrawerToggle(drawerToggle);
        setupSideMenu();
    }

    /** The drawer lists the rows of the rider configuration's menu that the app knows; a row's tap opens its item. */
    private void setupSideMenu() {
        ListView menuList = findViewById(R.id.lvSideMenu);
        // One observer serves both sources, so a change from either rebuilds the whole list and
        // its click handler.
        Observer<Object> showMenu = changed -> {
            // rows and labels stay parallel: label i in the adapter belongs to rows.get(i), which
            // the click listener relies on. When the menu items cannot be resolved, the list is
            // empty.
            List<MenuItem> rows = new ArrayList<>();
            List<String> labels = new ArrayList<>();
            for (MenuItem row : ObjectUtils.resolveOrElse(() -> riderConfigurationRepository.getMenuMetadata().getMenuItems(), Collections.<MenuItem>emptyList())) {
                // Rows whose type convertType does not know are left out of both lists.
                if (NavigationDrawerItem.convertType(row.getType()) != null) {
                    rows.add(row);
                    labels.add(row.getLabel());
                }
            }
            menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
            menuList.setOnItemClickListener((parent, view, position, id) -> {
                // the menu stays open behind the row's screen (next journeys closes it when a pickup time is to be set)
                NavigationDrawerItem item = NavigationDrawerItem.convertType(rows.get(position).getType());
                // The toolbar title is set from the row before the item opens.
                riderConfigurationRepository.setToolbarTitle(rows.get(position), item);
                onMenuItemSelected(item, rows.get(position));
            });
        };
        riderConfigurationRepository.getMenuViewState().observe(this, showMenu);
        MenuMetadataUpdater.getInstance().getMenuMetadata().observe(this, showMenu);
    }

    private void bindViewModels(@NonNull RideMapViewBindingBase binding) {
        // Each getViewModelLiveData call registers that view model with the state machine; the
        // binding exposes the returned LiveData to the layout.
        binding.setIdleViewModel(getViewModelLiveData(IdleViewModel.class));
        binding.setTripSupportButtonViewModel(getViewModelLiveData(TripSupportButtonViewModel.class));
        binding.setManagerViewModel(getViewModelLiveData(ManagerViewModel.class));

        MutableLiveData<PrescheduleViewModel> prescheduleViewModel = getViewModelLiveData(PrescheduleViewModel.class);
        MutableLiveData<ProposalViewModel> liveData = getViewModelLiveData(ProposalViewModel.class);
        // ProposalViewModel gets the preschedule and proposal-map LiveData before the binding uses
        // it; getValue must be non-null right after registration.
        liveData.getValue().setPrescheduleViewModelData(prescheduleViewModel);
        liveData.getValue().setViewActionData(getViewModelLiveData(ProposalMapViewModel.class));
        binding.setProposalViewModel(liveData);
        binding.setPrescheduleViewModel(prescheduleViewModel);
        binding.setSearchingForDriverViewModel(getViewModelLiveData(SearchingForDriverViewModel.class));
        binding.setProposalMapViewModel(getViewModelLiveData(ProposalMapViewModel.class));
        // The only place legacyMapViewModel is assigned; onCreate's setup calls run after this
        // method returns.
        legacyMapViewModel = getViewModelLiveData(LegacyMapViewModel.class).getValue();
        subservicesManager = SubServicesViewModel.create(getApplication(), this);
        binding.setSubServicesViewModel(subservicesManager);
        // Each change of banner visibility makes the address sheet recompute its peek height.
        subservicesManager.getBannerVisibility().observe(this, this::refreshAddressSheet);


        binding.setAddressesViewModel(getViewModelLiveData(AddressesViewModel.class));
        binding.setIdleStateViewModel(getViewModelLiveData(IdleStateViewModel.class));
        binding.setIdleMapViewModel(getViewModelLiveData(IdleMapViewModel.class));
        binding.setToolbarViewModel(getViewModelLiveData(ToolbarViewModel.class));
        ((ProposalMapViewModel) binding.getProposalMapViewModel().getValue()).setMarkerLiveData(markersViewStateData);
        ((IdleMapViewModel) binding.getIdleMapViewModel().getValue()).setCameraAnimationObserver(this.binding.mapView);
        ((AddressesViewModel) binding.getAddressesViewModel().getValue()).setCameraAnimationObserver(this.binding.mapView);
        ((AddressesViewModel) binding.getAddressesViewModel().getValue()).setViewActionLiveData(getViewModelLiveData(IdleMapViewModel.class));
        // ManagerViewModel and the two route view models come from the activity's
        // ViewModelProvider and are handed to the legacy model.
        ManagerViewModel managerViewModel = viewModelProvider.get(ManagerViewModel.class);
        legacyMapViewModel.setManagerViewModel(managerViewModel, this);
        publicTransportRouteViewModel = viewModelProvider.get(PublicTransportVehicleLiveRouteViewModel.class);
        legacyMapViewModel.setPublicTransportRouteViewModel(publicTransportRouteViewModel);
        legacyMapViewModel.setMultilegRouteViewModel(viewModelProvider.get(MultilegRouteViewModel.class));

        PolygonsViewModel polygonsViewModel = getViewModelLiveData(PolygonsViewModel.class).getValue();
        // The map view redraws polygons from every UI model the polygons view model publishes.
        polygonsViewModel.getUiModelLiveData().observe(this, binding.mapView::setPolygonUIModel);

        binding.setTripGlobalViewModel(getViewModelLiveData(TripGlobalViewModel.class));

    }

    private void refreshAddressSheet(Integer bannerVisibility) {
        // The banner visibility value itself is not used; only the peek-height recomputation
        // happens.
        binding.addressBottomView.refreshPeekHeight();
    }

    private void handleProposalDeeplink(Intent intent) {
        ProposalDeeplink deeplink = extractProposalDeeplink(intent);
        if (deeplink != null) {
            StateMachineHolder.getInstance()
                    .dispatch(new Event.Builder(DeeplinkReceivedEvent.class)
                            .setPayload(new DeeplinkPayload(new ProposalDeeplinkWrapper(deeplink))));
        }
    }

    @Nullable
    private ProposalDeeplink extractProposalDeeplink(Intent intent) {
        ProposalDeeplink proposalDeeplink;
        if (intent != null && intent.hasExtra("proposal_deeplink_extra")) {
            proposalDeeplink = (ProposalDeeplink) intent.getParcelableExtra("proposal_deeplink_extra");
            intent.removeExtra("proposal_deeplink_extra");
        } else {
            proposalDeeplink = null;
        }
        return proposalDeeplink;
    }

    private void handleProfileDeeplink(@NonNull Intent intent, @NonNull LegacyMapViewModel model) {
        // The activity's Intent is checked while the passed one is read; onCreate passes
        // getIntent, so both are the same object.
        if (getIntent().hasExtra("profile_deeplink_extra")) {
            model.setProfileDeeplink(Optional.of((ProfileDeeplink) intent.getParcelableExtra("profile_deeplink_extra")));
            intent.removeExtra("profile_deeplink_extra");
        }
    }

    private void handleWavExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel model) {
        if (getIntent().hasExtra(WAV_MESSAGE_EXTRA)) {
            model.setWavMessage(Optional.of(intent.getStringExtra(WAV_MESSAGE_EXTRA)));
            intent.removeExtra(WAV_MESSAGE_EXTRA);
        }
        if (getIntent().hasExtra(WAV_APP_PACKAGE_EXTRA)) {
            model.setWavAppPackage(Optional.of(intent.getStringExtra(WAV_APP_PACKAGE_EXTRA)));
            intent.removeExtra(WAV_APP_PACKAGE_EXTRA);
        }
        if (getIntent().hasExtra(WAV_APP_WEB_URL_EXTRA)) {
            model.setWavAppWebUrl(Optional.of(intent.getStringExtra(WAV_APP_WEB_URL_EXTRA)));
            intent.removeExtra(WAV_APP_WEB_URL_EXTRA);
        }
    }

    private void handleMessageExtras(@NonNull Intent intent, @NonNull LegacyMapViewModel model) {
        // Email verification wins over the welcome message, and both apply only while the welcome
        // message has not been shown. Example: an Intent with a welcome message and a message to
        // the rider, before the welcome was shown, yields only the welcome; the other extra stays
        // in the Intent.
        if (intent.hasExtra(EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA)
                && !welcomeMessageRepository.isWelcomeMessageShown()) {
            model.setEmailVerificationAnnouncement(Optional.of((Announcement) intent.getSerializableExtra(EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA)));
            intent.removeExtra(EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA);
        } else if (intent.hasExtra(WELCOME_MESSAGE_EXTRA)
                && !welcomeMessageRepository.isWelcomeMessageShown()) {
            model.setWelcomeMessage(Optional.of(intent.getStringExtra(WELCOME_MESSAGE_EXTRA)));
            intent.removeExtra(WELCOME_MESSAGE_EXTRA);
        } else if (intent.hasExtra(MESSAGE_TO_RIDER_EXTRA)) {
            model.setMessageToRider(Optional.of(intent.getStringExtra(MESSAGE_TO_RIDER_EXTRA)));
            intent.removeExtra(MESSAGE_TO_RIDER_EXTRA);
        }
    }

    private void handlePageDeeplink() {
        // onStart calls this on every start, so the page, promo-code and subscription extras are
        // removed after the first resolution, even when the resolver returns no Intent.
        String page = getIntent().getStringExtra("page");
        if (!TextUtils.isEmpty(page)) {
            Intent intent = new DeeplinkIntentResolver()
                    .resolve(this, page, getIntent().getStringExtra("promo_code"),
                            getIntent().getStringExtra("purchase_subscription_id"), getIntent().getStringExtra("~campaign"),
                            KioskModeManager.BillingFlags.isEnabled(), riderConfigurationRepository.isInboxEnabled(), featureToggleRepository.allowPreschedulingRides());
            if (intent != null) {
                // Marked as opened from a deeplink only when the resolver produced a screen to
                // open.
                openedFromDeeplink = true;
                startActivityWithDefaultAnimation(intent);
            }
            getIntent().removeExtra("page");
            getIntent().removeExtra("promo_code");
            getIntent().removeExtra("purchase_subscription_id");
        }
    }


    private void onAccountResponse(GetAccountResponse getAccountResponse) {
        // A null response is ignored; after the account is applied, the toolbar is refreshed when
        // the binding exists.
        if (getAccountResponse != null) {
            onAccountLoaded(getAccountResponse);
            if (binding != null) {
                ToolbarViewNew toolbarViewNew = binding.toolbar;
                if (toolbarViewNew != null) {
                    toolbarViewNew.refresh();
                }
            }
        }
    }

    private void openFavorites() {
        startActivityForResultWithAnimation(new Intent(this, FavoritesActivity.class), FAVORITES_ACTIVITY_REQUEST_CODE);
    }

    public void openScheduledRides(View v, Date dateToSet, String fromScreenValue) {
        // Next journeys open only once connectivity is confirmed; a given date is passed on to be
        // preselected.
        checkConnectivityThen(isConnected -> openNextJourneys(dateToSet, fromScreenValue, isConnected), v);
    }

    public void openHelpCenter(@Nullable View view, String fromScreenName, boolean checkConnectivity) {

        // With checkConnectivity false, the check is skipped and the support center opens as if
        // connected.
        ActionCallback<Boolean> actionCallback = (isConnected) -> openSupportCenter(fromScreenName, isConnected);

        if (checkConnectivity) {
            checkConnectivityThen(actionCallback, view);
        } else {
            actionCallback.call(true);
        }
    }

    /** Support when the city has neither a help centre nor contact-us: the rider writes to it from the mail app. */
    public void openDefaultSupport() {
        EmailIntentUtils.openMailApp(this);
    }

    public void openTicketsFlow() {
        // Tickets open only when the connectivity check reports true.
        checkConnectivityThen(this::openTickets, null);
    }

    public void openWebTicketsStage(WebTicketsStage webTicketsStage) {
        checkConnectivityThen(isConnected -> openWebTickets(webTicketsStage, isConnected), null);
    }

    private void openTickets(Boolean isConnected) {
        if (Boolean.TRUE.equals(isConnected)) {
            // open tickets if we are connected
            startActivityWithDefaultAnimation(TicketsActivity.createIntent(this));
        }
    }


    /**
     * Adapter for the keyboard-hidden callback; its arguments are ignored and it always reports
     * true.
     */
    private boolean onExpandAddressConfirmed(UiAction viewAction, boolean event, int reqCode) {
        expandAddressView(viewAction);
        return true;
    }

    private void expandAddressView(UiAction viewAction) {
        // A payload of TRUE expands the sheet; false, null or any other value collapses it.
        int state = Boolean.TRUE.equals(viewAction.getPayload()) ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED;
        binding.addressBottomView.showViewType(state, AddressBottomView.ViewType.PICKUP_DROPOFF);
    }

    private void openWebTickets(WebTicketsStage stage, @Nullable Boolean isConnected) {
        if (Boolean.TRUE.equals(isConnected)) {
            // Refreshing is switched on before the request and off again in both the response and
            // the error handler.
            legacyMapViewModel.setRefreshing(true);
            new WebVerificationDetailsRequest(getClientInfo(), getCityId2(), stage.getStage(), LocaleUtils.getLocale(this), null,
                    this::onWebTicketsError, this::onWebTicketsResponse).send();
        }
    }

    private void onWebTicketsResponse(WebVerificationResponse webVerificationResponse) {
        legacyMapViewModel.setRefreshing(false);
        // A null response or empty URL shows the generic server error instead of opening the web
        // tickets screen.
        if (webVerificationResponse == null || TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            DialogUtils.showMessage(this, getString(R.string.error_server));
        } else {
            startActivityWithDefaultAnimation(WebTicketsActivity.createIntent(this, webVerificationResponse, AccessFromScreenEnum.SideMenu));
        }
    }

    private void onWebTicketsError(APIError error) {
        legacyMapViewModel.setRefreshing(false);
        logger.error("on startWebTicketsActivity WebVerificationDetailsRequest.onError" + error);
        showErrorDialog(error, null);
    }

    private void openSupportCenter(String fromScreenValue, boolean isConnected) {
        if (isConnected) {
            // Anonymous Intent subclass used only to put the two origin extras at construction.
            startActivityWithDefaultAnimation(new Intent(this, SupportCenterActivity.class) {{
                putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN", "support_center");
                putExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN", fromScreenValue);
            }});
        }
    }

    private void onAccountLoaded(@NonNull GetAccountResponse getAccountResponse) {
        // setProfileName runs before updateProfileHeader, which reads the field it sets; Leanplum
        // attributes are updated only with the rollout flag on.
        setProfileName(getAccountResponse.getRiderAccount().getRiderProfile());
        if (KioskModeManager.RolloutFlags.isEnabled()) {
            updateLeanplumProfile(getAccountResponse.getRiderAccount().getRiderProfile());
        }
        updateProfileHeader(getAccountResponse.getRiderAccount().getRiderProfile());
        updateAnalyticsProfile(getAccountResponse.getRiderAccount().getRiderProfile());
        // The credentials' id becomes the Leanplum user id; a null id leaves it unset.
        setUserId(getCredentialsOrExit().getId());
        // The consent intro sheet appears only when the use case says so; consent is applied to
        // all analytics providers in either case.
        if (new ShouldShowConsentIntroUseCase().execute(getAccountResponse.getRiderConsent())) {
            ((ConsentManagerIntroBottomSheet) findViewById(R.id.consentManagerBottomSheet)).show();
        }

        new ApplyConsentUseCase(AnalyticsManager.getInstance(this).getProviders())
                .execute(getAccountResponse.getRiderConsent());
    }

    // The rider's profile, once the account is loaded: the side menu greets the rider by name and
    // the marketing and analytics SDKs know who the rider is.

    private void setProfileName(@Nullable RiderProfile riderProfile) {
        // A null profile clears the name; otherwise NameFormatter formats it using the rider
        // configuration.
        profileName = riderProfile != null ? NameFormatter.format(this, riderConfigurationRepository, riderProfile.getName()) : null;
    }

    /** The drawer's header greets the rider: the drawer is announced with the rider's name. */
    private void updateProfileHeader(@Nullable RiderProfile riderProfile) {
        binding.drawerLayout.setContentDescription(profileName);
    }

    private void updateLeanplumProfile(@Nullable RiderProfile riderProfile) {
        // Nothing is sent without a name; first and last name go as user attributes.
        PersonName name = riderProfile != null ? riderProfile.getName() : null;
        if (name != null) {
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("first_name", name.getFirstName());
            attributes.put("last_name", name.getLastName());
            Leanplum.setUserAttributes(attributes);
        }
    }

    private void updateAnalyticsProfile(@Nullable RiderProfile riderProfile) {
        PersonName name = riderProfile != null ? riderProfile.getName() : null;
        MParticle mParticle = MParticle.getInstance();
        // Any missing piece, whether name, SDK instance or current user, skips the update.
        if (name == null || mParticle == null || mParticle.Identity().getCurrentUser() == null) {
            return;
        }
        mParticle.Identity().getCurrentUser().setUserAttribute(MParticle.UserAttributes.FIRSTNAME, name.getFirstName());
        mParticle.Identity().getCurrentUser().setUserAttribute(MParticle.UserAttributes.LASTNAME, name.getLastName());
    }

    private void setUserId(@Nullable Long userId) {
        if (userId != null) {
            Leanplum.setUserId(String.valueOf(userId));
        }
    }

    private void onUpdateDialogResult(UnsupportedAppViewActionPayload viewActionPayload, DialogInterface dialog, int which) {
        // The positive and negative buttons dispatch the events carried in the payload; any other
        // result, such as a neutral button, resets to the first idle state.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                stateMachine.dispatch(new Event.Builder(viewActionPayload.getPositiveButtonEvent()).setPayload(viewActionPayload.getPositiveButtonEventPayload()));
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                stateMachine.dispatch(new Event.Builder(viewActionPayload.getNegativeButtonEvent()).setPayload(viewActionPayload.getNegativeButtonEventPayload()));
                break;
            default:
                stateMachine.dispatch(new Event.Builder(ProposalResetToFirstIdleStateErrorEvent.class));
                break;
        }
    }

    protected void setMapStyleByTheme(int themeResId) {
        // Skips the work when the requested style is already applied.
        if (themeResId == currentMapStyle) {
            return;
        }

        if (googleMap != null) {
            // 0 selects the base style; every other value selects the variant with business points
            // of interest.
            googleMap.setMapStyle(new MapStyleOptions(themeResId == 0 ? mapStyleJson : mapStyleWithPoi));
            this.currentMapStyle = themeResId;
        }
    }

    private void onLocationPermissionResult(Boolean granted) {
        if (granted) {
            // Once granted, a location is requested and delivered to onCurrentLocationPicked.
            requestAsyncLocation(this::onCurrentLocationPicked, 1000L);
        } else {
            // A plain denial does nothing; only a permanent denial offers to open the app
            // settings.
            if (permissionHelper.isPermanentlyDenied(PermissionHelper.LOCATION_PERMISSIONS)) {
                PermissionHelper.showOpenSettingsDialog(this, getString(R.string.permission_location_prompt),
                        MapActivity.this::onPermissionsSettingsResult);
            }
        }
    }

    private void onPermissionsSettingsResult(Boolean isEnabled) {
        logger.debug("Permissions: open permissions settings = " + isEnabled);
        if (isEnabled) {
            PermissionHelper.openAppSettings(this);
        }
    }

    public void applyUiSettings() {
        if (googleMap != null) {
            // Touch exploration counts as off when it cannot be read.
            final boolean isTouchExplorationOn = ObjectUtils.resolveOrElse(() -> isTouchExplorationOn(), Boolean.FALSE);
            final UiSettings uiSettings = googleMap.getUiSettings();

            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(false);
            // All gestures are switched off after the individual calls, then zoom and scroll are
            // switched back on unless touch exploration is active; placing those two calls above
            // this line would let it switch them off again.
            uiSettings.setAllGesturesEnabled(false);


            uiSettings.setZoomGesturesEnabled(!isTouchExplorationOn);
            uiSettings.setScrollGesturesEnabled(!isTouchExplorationOn);

            uiSettings.setMapToolbarEnabled(false);
        }
    }

    private Boolean isTouchExplorationOn() {
        AccessibilityManager am = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        return am.isTouchExplorationEnabled();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        // The kiosk user is logged out before the refresh, which runs now or is deferred to
        // onResume.
        KioskModeUserManager.getInstance().logout();
        refreshAfterResume();
    }


    private void onAddPaymentMethodClicked() {
        // A web payment processor gets a verification URL and the web flow; otherwise the native
        // add-payment screen opens. The flag counts as false when it cannot be resolved.
        final boolean webProcessorFlag = ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor3(), Boolean.FALSE);
        if (webProcessorFlag) {
            new WebVerificationDetailsRequest(getClientInfo(), null,
                    getCityId2(), "add_payment_method", LocaleUtils.getLocale(this), null, this::onAddPaymentError,
                    this::startAddPaymentWebFlow).send();
        } else {
            openAddPaymentMethods();
        }
    }

    private List getPaymentMethodsForViaPass() {
        return paymentMethodsContainer.getPaymentMethodsList();
    }

    private void openAddPaymentMethods() {
        AnalyticsEventUtils.trackAction(TrackType.TAP, "ADD_PAYMENT_METHOD");
        startActivityForResultWithAnimation(PaymentMethodsLoaderActivity.billingIntent(this), ACTIVITY_ADD_PAYMENT_REQUEST_CODE);
    }

    private List getPaymentMethodsForEdit() {
        return paymentMethodsContainer.getPaymentMethodsList();
    }

    private void startAddPaymentWebFlow(WebVerificationResponse webVerificationResponse) {
        // An empty URL shows the server error. Otherwise a listener is registered with
        // WebPaymentListenerManager before the web payment screen starts, so a nonce from that
        // screen reaches onPaymentMethodReceived.
        if (!TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            WebPaymentListener webPaymentListener = new WebPaymentListener() {

                @Override
                public void onPaymentMethodReceived(BaseViaRiderActivity activity, String nonce, String paymentType, boolean isPayPal, View progress,
                                                    String token) {
                    // The returned payment type text is mapped to PaymentMethodType and sent with
                    // the nonce for the current persona.
                    final PaymentMethodForInit paymentMethodToSend = new PaymentMethodForInit(
                            PaymentMethodType.forValue(paymentType), nonce);

                    PaymentMethodViewModel paymentMethodViewModel = viewModelProvider.get(PaymentMethodViewModel.class);

                    new AddCreditCardRequest(activity.getCredentialsOrExit(),
                            activity.getCityId2(),
                            activity.getClientInfo(),
                            paymentMethodToSend,
                            ProfileUtils.getCurrentPersona().getPersonaId(),
                            getAddEditCreditCardResponse -> paymentMethodViewModel.onPaymentMethodAdded(
                                    activity,
                                    getAddEditCreditCardResponse,
                                    false,
                                    null,
                                    token,
                                    true,
                                    AccessFromScreenEnum.Billing),
                            error -> {
                                // Auth errors go to the state machine; other errors go to
                                // PaymentMethodViewModel together with the method that failed.
                                if (error instanceof AuthError) {
                                    StateMachineHolder.getInstance().dispatch(new Event.Builder(AuthErrorEvent.class).setPayload(error));
                                } else {
                                    paymentMethodViewModel.onPaymentMethodAddError(activity, error, paymentMethodToSend, null, progress,
                                            token, AccessFromScreenEnum.Billing);
                                }
                            }).send();
                }

                @Override
                public void onDismiss() {
                    //do nothing
                }
            };
            WebPaymentListenerManager.getInstance().setListener(webPaymentListener);
            WebPaymentActivityBuilder webPaymentActivityBuilder = new WebPaymentActivityBuilder();
            webPaymentActivityBuilder.setContext(this);
            webPaymentActivityBuilder.setVerificationResponse(webVerificationResponse);
            webPaymentActivityBuilder.setPersonaId(ProfileUtils.getCurrentPersona().getPersonaId());
            webPaymentActivityBuilder.setAccessFromScreen(AccessFromScreenEnum.Billing);
            startActivityForResultWithAnimation(webPaymentActivityBuilder.build(), ACTIVITY_ADD_PAYMENT_REQUEST_CODE);
        } else {
            DialogUtils.showMessage(this, getString(R.string.error_server));
        }
    }

    private void onAddPaymentError(APIError error) {
        logger.error("addPaymentMethod.onError" + error);
        // Same split as the web flow: auth errors go to the state machine, all others to an error
        // dialog.
        if (error instanceof AuthError) {
            StateMachineHolder.getInstance().dispatch(new Event.Builder(AuthErrorEvent.class).setPayload(error));
        } else {
            showErrorDialog(error, null);
        }
    }


    private Boolean isWebPaymentProcessor3() {
        return riderConfigurationRepository.getAppConfigurationMap().isWebPaymentProcessor();
    }


    private boolean isPendingForAssignment() {
        return legacyMapViewModel.isPendingForAssignment();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        logger.debug("onMapReady");
        // The map is stored first, so initMap stops requesting it from here on.
        this.googleMap = googleMap;
        if (googleMap != null) {
            binding.mapView.setGoogleMap(googleMap);
            this.googleMap.setOnMapLoadedCallback(this);
            binding.mapView.setMyLocationDotVisibility(true);
            applyUiSettings();

            BitmapDrawable pickupPin = (BitmapDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.pickup_marker, null);
            // The pickup pin view receives the map together with the pickup marker bitmap's
            // height.
            binding.pickupPinView.attachMap(this.googleMap, pickupPin.getBitmap().getHeight());

            mapStyleJson = SeasonalConfigRepository.getInstance().getMapStyle(this);
            // The seasonal style wins when non-empty, otherwise the raw resource is read. The POI
            // variant built next drops the last character and appends one more styler object, so
            // the style text must end with the closing bracket of its JSON array.
            if (TextUtils.isEmpty(mapStyleJson)) {
                mapStyleJson = ResourceUtils.readRawString(R.raw.map_style);
            }

            // same style with business points of interest turned on
            mapStyleWithPoi = mapStyleJson.substring(0, mapStyleJson.length() - 1)
                    + ",{\n" +
                    "    \"featureType\": \"poi.business\",\n" +
                    "    \"stylers\": [\n" +
                    "      {\n" +
                    "        \"visibility\": \"on\"\n" +
                    "      }\n" +
                    "    ]\n" +
                    "  }]";

            // currentMapStyle starts at -1, so this call always applies the base style here.
            setMapStyleByTheme(0);
            // The legacy model receives the map only after style and UI settings are applied.
            legacyMapViewModel.onMapReady(this.googleMap);

            // The camera manager is attached only when present. The fitter is set up only with it
            // as well.
            if (legacyMapViewModel.getMapCameraManager() != null) {
                // The camera manager also becomes the map view's zoom listener, and the polygon
                // fitter gets its camera controller plus the top map offset.
                legacyMapViewModel.getMapCameraManager().attachMapView(binding.mapView);
                binding.mapView.setZoomListener(legacyMapViewModel.getMapCameraManager());

                subservicesManager.setUseCaseFitter(new PolygonCameraFitter(legacyMapViewModel.getMapCameraManager().getCameraController(),
                        RepositoriesContainer.getInstance().getPolygonsRepository(),
                        getResources().getDimensionPixelOffset(R.dimen.map_offset_top)));
            }

            // Centering runs after the camera manager is attached and before the location source
            // is installed.
            centerOnStartLocation2();

            // When the map activates this source, its listener is kept so onLocationUpdated can
            // push locations into the map; deactivation drops it.
            this.googleMap.setLocationSource(new LocationSource() {
                @Override
                public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
                    locationChangedListener = onLocationChangedListener;
                }

                @Override
                public void deactivate() {
                    locationChangedListener = null;
                }
            });
        }
    }

    private void centerOnStartLocation2() {

        // The start-location extras are dropped; getCurrentLatLng supplies the location instead.
        getIntent().removeExtra(EXTRA_CURRENT_LOCATION_LAT);
        getIntent().removeExtra(EXTRA_CURRENT_LOCATION_LNG);

        via.rider.frontend.entity.location.LatLng currentLatLng = getCurrentLatLng();
        logger.debug("CHECK_CURRENT_LOCATION, centerOnStartLocation() setAddressForFirstTime: " + currentLatLng);

        HeartBeatResponse initialHeartBeat = (HeartBeatResponse) getIntent().getSerializableExtra(EXTRA_INITIAL_HEARTBEAT);

        // MapReadyEvent with the current location is dispatched only when the initial heartbeat
        // has no ride status; otherwise none is dispatched here. handleIntent runs in both cases.
        if (initialHeartBeat == null
                || initialHeartBeat.getCurrentRideDetails() == null
                || initialHeartBeat.getCurrentRideDetails().getRideStatus() == null) {
            // no ride status in the initial heartbeat
            StateMachineHolder.getInstance().dispatch(new Event.Builder(MapReadyEvent.class).setPayload(currentLatLng));
        }
        if (legacyMapViewModel != null) {
            legacyMapViewModel.handleIntent(getIntent());
        }
    }


    /**
     * This screen adds no extra drawer sections.
     */
    public List<DrawerActivity.Section> getExtraSections() {
        return Collections.emptyList();
    }

    @Override
    public void onMapLoaded() {

    }

    private void updateMarginFromViewAction(PeekHeightViewAction action) {
        // The flags are tried in order and the first set one wins: fixed height, address sheet
        // peek height, support actions content height, tipping view alone, or else zero with
        // clicks enabled. Example: with the peek-height flag and a peek of 240, the centering
        // button, tipping and concession views all get 240; a negative peek changes nothing.
        int bottomMargin = action.getFixedHeight();

        if (action.getUseFixedHeight()) {
            setBottomMargin(bottomMargin, true);
        } else if (action.getUseAddressBottomViewPeekHeight()) {
            bottomMargin = binding.addressBottomView.getPeekHeight();
            if (bottomMargin >= 0) {
                setBottomMargin(bottomMargin, true);
            }
        } else if (action.getUseSupportActionsListViewNew()) {
            bottomMargin = binding.supportActionsView.getBottomSheetContentView().getMeasuredHeight();
            setBottomMargin(bottomMargin, true);
        } else if (action.getUseInRideTippingViewPeekHeight()) {
            // Only the tipping view moves here; the centering button and concession view keep
            // their margins.
            binding.tippingView.setBottomMargin(bottomMargin, true);
            bottomMargin = 0;
        } else {
            setBottomMargin(0, false);
            bottomMargin = 0;
        }

        logger.debug("calculateMarginHeight margin bottom: " + bottomMargin);
    }

    private void updateBottomMargin(State currentState) {
        // Branches are tried in order and the first match wins, so the timetable and set-on-map
        // states are handled before the general IdleState branch. A state matching none leaves
        // every margin as it was.
        int bottomMargin = 0;

        if (currentState instanceof IdlePublicTransportationTimetableInterface) {
            bottomMargin = binding.timetableBottomView.getPeekHeight();
            setBottomMargin(bottomMargin, true);
        } else if (ObjectUtils.isInstanceOfAny(currentState,
                SetOnMapInterface.class,
                SetOriginAfterProposalState.class,
                SetDestinationAfterProposalState.class,
                SetOriginLastKnownLocationState.class)) {
            setBottomMargin(0, false);
        } else if (currentState instanceof IdleState) {
            bottomMargin = binding.addressBottomView.getPeekHeight();
            if (bottomMargin >= 0) {
                setBottomMargin(bottomMargin, true);
            }
        } else if (ObjectUtils.isInstanceOfAny(currentState,
                ProposalsListState.class,
                PrescheduleProposalsListState.class,
                ProposalPricingBreakdownState.class,
                RequestingProposalPricingBreakdownResponseState.class,
                ProposalPricingBreakdownErrorState.class,
                ProposalPricingBreakdownUnavailableErrorState.class)) {
            // Proposal lists and pricing states use the support button position with clicks left
            // enabled; a negative position changes nothing.
            bottomMargin = binding.proposalsBottomView.getSupportButtonPosition();
            if (bottomMargin >= 0) {
                setBottomMargin(bottomMargin, false);
            }
        } else if (ObjectUtils.isInstanceOfAny(currentState,
                GetProposalShowBottomSheetErrorState.class,
                PrescheduleTimeslotsState.class,
                RequestingValidatePrescheduledRideState.class)) {
            // Here only the tipping and concession views move; the centering button keeps its
            // margin.
            bottomMargin = binding.proposalsBottomView.getSupportButtonPosition();
            if (bottomMargin >= 0) {
                binding.tippingView.setBottomMargin(bottomMargin, true);
                binding.concessionView.updateBottomMargin(bottomMargin, true);
            }
        }
        logger.debug("calculateHeight margin bottom: " + bottomMargin);
    }


    private void applyMapCameraUpdate(State currentState, UiAction viewAction, long frameTimeNanos) {
        // Padding comes from every DimensionsProvider under mapContainer. Example: providers
        // report TOP 48; with a status bar of 24 and a toolbar of 56, TOP becomes 128. With no TOP
        // reported, the 80 is added only in an idle state with a visible toolbar.
        Map<DimensionType, DimensionSpec> dimensionSpecMap = new HashMap<>();

        collectDimensions(binding.mapContainer, dimensionSpecMap);

        DimensionSpec force = dimensionSpecMap.get(DimensionType.TOP);
        if (force != null) {
            force.setSize(force.getSize() + createTopDimension().getSize());
            dimensionSpecMap.put(DimensionType.TOP, force);
        } else {
            if (StateMachineHolder.getInstance().isStateInstanceOf(IdleState.class)) {
                if (binding.toolbar.getVisibility() == View.VISIBLE) {
                    dimensionSpecMap.put(DimensionType.TOP, createTopDimension());
                }
            }
        }

        DimensionSpec[] specsArray2 = dimensionSpecMap.values().toArray(new DimensionSpec[0]);
        // The same specs pad the map and size the overlay; bottom margins then follow the state
        // captured at dispatch.
        binding.mapView.applyPadding(specsArray2);
        binding.mapOverlayView.applyDimensions(specsArray2);
        updateBottomMargin(currentState);

        MapCameraUpdatePayload cameraPayload = (MapCameraUpdatePayload) viewAction.getPayload();
        // Padding and margins are applied even without a camera payload or map; only the camera
        // move is skipped.
        if (cameraPayload == null || googleMap == null) {
            return;
        }

        // Finish and cancel each clear the map view's pending camera update and dispatch the
        // payload's event, but only when that event is set.
        GoogleMap.CancelableCallback callback = new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                if (cameraPayload.getOnCancelEvent() != null) {
                    binding.mapView.clearPendingCameraUpdate();
                    stateMachine.dispatch(cameraPayload.getOnCancelEvent());
                }
            }

            @Override
            public void onFinish() {
                if (cameraPayload.getOnFinishEvent() != null) {
                    binding.mapView.clearPendingCameraUpdate();
                    stateMachine.dispatch(cameraPayload.getOnFinishEvent());
                }
            }
        };

        // A duration of 0 moves instantly and never calls the callback, so no finish event is
        // dispatched; a set duration animates for that long; a null duration uses the default
        // animation. Both animations report through the callback.
        if (cameraPayload.getDuration() != null && cameraPayload.getDuration() == 0) {
            googleMap.moveCamera(cameraPayload.getCameraUpdate());
        } else if (cameraPayload.getDuration() != null) {
            googleMap.animateCamera(cameraPayload.getCameraUpdate(), cameraPayload.getDuration(), callback);
        } else {
            googleMap.animateCamera(cameraPayload.getCameraUpdate(), callback);
        }
    }

    private void moveCameraToIdleLocation(State currentState, long frameTimeNanos) {
        // Unlike applyMapCameraUpdate, the toolbar height is always included here, either added to
        // a collected TOP or used as TOP alone.
        Map<DimensionType, DimensionSpec> dimensionSpecMap = new HashMap<>();

        collectDimensions(binding.mapContainer, dimensionSpecMap);

        DimensionSpec force = dimensionSpecMap.get(DimensionType.TOP);
        if (force != null) {
            force.setSize(force.getSize() + createTopDimension().getSize());
            dimensionSpecMap.put(DimensionType.TOP, force);
        } else {
            dimensionSpecMap.put(DimensionType.TOP, createTopDimension());
        }

        final DimensionSpec[] specsArray2 = dimensionSpecMap.values().toArray(new DimensionSpec[0]);
        final boolean isDifferent = binding.mapView.applyPadding(specsArray2);
        binding.mapOverlayView.applyDimensions(specsArray2);

        // The camera is re-centered only when applyPadding reports a change, so repeated idle
        // transitions with unchanged padding leave the camera alone.
        if (isDifferent) {
            IdleStatePayload stateData = (IdleStatePayload) currentState.getPayload();
            LatLng currentLocation = ObjectUtils.resolveOrNull(() -> stateData.getCurrentMapLocation().getGoogleStyleLatLng());
            float cameraZoomLevel = ((IdleStatePayload) currentState.getPayload()).getCameraZoomLevel();
            logger.debug("dimensionsChanged currentLocation: " + currentLocation + " cameraZoomLevel " + cameraZoomLevel);
            // A zoom of 0 or below, a null location or a coordinate of exactly 0.0 leaves the
            // camera where it is; otherwise it animates over 50 ms to the state's target and zoom
            // under the new padding.
            if (cameraZoomLevel > 0 && currentLocation != null && currentLocation.latitude != 0.0 && currentLocation.longitude != 0.0) {
                logger.debug("dimensionsChanged moving camera newState:" + currentState);

                googleMap.animateCamera(CameraUpdateFactory
                                .newCameraPosition(new CameraPosition.Builder()
                                        .target(currentLocation)
                                        .zoom(cameraZoomLevel)
                                        .build()),
                        50, null);
            }
        }
    }

    private DimensionSpec createTopDimension() {
        // TOP spec sized from status bar plus proposal toolbar height, with offset 0, tagged with
        // the toolbar's class.
        return new DimensionSpec(binding.toolbar.getClass(), DimensionType.TOP, getTopPaddingHeight(), 0);
    }

    private void setBottomMargin(int bottomMargin, boolean disableClick) {
        // One margin is applied to the centering button, the tipping view and the concession view
        // alike.
        binding.centeringButton.setBottomMargin(bottomMargin, disableClick);
        binding.tippingView.setBottomMargin(bottomMargin, disableClick);
        binding.concessionView.updateBottomMargin(bottomMargin, disableClick);
    }

    /**
     * Collects the dimensions of all nested dimension providers, summing up dimensions of the same type.
     */
    private void collectDimensions(ViewGroup viewGroup, Map<DimensionType, DimensionSpec> dimensionSpecMap) {
        // Descendant groups are walked first, so specs from deeper views enter the map before
        // those of this level's direct children; a child that is both a ViewGroup and a provider
        // adds its descendants' specs before its own.
        int count = viewGroup.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    collectDimensions((ViewGroup) child, dimensionSpecMap);
                }
            }
        }

        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof DimensionsProvider) {
                DimensionsProvider provider = (DimensionsProvider) child;
                // A provider returning null adds nothing.
                List<DimensionSpec> dimensions = provider.getDimensions();
                if (dimensions != null) {
                    for (DimensionSpec specsElement : dimensions) {
                        // When the type is already present, the incoming spec's size and offset
                        // become the sums and it replaces the entry. Example: BOTTOM 120 offset 0,
                        // then BOTTOM 80 offset 10, leave one BOTTOM of 200 with offset 10.
                        if (dimensionSpecMap.containsKey(specsElement.getType())) {
                            DimensionSpec currentSpec = dimensionSpecMap.get(specsElement.getType());
                            specsElement.setSize(currentSpec.getSize() + specsElement.getSize());
                            specsElement.setOffset(currentSpec.getOffset() + specsElement.getOffset());
                        }
                        dimensionSpecMap.put(specsElement.getType(), specsElement);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The event bus is unregistered in both modes; in favourite mode only the base destroy
        // follows.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        if (binding == null) { super.onDestroy(); return; } // the favourite mode
        // With the listener removed before the base destroy, later transitions no longer call
        // onStateChanged.
        stateMachine.unsubscribe(stateChangeListener);
        super.onDestroy();
        binding.mapView.onDestroy();
        // Stops the location subscription started in onStateChanged, if one is running.
        LocationProvider.getInstance().removeLocationUpdates(locationCallback);

    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (binding == null) return; // the favourite mode
        binding.mapView.onLowMemory();
    }

    @Override
    public void onStateChanged(State newState, State previousState) {
        // Transient and ignored states change nothing here, not even location updates or margins.
        if (newState instanceof TransientState || StateMachineHolder.getInstance().isIgnoredState(newState.getClass())) {
            return;
        }

        // Entering the idle, proposal, accepted or boarded family from outside it restarts
        // location updates; any other move to a non-idle state stops them, so updates carry over
        // only between idle states. Example: idle to the first proposal state starts them, and a
        // second proposal state stops them.
        if (newState instanceof IdleState && !(previousState instanceof IdleState)
                || newState instanceof ProposalState && !(previousState instanceof ProposalState)
                || newState instanceof AcceptedState && !(previousState instanceof AcceptedState)
                || newState instanceof BoardedState && !(previousState instanceof BoardedState)) {
            if (locationCallback != null) {
                LocationProvider.getInstance().removeLocationUpdates(locationCallback);
            }
            locationCallback = LocationProvider.getInstance().requestLocationUpdates((location) -> onLocationUpdated(location), 1000L);

        } else if (!(newState instanceof IdleState) && locationCallback != null) {
            LocationProvider.getInstance().removeLocationUpdates(locationCallback);
            locationCallback = null;
        }

        // Leaving the immediate-accept preschedule state, when not pending assignment, resets map
        // paddings on a frame at least 100 ms later and stops location updates.
        if (previousState instanceof RequestingImmediateAcceptPrescheduleProposalState && !(newState instanceof RequestingImmediateAcceptPrescheduleProposalState) && !isPendingForAssignment()) {
            Choreographer.getInstance().postFrameCallbackDelayed((frameTimeNanos) -> resetMapPaddings(frameTimeNanos), 100);
            LocationProvider.getInstance().removeLocationUpdates(locationCallback);
            locationCallback = null;
        }

        // Bottom margins follow every non-transient state change.
        updateBottomMargin(newState);
        // Idle states re-center the camera on a delayed frame, except while help actions are
        // visible, an address is being edited or the map is being moved.
        if (newState instanceof IdleState && !((IdleStatePayload) newState.getPayload()).getCorePayload().isHelpSupportActionsVisible()
                && !(newState instanceof EditIdleAddressStateInterface) && !(newState instanceof MapMovingStateInterface)) {
            Choreographer.getInstance().postFrameCallbackDelayed((frameTimeNanos) -> {
                moveCameraToIdleLocation(newState, frameTimeNanos);
            }, 100);
        }


        // Accepted and boarded states refresh the idle view's visibility with no location.
        if (newState instanceof BoardedState || newState instanceof AcceptedState) {
            ((IdleViewModel) binding.getIdleViewModel().getValue()).refreshVisibility(null, null);
        }

        // Leaving line details sets the centering button back to LOCATION.
        if (previousState instanceof IdlePublicTransportationLineDetailsInterface && !(newState instanceof IdlePublicTransportationLineDetailsInterface)) {
            binding.centeringButton.setButtonType(CenteringButtonType.LOCATION);
        }


    }

    private void onLocationUpdated(@NonNull Location location) {
        // Locations reach the map only while it has the location source activated.
        if (locationChangedListener != null) {
            locationChangedListener.onLocationChanged(location);
        }

        // Idle visibility is refreshed with each location only while in an idle state.
        if (stateMachine.isStateInstanceOf(IdleState.class)) {
            ((IdleViewModel) binding.getIdleViewModel().getValue()).refreshVisibility(location, null);
        }
    }

    private PolygonsViewModel getPolygonsViewModel() {
        // Requires PolygonsViewModel to have been registered in bindViewModels; the promo-code
        // path wraps this call in resolveOrNull.
        return (PolygonsViewModel) viewModelLiveDataMap.get(PolygonsViewModel.class).getValue();
    }

    private void resetMapPaddings(long timeFrame) {
        // The bottom shadow collapses to height 0 and gets a zero BOTTOM spec before the full
        // padding is rebuilt.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.bottomShadowView.getLayoutParams();
        params.height = 0;

        binding.bottomShadowView.setLayoutParams(params);

        Map<DimensionType, DimensionSpec> immediatePrebookingDimensionMap = new HashMap<>();
        immediatePrebookingDimensionMap.put(DimensionType.BOTTOM, new DimensionSpec(ImmediatePrebookingShadowView.class, DimensionType.BOTTOM, 0, 0));

        DimensionSpec[] immediatePrebookingShadowSpecs =
                immediatePrebookingDimensionMap.values().toArray(new DimensionSpec[0]);


        binding.bottomShadowView.applyDimensions(immediatePrebookingShadowSpecs);


        Map<DimensionType, DimensionSpec> dimensionSpecMap = new HashMap<>();
        collectDimensions(binding.mapContainer, dimensionSpecMap);
        // Collected specs are overridden: BOTTOM becomes zero and TOP becomes the toolbar
        // dimension alone, whatever the providers reported.
        dimensionSpecMap.put(DimensionType.BOTTOM, immediatePrebookingDimensionMap.get(DimensionType.BOTTOM));
        dimensionSpecMap.put(DimensionType.TOP, createTopDimension());
        final DimensionSpec[] specsArray = dimensionSpecMap.values().toArray(new DimensionSpec[dimensionSpecMap.values().size()]);

        // The same array sizes the overlay, pads the map and sizes the shadow view.
        binding.mapOverlayView.applyDimensions(specsArray);
        binding.mapView.applyPadding(specsArray);
        binding.bottomShadowView.applyDimensions(specsArray);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapPaddingEvent(MapCameraPaddingEvent event) {
        // Only events that ask for fixed padding are handled.
        if (event == null || !event.getUseFixedPadding()) {
            return;
        }
        final Map<DimensionType, DimensionSpec> mapDimensionSpec = new HashMap<>();
        // A bottom padding of -1 adds neither a BOTTOM nor a TOP spec.
        if (event.getBottomPadding() != -1) {
            mapDimensionSpec.put(DimensionType.BOTTOM, new DimensionSpec(binding.mapContainer.getClass(), DimensionType.BOTTOM, event.getBottomPadding(), 0));
            mapDimensionSpec.put(DimensionType.TOP, createTopDimension());
        }

        final DimensionSpec[] specsArrayBottom =
                mapDimensionSpec.values().toArray(new DimensionSpec[0]);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.bottomShadowView.getLayoutParams();
        // The shadow view's height is set to the requested bottom padding.
        params.height = event.getBottomPadding();

        binding.bottomShadowView.setLayoutParams(params);

        collectDimensions(binding.mapContainer, mapDimensionSpec);

        binding.mapOverlayView.applyDimensions(specsArrayBottom);
        binding.mapView.applyPadding(specsArrayBottom);
        binding.bottomShadowView.applyDimensions(specsArrayBottom);

        MapCameraUpdatePayload cameraPayload = event.getMapCameraUpdatePayload();

        // Without a camera payload only the padding changes. Camera moves follow the same duration
        // rules as applyMapCameraUpdate but pass no callback, so no events are dispatched.
        if (cameraPayload == null) {
            return;
        }

        if (cameraPayload.getDuration() != null && cameraPayload.getDuration() == 0) {
            googleMap.moveCamera(cameraPayload.getCameraUpdate());
        } else if (cameraPayload.getDuration() != null) {
            googleMap.animateCamera(cameraPayload.getCameraUpdate(), cameraPayload.getDuration(), null);
        } else {
            googleMap.animateCamera(cameraPayload.getCameraUpdate(), null);
        }
    }

    private void setRoutePoints(@Nullable List<via.rider.frontend.entity.location.LatLng> routePoints, @Nullable LatLng destinationLatLng) {
        // Route points come first and the destination, if any, is appended last; with neither, an
        // empty list is fitted. Nothing happens when the proposal map view model is absent.
        ProposalMapViewModel locationUpdatesViewModel = (ProposalMapViewModel) binding.getProposalMapViewModel().getValue();
        if (locationUpdatesViewModel != null) {
            final List<via.rider.frontend.entity.location.LatLng> allRoutePoints = new ArrayList<>();
            if (routePoints != null) {
                allRoutePoints.addAll(routePoints);
            }
            if (destinationLatLng != null) {
                allRoutePoints.add(LatLngConverter.fromGoogleLatLng(destinationLatLng));
            }
            locationUpdatesViewModel.fitCameraToPoints(allRoutePoints);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMultiLegBottomViewEvent(MultiLegEvent eventMessage) {
        eventMessage.getMultiLegItem();
        throw null;
    }

    /** The tip chosen in the in-ride sheet goes to the server. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingSelectedEvent(via.rider.eventbus.event.TippingSelectedEvent event) {
        // The chosen index and custom amount in cents go to the legacy model.
        legacyMapViewModel.sendTip(event.getChosenIndex(), event.getCustomCentsAmount());
    }

    /** The in-ride sheet's fare details: the current ride's fare. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFareInfoEvent(via.rider.eventbus.event.FareInfoEvent event) {
        legacyMapViewModel.showFareInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActiveDialogEvent(CloseActiveDialogEvent event) {
        // Closes both kinds of dialog this class tracks.
        closeActiveDialogs();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        logger.debug("onLogoutEvent");
        // Logout asks first; only the yes button, through onLogoutConfirmed, logs out, while the
        // no button has no listener.
        DialogUtils.showConfirmationDialog(this,
                getString(R.string.logout_message),
                getString(R.string.logout_no), null,
                getString(R.string.logout_yes),
                this::onLogoutConfirmed, false);
    }

    private void showMultiLegBottomView(MultiLegData multiLegData) {
        // The multi-leg sheet receives this activity along with the data.
        binding.multiLegBottomView.showMultiLeg(multiLegData, this);
    }

    private void showLineRouteOnMap(LatLng destinationLatLng) {
        // The centering button switches to ROUTE, then the stored line polylines plus the given
        // destination are fitted; a null destination fits the polylines alone.
        binding.centeringButton.setButtonType(CenteringButtonType.ROUTE);
        GetLineInfoResponse getLineInfoResponse = RepositoriesContainer.getInstance().getGetLineInfoResponseRepository().getGetLineInfoResponse();
        setRoutePoints(ObjectUtils.resolveOrNull(() -> getLineInfoResponse.getPolylines()), destinationLatLng);
    }

    private void onMarkersViewStateChanged(MarkersViewState markersViewState) {
        binding.mapView.setMarkersViewState(markersViewState);
    }

    private void onCenteringButtonClicked(View view) {
        // The button toggles: in ROUTE mode a press fits the route and turns it into LOCATION; in
        // LOCATION mode a press centers on the rider, and in a line-details state that fits the
        // route again and turns it back to ROUTE.
        if (CenteringButtonType.ROUTE.equals(binding.centeringButton.getButtonType())) {
            onRouteButtonClicked();
        } else {
            centerOnCurrentLocation();
        }
    }

    private void zoomOnMultiLegFirstStop() {
        // The zoom uses BaseViaRiderActivity's last known location.
        new MultilegZoomUseCase(StateMachineHolder.getInstance(), viewModelProvider.get(ProposalMapViewModel.class),
                viewModelProvider.get(MultilegRouteViewModel.class)).zoomToMultilegProposal(BaseViaRiderActivity.getCurrentLatLng());
    }

    private void zoomOnMultiLegRoute(@Nullable via.rider.frontend.entity.location.LatLng currentLocation) {
        // A null location falls back to getCurrentLatLng.
        new RouteZoomUseCase(StateMachineHolder.getInstance(), viewModelProvider.get(ProposalMapViewModel.class),
                viewModelProvider.get(PublicTransportVehicleLiveRouteViewModel.class),
                RepositoriesContainer.getInstance().getMultilegProposalResponseRepository()).zoomToRoute(currentLocation != null ? currentLocation : getCurrentLatLng());
    }

    private void onCurrentLocationPicked(@Nullable LatLng googleLatLng) {
        // Without a map or a location nothing happens. States are tried in order: multi-leg before
        // line details, line details before general idle; a timetable idle state falls through to
        // a plain camera animation at DEFAULT_MAP_ZOOM.
        if (googleMap != null && googleLatLng != null) {
            State currentState = StateMachineHolder.getInstance().getState();

            if (currentState instanceof IMultilegProposalState) {
                zoomOnMultiLegRoute(LatLngConverter.fromGoogleLatLng(googleLatLng));
            } else if (currentState instanceof IdlePublicTransportationLineDetailsInterface) {
                showLineRouteOnMap(googleLatLng);
            } else if (currentState instanceof IdleState && !(currentState instanceof IdlePublicTransportationTimetableInterface)) {
                StateMachineHolder.getInstance().dispatch(new Event.Builder(ClickIdleCurrentLocationButtonEvent.class).setPayload(LatLngConverter.fromGoogleLatLng(googleLatLng)));
            } else {
                googleMap.animateCamera(CameraUpdateFactory
                        .newCameraPosition(new CameraPosition.Builder()
                                .target(googleLatLng)
                                .zoom(DEFAULT_MAP_ZOOM)
                                .build()));
            }
        }
    }

    private void updateDialogAction(ApiErrorAnnouncementAction action, DialogInterface dialog, int which) {
        // Any button result dispatches the OK action.
        dispatchButtonAction((ViewAction) action.getButtonActions().get(AnnouncementButtonAction.OK));
    }

    public LocationSelectionState getLocationSelectionState() {
        // SetOriginState maps to PICKUP and SetDestinationState to DROPOFF; any other state, or a
        // missing model, gives PICKUP. The inner mapState call supplies the outer call's default.
        return legacyMapViewModel != null ?
                (LocationSelectionState) legacyMapViewModel.mapState(SetOriginState.class,
                        (BaseViewModel.StateMapper<SetOriginState, LocationSelectionState>) (state) -> LocationSelectionState.PICKUP,
                        (LocationSelectionState) legacyMapViewModel.mapState(SetDestinationState.class,
                                (BaseViewModel.StateMapper<SetDestinationState, LocationSelectionState>) (state) -> LocationSelectionState.DROPOFF,
                                LocationSelectionState.PICKUP)) : LocationSelectionState.PICKUP;
    }

    private void openNextJourneys(Date setDate, String fromScreenValue, Boolean isConnected) {
        if (Boolean.TRUE.equals(isConnected)) {
            Intent intent = new Intent(this, MyNextJourneysActivity.class);
            // The during-proposal flag is true only in a ProposalState and only when no date is
            // being set.
            boolean isDuringProposal = ProposalState.class.isInstance(StateMachineHolder.getInstance().getState()) && setDate == null;
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", isDuringProposal);
            if (setDate != null) {
                // The date is sent as epoch milliseconds.
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", setDate.getTime());
            }
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", fromScreenValue);
            startActivityForResultWithAnimation(intent, CODE_NEXT_JOURNEY);
        }
    }

    /**
     * Requests the location permission; once granted, the current location is passed to onCurrentLocationPicked.
     * When location services are off, the state machine is notified instead.
     */
    private void centerOnCurrentLocation() {
        if (LocationUtils.isLocationServicesEnabled(this)) {
            permissionHelper.requestPermissions(
                    this,
                    LOCATION_PERMISSION_REQUEST_CODE,
                    this::onLocationPermissionResult, PermissionHelper.LOCATION_PERMISSIONS);
        } else {
            StateMachineHolder.getInstance().dispatch(new Event.Builder(ClickIdleLocationButtonWithGpsTurnedOffEvent.class));
        }
    }

    private void onRouteButtonClicked() {
        // The route is fitted without the rider's location, and the button returns to LOCATION.
        showLineRouteOnMap(null);
        binding.centeringButton.setButtonType(CenteringButtonType.LOCATION);
    }
}
