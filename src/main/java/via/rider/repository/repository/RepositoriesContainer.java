/*
 * Keeps one instance of each shared repository and manager in the fields of a single eagerly
 * created container. init builds them all from the application context and replaces any built by
 * an earlier call, and every getter then hands out the same object until the next init. Getters
 * pass their field through checkInit, which throws IllegalStateException while the field is still
 * null. The schedule and timeslot getters skip that check and go to their classes' own singletons.
 */
package via.rider.repository.repository;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import via.rider.managers.ActivityClassResolver;
import via.rider.managers.ConcessionPlusOneResponseManager;
import via.rider.managers.ResponseManager;
import via.rider.repository.CityRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.GetLineInfoResponseRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.PolygonsRepository;
import via.rider.repository.MultilegPolylineRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.RideInfoRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.PrescheduleRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.util.ClientInfoProvider;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.MenuBadgeRepository;

/**
 * The process-wide holder of the repositories that screens and view models share. The application
 * calls {@link #init(Context)} once at start; the getters throw until then.
 */
public final class RepositoriesContainer {

    /**
     * Created when the class loads, so getInstance needs no lock and always returns this object.
     */
    private static final RepositoriesContainer INSTANCE = new RepositoriesContainer();

    private CredentialsRepository credentialsRepository;
    private CityRepository cityRepository;
    private FeatureToggleRepository featureToggleRepository;
    private RiderConsentStatusRepository riderConsentStatusRepository;
    private EmailVerificationRepository emailVerificationRepository;
    private LoginEmailRepository loginEmailRepository;
    private RideRepository rideRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    private RideProposalRepository rideProposalRepository;
    private ProposalsRepository proposalsRepository;
    private ResponseManager responseManager;
    /**
     * Named settingsManager but typed ActivityClassResolver; it is taken from
     * ActivityClassResolver.getInstance rather than built here.
     */
    private ActivityClassResolver settingsManager;
    private ConcessionPlusOneResponseManager concessionPlusOneResponseManager;
    private PolygonsRepository polygonsRepository;
    private FavoritesAddressRepository favoritesAddressRepository;
    private AddressHistoryRepository addressHistoryRepository;
    private RiderConfigurationRepository riderConfigurationRepository;
    private ABTestingRepository abTestingRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private TravelReasonRepository travelReasonRepository;
    private PrescheduleRepository prescheduleRepository;
    private ClientInfoProvider clientUtil;
    private ShareConfigurationRepository shareConfigurationRepository;
    private UserHelpInfoRepository userHelpInfoRepository;
    private MainActionsRepository mainActionsRepository;
    private RideCounterRepository rideCounterRepository;
    private RideDetailsRepository rideDetailsRepository;
    private MenuBadgeRepository menuBadgeRepository;
    private GetLineInfoResponseRepository getLineInfoResponseRepository;
    private MultilegPolylineRepository multilegProposalResponseRepository;
    private Resources resources;
    private RideInfoRepository rideInfoRepository;


    private RepositoriesContainer() {
    }

    @NonNull
    public static RepositoriesContainer getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two init calls cannot interleave their assignments. It must run on the
     * main thread, because building RiderConsentStatusRepository calls LiveData.setValue. Calling
     * it again replaces every repository built with new, including a fresh, empty
     * RideInfoRepository. Objects already handed out keep working on their old instances.
     */
    public synchronized void init(@NonNull Context context) {
        // Uses the application context when there is one, so the repositories, which live as long
        // as the process, never hold an Activity. The given context is used only when no
        // application context is available.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        credentialsRepository = new CredentialsRepository(app);
        cityRepository = new CityRepository(app);
        featureToggleRepository = new FeatureToggleRepository(app);
        riderConsentStatusRepository = new RiderConsentStatusRepository(app);
        emailVerificationRepository = new EmailVerificationRepository(app);
        loginEmailRepository = new LoginEmailRepository(app);
        rideRepository = new RideRepository(app);
        zoomTrackingRepository = new ZoomTrackingRepository(app);
        rideProposalRepository = new RideProposalRepository(app);
        proposalsRepository = new ProposalsRepository();
        responseManager = new ResponseManager();
        // This object, the rider configuration and the main actions come from class-level
        // getInstance calls, so whether a second init gets the same object is decided by those
        // classes.
        settingsManager = ActivityClassResolver.getInstance(app);
        concessionPlusOneResponseManager = new ConcessionPlusOneResponseManager();
        polygonsRepository = new PolygonsRepository();
        favoritesAddressRepository = new FavoritesAddressRepository(app);
        addressHistoryRepository = new AddressHistoryRepository(app);
        riderConfigurationRepository = RiderConfigurationRepository.getInstance(app);
        abTestingRepository = new ABTestingRepository(app);
        recentExpenseCodeRepository = new RecentExpenseCodeRepository(app);
        // TravelReasonRepository.getInstance returns its first instance on every later call, so a
        // repeated init keeps the same object and the first context.
        travelReasonRepository = TravelReasonRepository.getInstance(app);
        prescheduleRepository = new PrescheduleRepository();
        clientUtil = new ClientInfoProvider(app);
        shareConfigurationRepository = new ShareConfigurationRepository(app);
        userHelpInfoRepository = new UserHelpInfoRepository(app);
        mainActionsRepository = MainActionsRepository.getInstance(app);
        rideCounterRepository = new RideCounterRepository(app);
        rideDetailsRepository = new RideDetailsRepository(app);
        menuBadgeRepository = new MenuBadgeRepository(app);
        getLineInfoResponseRepository = new GetLineInfoResponseRepository();
        multilegProposalResponseRepository = new MultilegPolylineRepository(app);
        // Taken from the application context, so texts follow the app's configuration rather than
        // one screen's configuration.
        resources = app.getResources();
        // Created here, so all callers of getRideInfoRepository share one waiting ride until the
        // next init.
        rideInfoRepository = new RideInfoRepository();
    }

    /**
     * Generic, so every getter keeps its own return type. The exception message points to the
     * missing init call.
     */
    private static <T> T checkInit(T repository) {
        if (repository == null) {
            throw new IllegalStateException("RepositoriesContainer.init(context) was not called");
        }
        return repository;
    }

    @NonNull
    public CredentialsRepository getCredentialsRepository() {
        // Like every checked getter below, this returns the same object to all callers until init
        // runs again.
        return checkInit(credentialsRepository);
    }

    @NonNull
    public CityRepository getCityRepository() {
        return checkInit(cityRepository);
    }

    @NonNull
    public FeatureToggleRepository getFeatureToggleRepository() {
        return checkInit(featureToggleRepository);
    }

    @NonNull
    public RiderConsentStatusRepository getRiderConsentStatusRepository() {
        // This is the instance whose constructor seeded its LiveData during init, so observers
        // attached through it hear the consent value stored at that time and every change after.
        return checkInit(riderConsentStatusRepository);
    }

    @NonNull
    public EmailVerificationRepository getEmailVerificationRepository() {
        return checkInit(emailVerificationRepository);
    }

    @NonNull
    public LoginEmailRepository getLoginEmailRepository() {
        return checkInit(loginEmailRepository);
    }

    @NonNull
    public RideRepository getRideRepository() {
        return checkInit(rideRepository);
    }

    @NonNull
    public ZoomTrackingRepository getZoomTrackingRepository() {
        return checkInit(zoomTrackingRepository);
    }

    @NonNull
    public RideProposalRepository getRideProposalRepository() {
        return checkInit(rideProposalRepository);
    }

    @NonNull
    public ProposalsRepository getProposalsRepository() {
        return checkInit(proposalsRepository);
    }

    /** The account and rider configuration answers shared for the session. */
    @NonNull
    public ResponseManager getResponseManager() {
        return checkInit(responseManager);
    }

    /** The settings manager: which address the booking flow asks for first. */
    @NonNull
    public ActivityClassResolver getSettingsManager() {
        return checkInit(settingsManager);
    }

    @NonNull
    public ConcessionPlusOneResponseManager getConcessionPlusOneResponseManager() {
        return checkInit(concessionPlusOneResponseManager);
    }

    /** The service-area and manual-selection polygons of the current city. */
    @NonNull
    public PolygonsRepository getPolygonsRepository() {
        return checkInit(polygonsRepository);
    }

    @NonNull
    public FavoritesAddressRepository getFavoritesAddressRepository() {
        return checkInit(favoritesAddressRepository);
    }

    @NonNull
    public AddressHistoryRepository getAddressHistoryRepository() {
        return checkInit(addressHistoryRepository);
    }

    public ShareConfigurationRepository getShareConfigurationRepository() {
        return checkInit(shareConfigurationRepository);
    }

    @NonNull
    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return checkInit(riderConfigurationRepository);
    }

    @NonNull
    public ABTestingRepository getAbTestingRepository() {
        return checkInit(abTestingRepository);
    }

    /** The schedule chosen in the current prescheduling flow. */
    @NonNull
    public RideScheduleRepository getRideScheduleRepository() {
        // Not guarded by checkInit, because RideScheduleRepository keeps its own eagerly created
        // instance. This getter therefore works before init and is not replaced by a later init.
        return RideScheduleRepository.getInstance();
    }

    @NonNull
    public PreschedulingTimeslotsRepository getPreschedulingTimeslotsRepository() {
        // Also bypasses checkInit and answers from the class's own getInstance, so init has no
        // effect on it.
        return PreschedulingTimeslotsRepository.getInstance();
    }
    @NonNull
    public RecentExpenseCodeRepository getRecentExpenseCodeRepository() {
        return checkInit(recentExpenseCodeRepository);
    }

    public UserHelpInfoRepository getUserHelpInfoRepository() {
        // Throws before init like the other getters; the missing @NonNull does not mean it can
        // return null.
        return checkInit(userHelpInfoRepository);
    }

    @NonNull
    public MainActionsRepository getMainActionsRepository() {
        return checkInit(mainActionsRepository);
    }

    @NonNull
    public RideCounterRepository getRideCounterRepository() {
        return checkInit(rideCounterRepository);
    }

    /** The public-transport line whose details are open. */
    @NonNull
    public GetLineInfoResponseRepository getGetLineInfoResponseRepository() {
        return checkInit(getLineInfoResponseRepository);
    }

    /** The route line of the multi-leg proposal shown on the map. */
    @NonNull
    public MultilegPolylineRepository getMultilegProposalResponseRepository() {
        // The field is named multilegProposalResponseRepository but holds a
        // MultilegPolylineRepository built with the application context.
        return checkInit(multilegProposalResponseRepository);
    }

    @NonNull
    public RideDetailsRepository getRideDetailsRepository() {
        return checkInit(rideDetailsRepository);
    }

    @NonNull
    public TravelReasonRepository getTravelReasonRepository() {
        // Returns the process-wide instance from TravelReasonRepository.getInstance, so it is the
        // same object that any direct caller of getInstance holds.
        return checkInit(travelReasonRepository);
    }

    @NonNull
    public PrescheduleRepository getPrescheduleRepository() {
        return checkInit(prescheduleRepository);
    }

    /** Describes this app and device for the server's requests. */
    @NonNull
    public ClientInfoProvider getClientUtil() {
        return checkInit(clientUtil);
    }

    public MenuBadgeRepository getMenuBadgeRepository() {
        return checkInit(menuBadgeRepository);
    }

    /** The application's resources, for texts that do not depend on a screen. */
    @NonNull
    public Resources getResources() {
        // Checked like a repository, so asking for texts before init throws instead of giving
        // null.
        return checkInit(resources);
    }

    /** The ride the searching-for-driver screen waits on. */
    @NonNull
    public RideInfoRepository getRideInfoRepository() {
        // Shared in-memory state: a ride saved here by one screen can be read by any other screen
        // that asks, until the process ends or init runs again.
        return checkInit(rideInfoRepository);
    }
}
