/*
 * Sets up the process at launch, then tracks activities so that one Google location client is
 * shared by the screens that need it. onCreate runs in a fixed order: logging, repositories and
 * networking first, then chat, emoji, translations, messaging, analytics, crash handling and the
 * state machine, with several steps gated by rollout or feature flags. Activities that implement
 * GoogleApiConnectionListener are added to a map when resumed and removed when stopped. The client
 * connects when the map gains a listener and disconnects five seconds after the map becomes empty.
 * Connection results go to every listener in the map, and a memory-trim signal marks a return from
 * background for the next resumed activity.
 */
package via.rider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.fasterxml.jackson.databind.module.SimpleModule;
import com.forter.mobile.fortersdk.a_2;
import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;
import com.leanplum.callbacks.InboxChangedCallback;
import com.leanplum.callbacks.StartCallback;
import com.lokalise.sdk.Lokalise;
import com.lokalise.sdk.LokaliseResources;
import com.mparticle.MParticle;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;
import io.smooch.core.InitializationStatus;
import io.smooch.core.Settings;
import io.smooch.core.Smooch;
import io.smooch.core.SmoochCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.Unit;

import maacom.saptco.R;

import net.danlew.android.joda.JodaTimeAndroid;

import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.analytics.AnalyticsManager;
import via.rider.analytics.usecase.AppsFlyerTracker;
import via.rider.analytics.usecase.AppsFlyerUseCase;
import via.rider.analytics.usecase.BranchTracker;
import via.rider.analytics.usecase.ConsentManagerInitializer;
import via.rider.analytics.usecase.MParticleStarter;
import via.rider.components.CrashHandler;
import via.rider.databinding.RiderDataBindingComponent;
import via.rider.eventbus.EventBusImpl;
import via.rider.eventbus.EventBusProvider;
import via.rider.eventbus.event.InboxCountChangedEvent;
import via.rider.eventbus.event.SimpleEvent;
import via.rider.exception.ExceptionListener;
import via.rider.frontend.GoogleApi;
import via.rider.frontend.ViaApi;
import via.rider.frontend.deserializer.PaymentMethodTypeDeserializer;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.interceptors.ContextInterceptor;
import via.rider.frontend.interceptors.RiderLoggingInterceptorConfig;
import via.rider.frontend.response.RiderResponseMiddleware;
import via.rider.infra.InfraConsts;
import via.rider.infra.ViaInfra;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.exception.ExceptionHandlerWrapper;
import via.rider.infra.frontend.NetworkModule;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.logging.ViaLoggingModule;
import via.rider.infra.utils.ActivityUtil;
import via.rider.interfaces.GoogleApiConnectionListener;
import via.rider.managers.ActivityClassResolver;
import via.rider.managers.KioskModeManager;
import via.rider.managers.ResponseManager;
import via.rider.model.RiderModel;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RepositoryManager;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.repository.RepositoriesContainer;
import via.rider.statemachine.StateMachineHolder;
import via.rider.util.AutofillUtils;
import via.rider.util.ClientInfoProvider;
import via.rider.util.CitySynchronizer;
import via.rider.util.FeatureFlags;
import via.rider.util.InboxUtils;
import via.rider.util.LeanplumPushCustomizer;
import via.rider.util.MemoryTrimCallback;
import via.rider.util.PlacesService;
import via.rider.util.ResourceUtils;
import via.rider.util.StartupUtils;
import via.rider.util.leanplum.LeanplumVariablesWorker;

public class ViaRiderApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{

    static {
        // Runs once, when the class loads, so that vector drawables from resources work in
        // AppCompat views before any activity inflates them.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private ViaLogger logger;
    /**
     * Stays null until onCreate assigns it.
     */
    private static ViaRiderApplication instance = null;

    private GoogleApiClient googleApiClient;
    /**
     * Keyed by the listener's simple class name, so two live instances of the same activity class
     * share one slot and the later one replaces the earlier. The map is null until onCreate
     * creates it, and register and unregister calls made before then are ignored.
     */
    private Map<String, GoogleApiConnectionListener> callbacks;
    /**
     * Only onConnected sets this to true. Starting a connection, failure, suspension and
     * disconnect all reset it to false.
     */
    private boolean locationClientConnected = false;
    private EventBusProvider eventBus;
    private RiderModel riderModel;
    private FeatureToggleRepository featureToggleRepository;
    private RepositoryManager repositoryManager;
    private AnalyticsManager analyticsTracker;
    private RiderConsentStatusRepository consentStatusRepository;

    /**
     * Rises in onActivityStarted and falls in onActivityStopped, so it equals the number of
     * activities that are started but not yet stopped.
     */
    private int startedActivityCount;
    /**
     * Set by the memory-trim callback when the UI is hidden. It is cleared by the next
     * onActivityResumed, which consumes it, or by the destruction of a MapActivity.
     */
    private boolean resumedFromBackground = false;

    private boolean chatEnabled;
    private boolean lowPowerMode;
    private boolean locationSensorsEnabled;
    private boolean lokaliseEnabled;
    /**
     * Non-null only when canUseLokalise() held during onCreate; getLocalizedResources falls back
     * to the platform resources otherwise.
     */
    private @Nullable Resources lokaliseResources = null;

    //analytic use case
    private BranchTracker trackingConsentListener = new BranchTracker();
    private AppsFlyerTracker trackingUseCase = new AppsFlyerTracker();


    public static ViaRiderApplication getInstance() {
        return instance;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    @SuppressLint("MParticleInitialization")
    public void onCreate() {
        // Set first so that getInstance() is non-null for every call made during the rest of
        // startup, including the CredentialsRepository and badge calls below.
        instance = this;

        // With readAgain false, the XML defaults are written only on first launch, and values
        // already stored are left unchanged.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // The logger class depends on FeatureFlags. The logging module starts before the logger
        // field is fetched and before any other startup step logs.
        ViaInfra.start(
                this,
                new ViaLoggingModule(
                        FeatureFlags.isEnabled() ?
                                ViaLogger.FullLogger.class :
                                ViaLogger.FileLogger.class,
                    "RiderLogger "                )
        );

        logger = ViaLogger.getLogger(ViaRiderApplication.class);
        com.google.firebase.FirebaseApp.initializeApp(this);

        // The container must be initialized before consentStatusRepository is read and before
        // initSmoochChat reads the credentials repository from it.
        RepositoriesContainer.getInstance().init(this);
        repositoryManager = new RepositoryManager(this);
        KioskModeManager.initialize();

        // Registers the custom PaymentMethodType deserializer through a Jackson module, which the
        // network module below receives.
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(PaymentMethodType.class, new PaymentMethodTypeDeserializer());
        consentStatusRepository = RepositoriesContainer.getInstance().getRiderConsentStatusRepository();
        // Second ViaInfra start: the network stack for both API interfaces, pointed at the base
        // URL from ActivityClassResolver.
        ViaInfra.start(
                this,
                new NetworkModule.Builder(ActivityClassResolver.getInstance(this).getBaseUrl(), ViaApi.class, GoogleApi.class)
                        .withDefaultTimeoutInMillis(InfraConsts.DEFAULT_TIMEOUT_IN_MILLIS)
                        .withNetworkResponseMiddleware(new RiderResponseMiddleware(getBaseContext()))
                        .withInterceptor(new ContextInterceptor(this))
                        .withLoggingInterceptorConfig(new RiderLoggingInterceptorConfig())
                        .withSimpleModule(simpleModule)
                        .build()
        );

        CredentialsRepository credentialsRepository = new CredentialsRepository(ViaRiderApplication.getInstance());


        // Depends on the logger and the repository container, both set up above.
        initSmoochChat();

        // replaceAll makes the bundled font draw every emoji, including ones the system font could
        // show; the debug span indicator is off.
        EmojiCompat.Config emojiConfig = new BundledEmojiCompatConfig(this)
                .setReplaceAll(true)
                .setEmojiSpanIndicatorEnabled(false);
        EmojiCompat.init(emojiConfig);

        KioskModeManager.initialize();

        // Requires the rollout flag and both non-empty string resources. Only then are
        // translations fetched and lokaliseResources set.
        if (canUseLokalise()) {
            Lokalise.init(
                    this,
                    ResourceUtils.getStringResourceByName(this, "string_lokalize_sdk_token"),
                    ResourceUtils.getStringResourceByName(this, "string_lokalize_project_id")
            );
            Lokalise.updateTranslations();
            lokaliseResources = new LokaliseResources(instance);
        }

        // For app backgrounded detection
        registerComponentCallbacks(new MemoryTrimCallback() {
            @Override
            public void onTrimMemory(int level) {
                // TRIM_MEMORY_UI_HIDDEN arrives when every UI of the app becomes hidden. The flag
                // waits for the next activity resume.
                if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    resumedFromBackground = true;
                }
            }
        });


        initDeferredServices();
        this.registerActivityLifecycleCallbacks(this);

        // Leanplum gets its context and variables before super.onCreate. In-app messages are held
        // back while any of the four listed activities is shown.
        if (KioskModeManager.rolloutFlags.isLeanplumEnabled()) {
            Leanplum.setApplicationContext(this);
            Parser.parseVariables(this);

            // Defer notifications for specific screens
            LeanplumActivityHelper.deferMessagesForActivities(
                    HomeActivity.class,
                    DeeplinkingActivity.class,
                    CardIOActivity.class,
                    DataEntryActivity.class
            );
        }
        super.onCreate();
        DataBindingUtil.setDefaultComponent(new RiderDataBindingComponent());
        JodaTimeAndroid.init(this);


        // Created after the lifecycle callbacks are registered; listeners can be stored only from
        // this point on.
        callbacks = new HashMap<>();

        // Built here without connecting. The first listener added in registerCallback triggers
        // connectApiClient.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();


        featureToggleRepository = new FeatureToggleRepository(this);

        // Runs only when the feature toggle repository enables it.
        if (featureToggleRepository.isFortedSdkEnabled()) {
            com.forter.mobile.fortersdk.interfaces.c forterUtil = a_2.h();
            forterUtil.e(this,
                    getString(R.string.string_forter_site_id_live),
                    ClientInfoProvider.getDeviceId(this));
            registerActivityLifecycleCallbacks(forterUtil.a());
            forterUtil.g(TrackType.APP_ACTIVE);
        }

        if (KioskModeManager.rolloutFlags.isLeanplumEnabled()) {
            LeanplumPushService.setCustomizer(new LeanplumPushCustomizer());

            LeanplumVariablesWorker.getInstance().start();

            Leanplum.enableVerboseLoggingInDevelopmentMode();

            Leanplum.addStartResponseHandler(new StartCallback() {
                @Override
                public void onResponse(boolean success) {
                    // called once start has finished
                    logger.debug("Leanplum Started: " + success);
                }
            });

        }

        // With no stored credentials, the launcher badge is reset to zero.
        if (!credentialsRepository.getCredentials().isPresent()) {
            logger.debug("INBOX_CHECK, APPLICATION unread remove");

            // clear the app icon badge
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);
        }

        Parser.parseVariablesForClasses(this.getClass());

        // MParticleStarter receives observeAnalyticsTracking as a callback, so the Branch consent
        // observer is set up only when the starter invokes it.
        analyticsTracker = new AnalyticsManager(
                this,
                new MParticleStarter(
                        credentialsRepository,
                        new LoginEmailRepository(this),
                        getEventBus(),
                        this::observeAnalyticsTracking
                ),
                new AppsFlyerUseCase(
                        consentStatusRepository
                ),
                new ConsentManagerInitializer(getPackageName())

        );

        // Bound to ProcessLifecycleOwner, so the observer lasts as long as the process, and each
        // consent change is passed to the AppsFlyer tracker.
        consentStatusRepository.observeAnalyticsTrackingEnabled(
                ProcessLifecycleOwner.get(),
                this::onAnalyticsTrackingChanged
        );

        if (KioskModeManager.rolloutFlags.isLeanplumEnabled()) {
            Leanplum.getInbox().addChangedHandler(new InboxChangedCallback() {
                @Override
                public void inboxChanged() {
                    // When the rider configuration disables the inbox, the count is forced to 0.
                    // For example, 3 unread messages with the inbox off give a badge of 0, while
                    // the change event is still posted.
                    int count = InboxUtils.getUnreadCount();
                    if (!RiderConfigurationRepository.getInstance(ViaRiderApplication.this.getBaseContext()).isInboxEnabled()) {
                        count = 0;
                    }
                    logger.debug("INBOX_CHECK, unread APPLICATION = " + count);
                    ViaRiderApplication.getInstance().getEventBus().post(new InboxCountChangedEvent());
                    InboxUtils.updateBadge(count);
                }
            });
        }

        ExceptionHandlerWrapper exceptionHandler = ExceptionHandlerWrapper.getInstance();
        exceptionHandler.addListener(new ExceptionListener());
        exceptionHandler.initHandler(this);
        // Set after the wrapper is initialized, so CrashHandler replaces whatever default
        // uncaught-exception handler was in place before this line.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Reloads the city configuration whenever the system locale changes; the receiver is
        // registered on the application context.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String countryCode = Locale.getDefault().getCountry();
                logger.info("Locale changed to: " + countryCode);
                CitySynchronizer.refreshConfiguration(context);
            }
        };
        registerReceiver(receiver, filter);
        StartupUtils.onApplicationCreated();
        // The state machine is initialized last, after every service above.
        initStateMachine();
    }

    public void initStateMachine() {
        StateMachineHolder.init();
    }

    /**
     * The Unit return type lets the Kotlin-side starter take this method as a function reference;
     * the value returned is null.
     */
    private Unit observeAnalyticsTracking() {
        consentStatusRepository.observeAnalyticsTrackingEnabled(ProcessLifecycleOwner.get(),
                trackingConsentListener::setBranchTrackingDisabled);
        return null;
    }

    private void onAnalyticsTrackingChanged(Boolean isEnabled) {
        trackingUseCase.setTrackingEnabled(ViaRiderApplication.this, isEnabled);
    }

    /**
     * Called from onCreate before the lifecycle callbacks are registered.
     */
    protected void initDeferredServices() {
        PlacesService.getInstance(this).init();
    }

    /**
     * Only activities that implement GoogleApiConnectionListener are stored. After that, a
     * connection starts whenever the client is not reported connected and at least one listener
     * exists. For example, if the first listener activity resumes, the map size becomes 1 and
     * connectApiClient runs.
     */
    public void registerCallback(ContextWrapper activity) {
        if (activity instanceof GoogleApiConnectionListener) {
            if (callbacks != null) {
                callbacks.put(activity.getClass().getSimpleName(), (GoogleApiConnectionListener) activity);
            }
        }

        //connect the client if it is not connected
        //and we do have some connection listeners registered in the application
        if (!isLocationClientConnected() && callbacks != null && !callbacks.isEmpty()) {
            connectApiClient();
        }
    }

    /**
     * Removal is immediate, but the disconnect check runs 5000 ms later on the main thread. If
     * activity A stops and listener activity B resumes 300 ms later, the map holds B at the 5 s
     * check and the client stays connected.
     */
    public void unregisterCallback(ContextWrapper activity) {
        if (activity instanceof GoogleApiConnectionListener) {
            if (callbacks != null) {
                callbacks.remove(activity.getClass().getSimpleName());
            }
        }

        //disconnect the client after a delay
        //if no connection listeners are registered in the application by then
        ActivityUtil.scheduleOnMainThread(this::disconnectIfNoCallbacks, 5000);
    }

    private void disconnectIfNoCallbacks() {
        if (callbacks != null && callbacks.isEmpty()) {
            disconnectApiClient();
        }
    }

    public void connectApiClient() {
        logger.debug("GoogleApiClient: connectApiClient()");
        if (googleApiClient != null) {
            // Skips clients that are connected or already connecting. connect() is asynchronous,
            // so the flag stays false until onConnected reports success.
            if (!googleApiClient.isConnected() && !googleApiClient.isConnecting()) {
                googleApiClient.connect();
                locationClientConnected = false;
            }
        }
    }

    private void disconnectApiClient() {
        logger.debug("GoogleApiClient: disconnectApiClient()");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        // Cleared even when the client was not connected, so isLocationClientConnected reports
        // false after any disconnect call.
        locationClientConnected = false;
    }

    public AnalyticsManager getAnalyticsTracker() {
        return analyticsTracker;
    }

    /**
     * Created on the first call, which happens during onCreate; later calls return the same bus.
     */
    public EventBusProvider getEventBus() {
        if (eventBus == null) {
            eventBus = new EventBusImpl();
        }

        return eventBus;
    }

    public ExceptionHandlerWrapper getExceptionHandler() {
        return ExceptionHandlerWrapper.getInstance();
    }

    /**
     * Prefers the Lokalise resources when they were created at startup, otherwise the platform
     * resources.
     */
    public Resources getLocalizedResources() {
        if (lokaliseResources != null) {
            return lokaliseResources;
        }

        return super.getResources();
    }

    @Deprecated
    public RepositoryManager getRepositoryManager() {
        return repositoryManager;
    }

    public ResponseManager getResponseManager2() {
        return RepositoriesContainer.getInstance().getResponseManager();
    }

    /**
     * Created on first access and kept for the life of the application object.
     */
    public RiderModel getRiderModel(){
        if (riderModel == null){
            riderModel = new RiderModel();
        }
        return riderModel;
    }

    public void initSmoochChat() {
        String chatAccountKey = RepositoriesContainer.getInstance().getCredentialsRepository().getSunshineChatAccountKey();
        logger.debug("initSmoochChat chatAccountKey present:" + !TextUtils.isEmpty(chatAccountKey));
        // Chat starts only when the credentials hold a non-empty account key. The result arrives
        // asynchronously in onSmoochInitialized.
        if (!TextUtils.isEmpty(chatAccountKey)) {
            Settings settings = new Settings(chatAccountKey);
            settings.setFileProviderAuthorities("com.example.rider.fileprovider");
            Smooch.init(this, settings, response -> this.onSmoochInitialized(response));
        }
    }

    private void onSmoochInitialized(SmoochCallback.Response response) {
        logger.debug("Init Smooch chat callback returned");
        // On success, posts a SimpleEvent and then fetches the FCM token for chat pushes; on
        // failure it only logs.
        if (response.getData() == InitializationStatus.SUCCESS) {
            logger.debug("Init success Smooch chat");
            getEventBus().post(new SimpleEvent());
            handleFcmToken();
        } else {
            logger.error("Failed to init Smooch chat");
        }
    }

    private void handleFcmToken() {
        // On failure both listeners run. The completion handler does nothing for an unsuccessful
        // task, so only the failure listener acts.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    handleFcmToken(task);
                })
                .addOnFailureListener(exception -> {
                    handleFcmTokenFailure(exception);
                });
    }

    private void handleFcmToken(Task<String> task) {
        // A successful task with a null token is ignored, with no fallback.
        if (task.isSuccessful() && task.getResult() != null) {
            // Pass the FCM registration token to the chat
            logger.debug("Chat: Token received");
            Smooch.setFirebaseCloudMessagingToken(task.getResult());
        }
    }

    private void handleFcmTokenFailure(java.lang.Exception exception) {
        logger.error("Chat: Can't get token", exception);
        CredentialsRepository repository = RepositoriesContainer.getInstance().getCredentialsRepository();
        // Falls back to the push token stored in the credentials repository.
        Smooch.setFirebaseCloudMessagingToken(repository.getSunshineChatPushToken());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logger.debug("ActivityLifecycle: onActivityCreated(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MapActivity) {
            // Destroying a MapActivity drops a pending background return, so the next resume does
            // not log back_from_background.
            resumedFromBackground = false;
        }
        logger.debug("ActivityLifecycle: onActivityDestroyed(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityPaused(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityResumed(): " + activity.getClass().getSimpleName());

        // Consumed once per background trip: the event is logged and the Leanplum content
        // refreshed, and then the flag is cleared.
        if (resumedFromBackground) {
            AnalyticsLogger.logCustomEvent("back_from_background", MParticle.EventType.Other);
            resumedFromBackground = false;
            logger.debug("INBOX_CHECK, from background");
            Leanplum.forceContentUpdate();
        }

        // Every resumed activity goes through registerCallback, which keeps only listener
        // activities.
        registerCallback(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        logger.debug("ActivityLifecycle: onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStarted(): " + activity.getClass().getSimpleName());
        startedActivityCount++;
        // onConnected has already fired for earlier listeners, so an activity started after the
        // connection gets onConnected2 directly, with a null bundle.
        if (isLocationClientConnected() && activity instanceof GoogleApiConnectionListener) {
            ((GoogleApiConnectionListener) activity).onConnected2(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStopped(): " + activity.getClass().getSimpleName());
        startedActivityCount--;
        // Paired with the registration in onActivityResumed; this starts the delayed disconnect
        // check.
        unregisterCallback(activity);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.debug("GoogleApiClient: onConnected()");
        locationClientConnected = true;
        // Notifies every registered listener with the same bundle.
        if (callbacks != null && !callbacks.isEmpty()) {
            for (GoogleApiConnectionListener listener : callbacks.values()) {
                listener.onConnected2(bundle);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        logger.error("GoogleApiClient: onConnectionFailed()");
        locationClientConnected = false;
        if (callbacks != null && !callbacks.isEmpty()) {
            for (GoogleApiConnectionListener listener : callbacks.values()) {
                listener.onConnectionFailed2(connectionResult);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        logger.debug("GoogleApiClient: onConnectionSuspended()");
        // Only the flag changes; listeners are not notified of a suspension.
        locationClientConnected = false;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public void setLowPowerMode(boolean lowPowerMode) {
        this.lowPowerMode = lowPowerMode;
    }

    public void setLocationSensorsEnabled(boolean locationSensorsEnabled) {
        this.locationSensorsEnabled = locationSensorsEnabled;
    }

    public void setLokaliseEnabled(boolean lokaliseEnabled) {
        this.lokaliseEnabled = lokaliseEnabled;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public boolean isLowPowerMode() {
        return lowPowerMode;
    }

    public boolean isLocationSensorsEnabled() {
        return locationSensorsEnabled;
    }

    public boolean isLocationClientConnected() {
        logger.debug("double dropoff pin investigation: isLocationClientConnected: mIsLocationClientConnected=" + locationClientConnected
                + " (mGoogleApiClient != null)=" + (googleApiClient != null)
                + " GoogleApiAvailability..getInstance().isGooglePlayServicesAvailable(this) = "
                + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));

        // All three must hold: a reported connection, a built client, and Play Services available
        // according to AutofillUtils.
        return (locationClientConnected
                && googleApiClient != null
                && AutofillUtils.isPlayServicesAvailable(this));
    }

    public boolean canUseLokalise() {
        // Checked once in onCreate to decide whether Lokalise starts; it is separate from the
        // lokaliseEnabled field.
        return KioskModeManager.rolloutFlags.isLokaliseEnabled() &&
                !TextUtils.isEmpty(ResourceUtils.getStringResourceByName(this, "string_lokalize_sdk_token")) &&
                !TextUtils.isEmpty(ResourceUtils.getStringResourceByName(this, "string_lokalize_project_id"));
    }

    /**
     * Reflects only the value passed to setLokaliseEnabled, not whether Lokalise was initialized.
     */
    public boolean isLokaliseEnabled() {
        return lokaliseEnabled;
    }
}
