/*
 * Base activity that the rider screens extend: it ties the Android lifecycle to shared app
 * services, resolves the rider's city from a location fix, loads rider configuration and handles
 * forced or optional app updates. City lookup runs from requestCityWithLocation or
 * requestCityAsync, through onLocationReceived and requestCityIfConnected, to requestCity, whose
 * response saves the city and hands off to CitySynchronizer to load the per-city configuration. A
 * started flag is set in onStart and cleared in onStop, and the startActivity overrides check it,
 * so launches made while the screen is not started are dropped. Two broadcast receivers and the
 * keep-screen-on flag are set up in onResume and torn down in onPause, and user data is pushed to
 * the analytics and messaging libraries in use only when the user info repository reports a
 * change.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.forter.mobile.fortersdk.a_2;
import com.forter.mobile.fortersdk.models.ForterAccountIDType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.leanplum.Leanplum;
import com.lokalise.sdk.LokaliseContextWrapper;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.activities.support.SupportCenterActivity;
import via.rider.analytics.EventTracker;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.app.DeeplinkServiceFailureLog;
import via.rider.components.BottomSheetHelper;
import via.rider.eventbus.event.InternetConnectedEvent;
import via.rider.eventbus.event.ErrorEvent;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.City;
import via.rider.frontend.entity.purchase.Subscription;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.error.AccountInactiveError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.GetCityRequest;
import via.rider.frontend.request.RiderConfigurationRequest;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCityResponse;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.LocationUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.interfaces.AppUpdateListener;
import via.rider.interfaces.RiderConfigurationCallback;
import via.rider.interfaces.ToggleListener;
import via.rider.interfaces.GoogleApiConnectionListener;
import via.rider.interfaces.LocationListener2;
import via.rider.managers.KioskModeManager;
import via.rider.managers.ResponseManager;
import via.rider.managers.PaymentMethodsManager;
import via.rider.managers.ActivityClassResolver;
import via.rider.model.RiderStatus;
import via.rider.model.viewModel.AppUpdateViewModel;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.WelcomeMessageRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.util.KioskModeUserManager;
import via.rider.util.ClientInfoProvider;
import via.rider.util.LoginAnalytics;
import via.rider.util.ContentViewDecorator;
import via.rider.util.DialogUtils;
import via.rider.util.LocationProvider;
import via.rider.util.EmailIntentUtils;
import via.rider.util.AuthNavigationUtils;
import via.rider.util.LatLngConverter;
import via.rider.util.CitySynchronizer;
import via.rider.util.CityConfigNotifier;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Abstract, so it is only used through subclasses; it also serves as the
 * GoogleApiConnectionListener and the default RiderConfigurationCallback for its own configuration
 * requests.
 */
public abstract class BaseViaRiderActivity extends AppCompatActivity implements GoogleApiConnectionListener, RiderConfigurationCallback {
    private static final ViaLogger logger = ViaLogger.getLogger(BaseViaRiderActivity.class);

    /**
     * The repositories are created in onCreate, so subclasses can only use them from onCreate
     * onward, after the super call.
     */
    protected CityRepository cityRepository;
    protected ActivityClassResolver appStateManager;
    protected CredentialsRepository credentialsRepository;
    protected LoginEmailRepository loginEmailRepository;
    protected FeatureToggleRepository featureToggleRepository;
    protected RideRepository rideRepository;
    protected RiderStatus riderStatus;
    private UserInfoRepository userInfoRepository;
    private String appsFlyerUid;
    protected RideDetailsRepository rideDetailsRepository;
    protected RiderConfigurationRepository riderConfigurationRepository;
    protected MainActionsRepository mainActionsRepository;
    protected ShareConfigurationRepository shareConfigurationRepository;
    protected UserPhotoRepository userPhotoRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    protected WelcomeMessageRepository welcomeMessageRepository;
    /** Set when the screen opened another one from a deeplink page. */
    protected boolean openedFromDeeplink;

    /**
     * The bitmap is held in a static field, so every activity in the process sees the same value
     * until another call to setSharedBitmap replaces it.
     */
    protected static Bitmap getSharedBitmap () {
        return sharedBitmap;
    }

    protected static void setSharedBitmap (Bitmap bitmap) {
        sharedBitmap = bitmap;
    }

    private static Bitmap sharedBitmap = null;

    /**
     * Static, so it can be called without an activity: it combines the LocationProvider singleton
     * with the city stored in the shared repositories container.
     */
    public static LatLng getCurrentLatLng() {
        return LatLngConverter.toLatLng(LocationProvider.getInstance(), RepositoriesContainer.getInstance().getCityRepository().getCity());
    }

    /*
     * Android lifecycle and Helpers
     */

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        // Reached for each connectivity change while the receiver is registered between onResume
        // and onPause; it reports only a gain of connectivity, never a loss.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Connectivity changes are delivered as a sticky broadcast, so registering in onResume
            // replays the last one at once; skipping that replay keeps each resume from being
            // taken as a restored connection.
            if(!isInitialStickyBroadcast())
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork, mobileNetwork;
                activeNetwork = connectivityManager.getActiveNetworkInfo();
                mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Either a connected active network or a connected mobile network is enough to
                // count as connected. The mobile entry can be non-null even when it is not
                // currently usable, so its state is checked too.
                if ((activeNetwork != null && activeNetwork.isConnected()) || (mobileNetwork != null && mobileNetwork.isConnected()))
                {
                    logger.debug("connected to internet");
                    onConnectivityRestored();
                }
            }
        }
    };

    /**
     * Forwards location provider changes to the onLocationEnabled and onLocationDisabled hooks by
     * reading the current setting again, not by reading the intent's contents.
     */
    private BroadcastReceiver locationProvidersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with no action is ignored, so the match below is never called on a null
            // action.
            if (TextUtils.isEmpty(intent.getAction())) return;
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if (isLocationServicesEnabled()) {
                    onLocationEnabled();
                } else {
                    onLocationDisabled();
                }

            }
        }
    };

    /**
     * Delegates to the ride details repository, which is set in onCreate, so this must not be
     * called before then.
     */
    protected Long getLastKnownRideId() {
        return rideDetailsRepository.getLastKnownRideId();
    }

    /**
     * Passing true for state forces started on, so the launch goes ahead even before onStart; with
     * false the launch and its animation happen only while the screen is started.
     */
    protected void startActivityWithTransition(Intent intent, int enterAnimation, int exitAnimation, boolean state) {
        if (state) started = true;

        if (started) {
            startActivity(intent);
            overridePendingTransition(enterAnimation, exitAnimation);
        }
    }

    /**
     * Races a countdown timer against a location request; whichever ends first decides what the
     * listener gets, and the shared RequestState makes sure the listener is called once at most.
     */
    protected void requestAsyncLocation(@NonNull LocationListener2 listener, long timeout) {
        LocationProvider.RequestState locator = new LocationProvider.RequestState();

        // With a timeout of 3000 ms and a 500 ms interval the timer ticks about six times; the
        // ticks only log, and all the work is done in onFinish.
        new CountDownTimer(timeout, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                logger.debug("Async location: timer tick. until finished: " + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                logger.debug("Async location: timer finished");

                // If no fix has arrived by the deadline the listener is given null, and the
                // request is marked as timed out so a later fix is thrown away.
                if (!locator.isLocationDelivered()) {
                    listener.onLocationSelected(null);
                    locator.markTimedOut();
                }
            }
        }.start();

        LocationProvider.getInstance()
                .getLocation((LocationProvider.LocationCallback) latLng -> {
                    // A fix that arrives after the timeout is dropped; an earlier one is converted
                    // to the Google maps type and marks delivery, so onFinish does nothing.
                    if (!locator.isTimedOut()) {
                        listener.onLocationSelected(LatLngConverter.toGoogleLatLng(latLng));
                        locator.markLocationDelivered();
                    }
                });
    }

    /**
     * Returns false when the launching intent carries no such extra.
     */
    public boolean isStartedInRide () {
        return getIntent().getBooleanExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", false);
    }

    protected boolean isLocationServicesEnabled() {
        return LocationUtils.isLocationServicesEnabled(this);
    }

    /**
     * The base activity does nothing here; subclasses override these hooks to react to the
     * receiver above.
     */
    public void onLocationDisabled() {
        // to override in child classes
    }

    public void onLocationEnabled() {
        // to override in child classes
    }

    /**
     * Both Google API connection callbacks only log in the base class.
     */
    @Override
    public void onConnected2(Bundle connectionHint) {
        logger.debug("GoogleApiClient: onApiClientConnected(" + connectionHint + ")");
    }

    @Override
    public void onConnectionFailed2(ConnectionResult result) {
        logger.debug("GoogleApiClient: onApiClientConnectionFailed(" + result + ")");
    }

    /**
     * Any error other than UnsupportedAppVersion is thrown back to the caller, so callers must be
     * ready to handle all other errors themselves.
     */
    public void handleError(Throwable throwable, AccessFromScreenEnum accessFrom) throws Throwable {
        handleUnsupportedAppVersion(throwable, accessFrom, null);
    }

    /**
     * For an unsupported version it asks the view model whether an in-app update is available: if
     * so the update flow starts, and if the user dismisses it a blocking dialog with the error's
     * message is shown instead.
     */
    public void handleUnsupportedAppVersion(Throwable throwable, AccessFromScreenEnum accessFrom,
                                            @Nullable DialogInterface.OnClickListener listener) throws Throwable{
        // Rethrowing here is what makes handleError pass through every error type except
        // UnsupportedAppVersion.
        if (!(throwable instanceof UnsupportedAppVersion)) throw throwable;
        logger.debug("UnsupportedAppVersion error, accessFrom " + accessFrom.getValue());

        // A new update manager is made for each call and captured by both callbacks, so the update
        // flow starts on the same manager that ran the check.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        viewModel.checkForUpdateWithListener(appUpdateManager, accessFrom, listener, new AppUpdateListener() {
            @Override
            public void onUpdateAvailable(AppUpdateInfo appUpdateInfo, int type) {
                startImmediateUpdate(appUpdateManager, appUpdateInfo, type);
            }

            @Override
            public void onUpdateDismissed() {
                showUpdateErrorDialog(throwable, accessFrom, listener);
            }
        });
    }


    /**
     * The rider is registered with Zendesk as an anonymous identity that still carries the full
     * name and email from the profile.
     */
    protected void setZendeskIdentity(RiderProfile riderProfile) {
        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                .withNameIdentifier(riderProfile.getName().getFullName())
                .withEmailIdentifier(riderProfile.getContact().getEmail())
                .build());
    }

    /**
     * True only with a non-null, non-empty auth token, a known account type and a non-zero id; a
     * null WhoAmI gives false, not an exception.
     */
    protected boolean isAuthenticated (@Nullable WhoAmI whoAmI) {
        return whoAmI != null && whoAmI.getAuthToken() != null && !TextUtils.isEmpty(whoAmI.getAuthToken()) && whoAmI.getAccountType() != null && whoAmI.getId() != 0;
    }

    /**
     * Stores the configuration in the repository, signals that it arrived, and keeps a copy in the
     * application's response manager, so both places hold the same response.
     */
    @Override
    public void onRiderConfigurationLoaded(GetRiderConfigurationResponse response) {
        riderConfigurationRepository.save(response);
        riderConfigurationRepository.onConfigurationReceived();
        ViaRiderApplication.getInstance().getResponseManager2().saveRiderConfiguration(response);
    }

    /**
     * The base context has to be wrapped here, before onCreate, so that the Lokalise wrapper can
     * serve string lookups for the whole activity; when Lokalise can't be used the plain context
     * is attached.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (ViaRiderApplication.getInstance().canUseLokalise()) {
            super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    /**
     * Every finish plays the closing slide animations; subclasses change them by overriding the
     * two getters below.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getEnterAnimation(), getExitAnimation());
    }

    protected int getEnterAnimation() {
        return R.anim.finish_activity_slide_enter;
    }

    protected int getExitAnimation() {
        return R.anim.finish_activity_slide_exit;
    }

    /**
     * Calls the superclass finish directly, so none of the animations set by the override above
     * are applied.
     */
    public void finishWithoutTransition() {
        super.finish();
    }

    /**
     * Credentials come from getCredentialsOrExit, which opens the login screen when none are
     * stored; the caller's investigation object is attached before the request is sent.
     */
    public void fetchAccount(ResponseListener<GetAccountResponse> success, ErrorListener error, RequestFailureInvestigation investigation) {
        GetAccountRequest request = new GetAccountRequest(getCredentialsOrExit(), getCityId2(), getClientInfo(), false, success, error);
        request.setFailureInvestigation(investigation);
        request.send();
    }

    /**
     * Without a connection the request is never made, and a non-null toggle listener is told
     * false, so callers always get an answer even when offline.
     */
    protected void requestCityIfConnected(LatLng latLng, ToggleListener toggleListener, @Nullable RequestFailureInvestigation investigation, boolean isForcedUpdate, long timeout, @Nullable RetryPolicy retryPolicy) {
        if (ConnectivityUtils.isConnected(this))
            requestCity(latLng, toggleListener, investigation, isForcedUpdate, timeout, retryPolicy);
        else{
            logger.error("ViaRiderActivity.getCity.onErrorResponse: no internet");
            if (toggleListener != null) toggleListener.onToggle(false);
        }
    }

    /**
     * The quickest way in: it uses the default timeout, no forced update and no retry policy.
     */
    protected void requestCityAsync(ToggleListener toggleListener, @Nullable RequestFailureInvestigation investigation) {
        requestCityWithLocation(toggleListener, investigation, false, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
    }

    /**
     * The city request goes out only once LocationProvider delivers a position, so nothing happens
     * until a fix (or whatever the provider reports) arrives.
     */
    protected void requestCityWithLocation(ToggleListener toggleListener, @Nullable RequestFailureInvestigation investigation, boolean isForcedUpdate, long timeout, @Nullable RetryPolicy retryPolicy) {
        LocationProvider.getInstance()
                .getLocation((LocationProvider.LatLngCallback) latLng -> onLocationReceived(toggleListener, investigation, isForcedUpdate, timeout, retryPolicy, latLng));
    }

    /**
     * Credentials are optional here: a logged-out rider still gets a city lookup, with null
     * credentials.
     */
    private void requestCity(LatLng latLng, ToggleListener toggleListener, @Nullable RequestFailureInvestigation investigation, boolean isForcedUpdate, long timeout, @Nullable RetryPolicy retryPolicy) {
        // The previous city id is read before sending, so the response handler can pass both the
        // old and new ids to CitySynchronizer.
        Long previousCityId = getCityId2();
        GetCityRequest getCityRequest = new GetCityRequest(latLng,
                previousCityId,
                getClientInfo(),
                credentialsRepository.getCredentials().orElse(null),
                timeout,
                response -> handleCityResponse(toggleListener, previousCityId, isForcedUpdate, latLng, retryPolicy, response),
                error -> handleCityError(toggleListener, error));

        // The failure investigation may be null, as with requestCityAsync.
        getCityRequest.setFailureInvestigation(investigation);
        getCityRequest.send();
    }

    /***
     *         CityId
     *
     **/

    private void handleCityResponse(ToggleListener toggleListener, Long previousCityId, boolean isForcedUpdate, LatLng latLng, RetryPolicy retryPolicy, GetCityResponse response) {
        // The city is saved first (saveCity may skip persisting it during a ride) and the toggle
        // listener is told true even when the response has no city.
        City city = response.getCityInfo();
        saveCity(city);

        if (toggleListener != null) {
            toggleListener.onToggle(true);
        }

        // Only a non-null city starts the per-city sync; its callbacks below save each response
        // and notify the screens that use it.
        if (city != null) {
            CitySynchronizer.onCityChanged(
                    getCredentials2(false),
                    getClientInfo(),
                    previousCityId,
                    city.getCityId(),
                    new CitySynchronizer.CityConfigListener() {
                        @Override
                        public void onShareConfigurations(GetShareConfigurationsResponse response) {
                            shareConfigurationRepository.save(response);
                        }

                        @Override
                        public void onAccount(GetAccountResponse response) {
                            ViaRiderApplication.getInstance().getResponseManager2().saveAccountResponse(response);
                            ViaRiderApplication.getInstance().getEventBus().post(response);
                        }

                        @Override
                        public void onServiceAreas(ServiceAreaResponse response) {
                            // Service areas are handled only when this activity is a MapActivity,
                            // since only that screen draws them.
                            if (BaseViaRiderActivity.this instanceof MapActivity) {
                                MapActivity mapActivity = ((MapActivity) BaseViaRiderActivity.this);
                                mapActivity.updateServiceAreas(response);

                                // Each pending bounds listener gets the polygons once, and null
                                // entries are skipped; the list is cleared afterwards, so a later
                                // response does not reach the same listeners again.
                                if (mapActivity.getExtraSections() != null) {
                                    for (BaseMapActivity.ServiceBoundsListener listener : mapActivity.getExtraSections()) {
                                        if (listener == null) {
                                            continue;
                                        }
                                        listener.onPolygonsReceived(response.getPolygonList());
                                    }
                                    mapActivity.getExtraSections().clear();
                                }
                            }
                        }

                        @Override
                        public void onFeatureToggles(FeatureTogglesResponse response) {
                            // The toggles are saved before the state machine is notified, so views
                            // that re-read on that signal see the new values.
                            featureToggleRepository.save(response);
                            // the map's views read the toggles and configuration they follow (the passengers counter, the wheelchair toggle)
                            if (BaseViaRiderActivity.this instanceof MapActivity) via.rider.statemachine.StateMachineHolder.getStateMachine().notifyPayloadUpdatedInPlace();
                        }

                        // Goes through onRiderConfigurationLoaded so this path stores the
                        // configuration exactly as a direct configuration request does.
                        @Override
                        public void onRiderConfiguration(GetRiderConfigurationResponse response) {
                            onRiderConfigurationLoaded(response);
                            if (BaseViaRiderActivity.this instanceof MapActivity) via.rider.statemachine.StateMachineHolder.getStateMachine().notifyPayloadUpdatedInPlace();
                        }

                        @Override
                        public void onConfigurationError(APIError error) {
                            onRiderConfigurationError(error);
                        }

                        @Override
                        public void onPoiError(APIError error) {
                            CityConfigNotifier.notifyPoiError(this, error);
                        }

                        @Override
                        public void onPois(GetPoiResponse response) {
                            CityConfigNotifier.notifyPois(this, response);
                        }

                        @Override
                        public void onServiceAreasError(APIError error) {
                            CityConfigNotifier.notifyServiceAreasError(this, error);
                        }
                    },
                    riderConfigurationRepository.isMenuExists(),
                    isForcedUpdate,
                    latLng,
                    retryPolicy);
        }
    }

    /**
     * Auth errors and unsupported-version errors are handed to their own handlers and do not reach
     * the toggle listener; only other errors report false.
     */
    private void handleCityError(ToggleListener toggleListener, APIError error) {
        logger.error("ViaRiderActivity.getCity.onErrorResponse: " + error.getMessage());

        if (error instanceof AuthError) {
            AuthErrorHandler.handle(this, (AuthError) error);
        } else if (error instanceof UnsupportedAppVersion) {
            // handleError rethrows only errors that are not UnsupportedAppVersion, which this
            // branch excludes; the catch exists because its signature declares Throwable.
            try { handleError(error, AccessFromScreenEnum.NotAvailable); } catch (Throwable ignored) { }
        } else if (toggleListener != null) {
            toggleListener.onToggle(false);
        }
    }

    public static void onIntegerReceived(Integer integer) {

    }

    private String getAppsFlyerUid() {
        // The id is looked up lazily and cached; while it stays empty, or while the AppsFlyer
        // rollout flag is off, each call looks again, and with the flag off it stays unset.
        if (TextUtils.isEmpty(appsFlyerUid) && KioskModeManager.RolloutFlags.isAppsFlyerEnabled()) {
            appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
        }

        return appsFlyerUid;
    }

    // lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is set up first, because onResume and the update error path both use it.
        initViewModel();

        // Most repositories are new per activity, while the rider configuration and main actions
        // repositories come from getInstance calls.
        rideRepository = new RideRepository(this);
        appStateManager = ActivityClassResolver.getInstance(this);
        cityRepository = new CityRepository(this);
        credentialsRepository = new CredentialsRepository(this);
        loginEmailRepository = new LoginEmailRepository(this);
        new NewViaPassRepository(this);
        featureToggleRepository = new FeatureToggleRepository(this);
        userInfoRepository = new UserInfoRepository(this);
        rideDetailsRepository = new RideDetailsRepository(this);
        riderConfigurationRepository = RiderConfigurationRepository.getInstance(this);
        mainActionsRepository = MainActionsRepository.getInstance(this);
        shareConfigurationRepository = new ShareConfigurationRepository(this);
        userPhotoRepository = new UserPhotoRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);
        welcomeMessageRepository = new WelcomeMessageRepository(this);
    }

    /**
     * Kiosk mode tracking is told about the destruction before the superclass tears the activity
     * down.
     */
    @Override
    protected void onDestroy() {
        KioskModeUserManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.error("onLowMemory()");
    }

    @Override
    protected void onPause() {
        // This mirrors onResume: the keep-screen-on flag is cleared only in the case where
        // onResume added it.
        if (ActivityClassResolver.getInstance(this).shouldKeepScreenOn()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        KioskModeUserManager.getInstance().onActivityPaused(this);
        // Unregistering a receiver that is not registered throws IllegalArgumentException; each
        // call is wrapped on its own so a failure on the first still lets the second be
        // unregistered.
        try {
            unregisterReceiver(connectivityReceiver);
        }
        catch (IllegalArgumentException exception)
        {
            logger.error("receiver already unregistered");
        }

        try {
            unregisterReceiver(locationProvidersReceiver);
        }
        catch (IllegalArgumentException exception)
        {
            logger.error("receiver already unregistered");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is added on every resume, and onPause clears it under the same condition, so
        // the screen stays on only while this activity is in the foreground.
        if (ActivityClassResolver.getInstance(this).shouldKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        KioskModeUserManager.getInstance().onActivityResumed(this);
        // Both receivers are registered here and unregistered in onPause, so they only fire while
        // the activity is visible.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(locationProvidersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

        // The sticky error event is read, not removed, here, so the deeplink service failure is
        // logged again on each resume while the event stays sticky.
        ErrorEvent errorEvent = ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ErrorEvent.class);
        if (errorEvent != null) {
            logger.debug("Deeplink: log service failure");
            EventTracker.getInstance(this).trackAnalyticsLog(new DeeplinkServiceFailureLog(errorEvent.getServiceName(), errorEvent.getErrorCode(), errorEvent.getErrorMessage()));
        }

        // A fresh update manager checks for a flexible update on each resume; if one is available
        // the flow starts with the type the view model reports, and a dismissal is ignored.
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        viewModel.checkForFlexibleUpdate(appUpdateManager, new AppUpdateListener() {
            @Override
            public void onUpdateAvailable(AppUpdateInfo appUpdateInfo, int updateType) {
                startImmediateUpdate(appUpdateManager, appUpdateInfo, updateType);
            }

            @Override
            public void onUpdateDismissed() {
            }
        });
    }

    /**
     * Setting started here is what enables the startActivity overrides once the activity is
     * visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        started = true;
    }

    /**
     * Only results for the update request code are checked; any result other than OK is logged,
     * and only a cancel is sent to the view model as an analytics action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UPDATE_REQUEST_CODE is a long, so the int request code is widened for the comparison;
        // 2020 matches on both sides.
        if (requestCode == UPDATE_REQUEST_CODE && resultCode != RESULT_OK) {
            logger.debug("in app update is failed/cancelled");
            if (resultCode == RESULT_CANCELED) {
                viewModel.logUpdateNotificationAction("cancel");
            }
        }
    }

    /**
     * Open dialogs are dismissed and started is cleared before the superclass stops, so later
     * launch calls are ignored until the next onStart.
     */
    @Override
    protected void onStop() {
        DialogUtils.dismissAll(this);
        started = false;
        super.onStop();
    }

    /**
     * The request is sent even without stored credentials (as null); the retry policy is applied
     * only to forced updates, so a policy passed with isForcedUpdate false is ignored.
     */
    public void fetchRiderAccount(RiderConfigurationCallback riderConfigurationCallback, boolean isForcedUpdate, @Nullable RetryPolicy retryPolicy) {
        Optional<WhoAmI> whoAmI = credentialsRepository.getCredentials();

        RiderConfigurationRequest riderConfigurationRequest = new RiderConfigurationRequest(
                whoAmI.isPresent() ? whoAmI.get() : null,
                getCityId2(),
                getClientInfo(),
                response -> handleConfigurationResponse(riderConfigurationCallback, response),
                error -> handleConfigurationError(riderConfigurationCallback, error),
                isForcedUpdate);

        if (isForcedUpdate && retryPolicy != null) {
            riderConfigurationRequest.setRetryPolicy(retryPolicy);
        }

        riderConfigurationRequest.send();
    }

    /**
     * This activity stores the configuration first, then the caller's callback (if any) runs, and
     * then the payment methods manager is updated.
     */
    private void handleConfigurationResponse(RiderConfigurationCallback riderConfigurationCallback, GetRiderConfigurationResponse response) {
        onRiderConfigurationLoaded(response);
        if (riderConfigurationCallback != null) {
            riderConfigurationCallback.onRiderConfigurationLoaded(response);
        }

        PaymentMethodsManager.getInstance().onRiderConfigurationReceived(response);
    }

    /**
     * The caller's callback sees the error before this activity's own handling, which may open the
     * auth error flow.
     */
    private void handleConfigurationError(RiderConfigurationCallback riderConfigurationCallback, APIError error) {
        if (riderConfigurationCallback != null) {
            riderConfigurationCallback.onRiderConfigurationError(error);
        }
        onRiderConfigurationError(error);
        // Once the request has used up its retries, the repository is told that all attempts
        // failed.
        if (error.isFinishedRetries()) {
            riderConfigurationRepository.onAllRetriesFailed();
        }
    }

    /**
     * Auth errors go to the auth handler; other errors reach the repository's all-retries-failed
     * signal only once retries are exhausted.
     */
    @Override
    public void onRiderConfigurationError(APIError error) {
        logger.error("getRiderConfiguration onErrorResponse: " + error.getMessage());
        if (error instanceof AuthError) {
            AuthErrorHandler.handle(this, (AuthError) error);
        }
        else if (error.isFinishedRetries()){
            riderConfigurationRepository.onAllRetriesFailed();
        }
    }

    /***
     *         SignUp type
     *
     **/

    private String getSignUpType() {
        // Reads the sign-up type through the shared configuration repository, not the field, so it
        // works through the singleton lookup.
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType();
    }

    /**
     * Compares the configured type with the string "otp"; callers go through ObjectUtils, which
     * supplies a fallback when the lookup gives no value.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    /**
     * Falls back to "email_password" when the sign-up type cannot be resolved from the
     * configuration.
     */
    protected String getSignUpTypeOrDefault() {
        return ObjectUtils.resolveOrElse(this::getSignUpType, "email_password");
    }

    /**
     * Any type other than "otp", or an unresolved one, maps to "email_password", so only two
     * values are ever returned.
     */
    protected String getLoginType() {
        Boolean isOtpSignUp = ObjectUtils.resolveOrElse(this::isOtpSignUp, false);

        return isOtpSignUp ? "otp" : "email_password";
    }

    /**
     * When free rides are off the promo code is null; when on, an unresolved code becomes an empty
     * string, so the target screen can tell the two cases apart.
     */
    protected void openSpreadTheLove() {
        boolean isFreeRidesEnabled = riderConfigurationRepository.isFreeRidesEnabled();
        startActivityWithDefaultAnimation(SpreadTheLoveActivity.createIntent(
                this,
                isFreeRidesEnabled ? ObjectUtils.resolve(this::getPromoCode2).orElse("") : null,
                isFreeRidesEnabled));
    }

    private String getPromoCode2() {
        return shareConfigurationRepository.getSharingResponse().getPromoCode();
    }

    /**
     * Passes state false, so the launch happens only if the activity is already started.
     */
    public void startActivityWithDefaultAnimation(Intent newIntent) {
        startActivityWithAnimation(newIntent, false);
    }

    /**
     * Forces a configuration reload with no extra callback; the results still go through this
     * activity's own handlers.
     */
    public void refreshRiderAccount (@Nullable RetryPolicy retryPolicy) {
        fetchRiderAccount(null, true, retryPolicy);
    }

    /**
     * Launches with the opening slide animations; state true forces started on, as in
     * startActivityWithTransition.
     */
    public void startActivityWithAnimation(Intent intent, boolean state) {
        startActivityWithTransition(intent,
                R.anim.start_activity_slide_enter,
                R.anim.start_activity_slide_exit,
                state);
    }

    /***
     *         Support center inactive account
     *
     **/

    private void openSupportCenterForInactiveAccount(DialogInterface.OnClickListener listener, DialogInterface dialogInterface, int id) {
        // The caller's listener runs first so it can close the dialog; the support center then
        // opens with the inactive-account topic, but only if started is set, because of the
        // startActivity override.
        if (listener != null) {
            listener.onClick(dialogInterface, id);
        }

        startActivity(SupportCenterActivity.createIntent(this, "inactive_account_error"));
    }

    /**
     * Setting started before the call lets the guarded startActivityForResult below go ahead even
     * before onStart.
     */
    public void startActivityForResultIfAllowed(Intent intent, int requestCode, boolean allowStart) {
        if (allowStart) {
            started = true;
        }

        startActivityForResult(intent, requestCode);
    }

    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return riderConfigurationRepository;
    }

    /**
     * The check here and the one inside startActivityForResult both apply, so the animation is
     * only applied when the launch was attempted.
     */
    protected void startActivityForResultWithTransition(Intent intent, int requestCode, int enterAnimation, int exitAnimation) {
        if (started) {
            startActivityForResult(intent, requestCode);
            overridePendingTransition(enterAnimation, exitAnimation);
        }
    }

    public void startActivityForResultWithAnimation(Intent intent, int requestCode) {
        startActivityForResultWithTransition(intent, requestCode, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit);
    }

    /**
     * Every touch or key event is reported to kiosk mode tracking before any subclass handling.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        KioskModeUserManager.getInstance().onUserInteraction();
    }

    /**
     * Reads through the city repository's stored city, so it reflects what saveCity last
     * persisted.
     */
    @Nullable
    public Long getCityId2() {
        return getCity2().getCityId();
    }

    @Nullable
    public Long getCityId() {
        return getCityId2();
    }

    /**
     * Protected so subclasses can add work; the base version reconnects the Google API client and
     * posts an InternetConnectedEvent for subscribers.
     */
    protected void onConnectivityRestored() {
        ViaRiderApplication.getInstance().connectApiClient();
        ViaRiderApplication.getInstance().getEventBus().post(new InternetConnectedEvent());
    }

    public City getCity2() {
        return cityRepository.getCity();
    }

    /**
     * While the rider has a ride id or has a ride requested, the stored city is kept unchanged, so
     * a lookup during a ride cannot switch cities; the mParticle attribute is updated in every
     * case.
     */
    public void saveCity(City city) {
        if (!rideRepository.getRideId().isPresent() && riderStatus != RiderStatus.REQUESTED_RIDE) {
            logger.debug("Saving city id (assume ride id is not exists - user is not on the ride");
            cityRepository.saveCity(city);
        }

        saveCityIdToMParticle(city);
    }

    /**
     * A new ClientInfo is built on each call from the base context, so each request gets the
     * current client details.
     */
    public ClientInfo getClientInfo() {
        return new ClientInfoProvider(getBaseContext()).getClientInfo();
    }

    /**
     * Returns null and opens the login screen when no credentials are stored; callers must check
     * for null.
     */
    public WhoAmI getCredentialsOrExit() {
        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        if (!whoAmIOptional.isPresent()) {
            AuthNavigationUtils.navigateToLogin(this);
            return null;
        } else {
            return whoAmIOptional.get();
        }
    }

    /**
     * The decorator runs after the layout is set, so it works on the views just created.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ContentViewDecorator.decorate(this);
    }

    /**
     * Set in onStart and cleared in onStop; while false, startActivity drops the launch and
     * startActivityForResult drops it unless activityStartAllowed is false.
     */
    protected boolean started = false;
    /**
     * Setting this to false lets one startActivityForResult call through while the screen is not
     * started; a successful launch sets it back to true.
     */
    protected boolean activityStartAllowed = true;

    /**
     * Launches made outside the started window are dropped, with no error and no log.
     */
    @Override
    public void startActivity(Intent intent) {
        if (started) {
            super.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Goes ahead when started, or when activityStartAllowed has been set to false; otherwise
        // the call is dropped.
        if (started || !activityStartAllowed) {
            try {
                super.startActivityForResult(intent, requestCode);
                // The flag is reset only after a launch that did not throw; if no activity handles
                // the intent, the error is logged and the flag keeps its value.
                activityStartAllowed = true;
            } catch (ActivityNotFoundException e) {
                logger.error("Can find activity to start", e);
            }
        }
    }

    /**
     * Like getCredentialsOrExit, but it sends the user to login only when isLogOut is true;
     * otherwise a missing login just gives null.
     */
    public WhoAmI getCredentials2(boolean isLogOut) {
        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        if (!whoAmIOptional.isPresent()) {
            if (isLogOut) {
                AuthNavigationUtils.navigateToLogin(this);
            }
            return null;
        } else {
            return whoAmIOptional.get();
        }
    }

    /**
     * Saves only when the profile is non-null and differs from what the repository holds for this
     * city and AppsFlyer id; the second id lookup reuses the cached value.
     */
    protected void saveUserInfo(RiderProfile riderProfile) {
        if (riderProfile != null && userInfoRepository.isUserInfoChanged(riderProfile, getCityId2(), getAppsFlyerUid())) {
            userInfoRepository.saveUserInfo(riderProfile, getCityId2(), getAppsFlyerUid());
        }
    }

    // Location passed in the intent extras wins over the last known location
    protected com.google.android.gms.maps.model.LatLng getCurrentLocationForMapStart() {
        // With no last known location both coordinates fall back to 0.0.
        LatLng lastKnownLatLng = getCurrentLatLng();
        double lat = lastKnownLatLng != null ? lastKnownLatLng.getLat() : 0.0;
        double lng = lastKnownLatLng != null ? lastKnownLatLng.getLng() : 0.0;
        logger.debug("CHECK_CURRENT_LOCATION, getCurrentLocationForMapStart(), lastKnown: " + lat + ", " + lng);
        // Both extras must be present to use them; for example, lat 1.5 and lng 2.5 in the intent
        // give (1.5, 2.5) whatever the last known location is.
        if (getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT")
                && getIntent().hasExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG")) {
            logger.debug("CHECK_CURRENT_LOCATION, return Extra current location: "
                    + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lat)
                    + ", "
                    + getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lng));
            return new com.google.android.gms.maps.model.LatLng(
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", lat),
                    getIntent().getDoubleExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", lng));
        }
        // With no usable extras the result is the last known location, or (0.0, 0.0) when there is
        // none.
        return new com.google.android.gms.maps.model.LatLng(lat, lng);
    }

    /*
     * Private helper methods
     */

    private static final long UPDATE_REQUEST_CODE = 2020L;

    /**
     * Set in onCreate and used by the update checks, dialog callbacks and onActivityResult; the
     * update request code above is passed as an int to the update flow.
     */
    private AppUpdateViewModel viewModel;

    /**
     * Scoped to this activity through ViewModelProvider, so the same instance is returned across
     * configuration changes.
     */
    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(AppUpdateViewModel.class);
    }

    /**
     * Starts the update flow with whatever update type it is given; the result comes back in
     * onActivityResult under the update request code, and a failure to send the intent is only
     * logged.
     */
    private void startImmediateUpdate(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo, int updateType) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType,
                    this,
                    (int) UPDATE_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {
            logger.error("IMMEDIATE update SendIntentException: " + e);
        }
    }

    /**
     * The view model is told about the confirmation, passing the caller's listener, before the app
     * store opens.
     */
    private void onUpdateDialogConfirmed(DialogInterface.OnClickListener listener, DialogInterface dialogInterface, int id) {
        viewModel.onUpdateConfirmed(listener);
        EmailIntentUtils.openAppStore(this);
    }

    private void onUpdateDialogCancelled(DialogInterface.OnClickListener listener, DialogInterface dialogInterface, int id) {
        viewModel.onCancelClicked(listener);
    }

    /**
     * The error's message becomes the dialog text, with Update and Cancel buttons that both pass
     * the caller's listener on to the view model.
     */
    private void showUpdateErrorDialog(Throwable throwable, AccessFromScreenEnum accessFrom, DialogInterface.OnClickListener listener) {
        // The access screen is set before the impression is logged, so the impression is recorded
        // for that screen.
        viewModel.setAccessFromScreen(accessFrom);
        viewModel.logUpdateNotificationImpression();
        DialogUtils.showDialog(
                this,
                throwable.getMessage(),
                getString(R.string.update),
                (dialogInterface, id) -> onUpdateDialogConfirmed(listener, dialogInterface, id),
                getString(R.string.cancel),
                (dialogInterface, id) -> onUpdateDialogCancelled(listener, dialogInterface, id),
                false);
    }

    /**
     * Adapts LocationProvider's callback to requestCityIfConnected, which re-checks connectivity
     * since the fix may arrive some time after the request.
     */
    private void onLocationReceived(ToggleListener toggleListener, @Nullable RequestFailureInvestigation investigation, boolean isForcedUpdate, long timeout, @Nullable RetryPolicy retryPolicy, LatLng latLng) {
        requestCityIfConnected(latLng, toggleListener, investigation, isForcedUpdate, timeout, retryPolicy);
    }

    // MParticle

    private void saveCityIdToMParticle(City city) {
        // Nothing happens when no current mParticle user can be resolved.
        MParticleUser mParticleUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        if (mParticleUser != null) {
            Object cityId = mParticleUser.getUserAttributes().get("city_id");
            if (cityId != (Long) city.getCityId()) {
                mParticleUser.setUserAttribute("city_id", city.getCityId());
            }
        }
    }

    /**
     * Pushes the rider's profile, city, AppsFlyer id, subscription, location and rider id to the
     * current mParticle user, but only when the profile is non-null and the user info repository
     * reports a change.
     */
    protected void saveUserInfoOnMParticle(@Nullable RiderProfile riderProfile) {
        Long cityId = getCityId2();
        String appsFlyerId = getAppsFlyerUid();
        LoginAnalytics.prepare();
        MParticleUser mParticleUser = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());
        logger.debug(String.format("mParticle flow: saveUserInfoOnMParticle riderProfile exists: %s", riderProfile != null));
        logger.debug(String.format("mParticle flow: saveUserInfoOnMParticle mP user exists: %s", mParticleUser != null));

        // If the info is unchanged, nothing is sent; with no mParticle user, the gap is reported
        // to the exception handler and logged.
        if (riderProfile != null && userInfoRepository.isUserInfoChanged(riderProfile, cityId, appsFlyerId)) {
            if (mParticleUser != null) {
                Object currentEmail = mParticleUser.getUserAttributes().get("email");
                String newEmail = riderProfile.getContact().getEmail();

                // An email change goes through an identity modify request that keeps the user's
                // existing customer id, and the email attribute is then set to match.
                if (currentEmail == null || !currentEmail.equals(newEmail)) {
                    IdentityApiRequest request = IdentityApiRequest.withUser(mParticleUser)
                            .email(newEmail)
                            .customerId(String.valueOf(
                                    mParticleUser.getUserIdentities().get(MParticle.IdentityType.CustomerId)))
                            .build();

                    MParticle.getInstance().Identity().modify(request);
                    mParticleUser.setUserAttribute("email", newEmail);
                }

                mParticleUser.setUserAttribute("first_name", riderProfile.getName().getFirstName());
                mParticleUser.setUserAttribute("last_name", riderProfile.getName().getLastName());
                mParticleUser.setUserAttribute("phone", riderProfile.getContact().getPhone());
                mParticleUser.setUserAttribute("city_id", cityId);
                mParticleUser.setUserAttribute("appsflyer_uid", appsFlyerId);

                // The subscription title is taken from the cached account response; if the chain
                // to an active subscription gives no value, the attribute is not set.
                GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getResponseManager2().getAccountResponse();
                Optional<Subscription> activeSubscription = ObjectUtils.resolve(() -> accountResponse.getRiderAccount().getActiveSubscription());
                if (activeSubscription.isPresent()) {
                    mParticleUser.setUserAttribute("active_viapass_name", activeSubscription.get().getTitle());
                }
                // The location comes from getCurrentLatLng and is both set on the mParticle
                // instance and stored as a user attribute.
                android.location.Location location = new android.location.Location("gps");
                location.setLatitude(getCurrentLatLng().getLat());
                location.setLongitude(getCurrentLatLng().getLng());
                MParticle.getInstance().setLocation(location);

                mParticleUser.setUserAttribute("location", location);

                // getCredentialsOrExit opens the login screen when no credentials are stored, so
                // reaching this line logged out also navigates away.
                if (getCredentialsOrExit() != null) {
                    mParticleUser.setUserAttribute("rider_id", getCredentialsOrExit().getId());
                }

            } else {
                ViaRiderApplication.getInstance().getExceptionHandler().logMessage("MParticleUser is null while saving user info");
                logger.error("mParticleUser is null");
            }
        }
    }

    // LeanPlum

    protected void setLeanplumUserAttributes(RiderProfile riderProfile) {
        // Uses the same change check as saveUserInfo, so attributes are sent to Leanplum only when
        // the profile, city or AppsFlyer id differ from what is saved.
        Long cityId = getCityId2();
        String appsFlyerId = getAppsFlyerUid();
        if (riderProfile != null && userInfoRepository.isUserInfoChanged(riderProfile, cityId, appsFlyerId)) {
            Map<String, Object> leanplumAttributes = new HashMap<>();
            leanplumAttributes.put("email", riderProfile.getContact().getEmail());
            leanplumAttributes.put("first_name", riderProfile.getName().getFirstName());
            leanplumAttributes.put("last_name", riderProfile.getName().getLastName());
            leanplumAttributes.put("phone", riderProfile.getContact().getPhone());
            leanplumAttributes.put("city_id".toLowerCase(), cityId);
            leanplumAttributes.put("appsflyer_uid", appsFlyerId);

            // Credentials are checked first, so getCredentialsOrExit here never triggers the login
            // navigation.
            if (credentialsRepository.getCredentials().isPresent()) {
                leanplumAttributes.put("rider_id", getCredentialsOrExit().getId());
            }

            Leanplum.setUserAttributes(leanplumAttributes);
        }
    }

    public Queue<BottomSheetHelper> getEventQueue() {
        return eventQueue;
    }

    /**
     * A thread-safe queue whose getter hands it to callers as is, so screens enqueue and drain
     * bottom sheets on the same instance.
     */
    private final Queue<BottomSheetHelper> eventQueue = new LinkedBlockingQueue<>();

    public FeatureToggleRepository getFeatureToggleRepository () {
        return featureToggleRepository;
    }

    // Forter

    protected void setForterMerchantId(Long cityId) {
        // Only runs when the Forter rollout flag is on; otherwise nothing is sent.
        if (KioskModeManager.RolloutFlags.isForterEnabled()) {
            a_2.h().c(ForterAccountIDType.MERCHANT_ACCOUNT_ID, cityId != null ? String.valueOf(cityId) : "");
        }
    }

    /**
     * The listener serves as the cancel action and is also run by the support-center button, so
     * callers get one callback whichever button is pressed.
     */
    public BottomSheetHelper showErrorDialog(Throwable throwable,
                                             DialogInterface.OnClickListener listener) {
        // A null throwable or one with an empty message falls back to the generic server error
        // string.
        String errorMessage = throwable != null && !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : getString(R.string.error_server);
        logger.error("showErrorDialog: message = " + errorMessage);

        // Inactive accounts get a dialog with a contact button that opens the support center;
        // every other error gets the standard error dialog.
        if (throwable instanceof AccountInactiveError) {
            return DialogUtils.showDialog(this, errorMessage, getString(R.string.contact_via),
                    (dialogInterface, i) -> openSupportCenterForInactiveAccount(listener, dialogInterface, i),
                    getString(R.string.cancel),
                    listener,
                    false);
        } else {
            return DialogUtils.showErrorDialog(this, errorMessage, listener);
        }
    }
}
