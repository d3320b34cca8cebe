package via.rider.repository.repository;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import via.rider.managers.ActivityClassResolver;
import via.rider.managers.ConcessionPlusOneResponseManager;
import via.rider.managers.ResponseManager;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.GetLineInfoResponseRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.PolygonsRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.AddressLocationTypes;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.MenuBadgeRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.MultilegPolylineRepository;
import via.rider.repository.PrescheduleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.ClientInfoProvider;

/**
 * The process-wide holder of the repositories that screens and view models share. The application
 * calls {@link #init(Context)} once at start; the getters throw until then.
 */
public final class RepositoriesContainer {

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
    private ActivityClassResolver settingsManager;
    private ConcessionPlusOneResponseManager concessionPlusOneResponseManager;
    private Context appContext;
    private PolygonsRepository polygonsRepository;
    private ABTestingRepository abTestingRepository;
    private FavoritesAddressRepository favoritesAddressRepository;
    private AddressHistoryRepository addressHistoryRepository;
    private RideDetailsRepository rideDetailsRepository;
    private UserHelpInfoRepository userHelpInfoRepository;
    private ShareConfigurationRepository shareConfigurationRepository;
    private RideCounterRepository rideCounterRepository;
    private MultilegPolylineRepository multilegProposalResponseRepository;
    private ClientInfoProvider clientUtil;
    private MenuBadgeRepository menuBadgeRepository;
    private GetLineInfoResponseRepository getLineInfoResponseRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private PrescheduleRepository prescheduleRepository;


    private RepositoriesContainer() {
    }

    @NonNull
    public static RepositoriesContainer getInstance() {
        return INSTANCE;
    }

    public synchronized void init(@NonNull Context context) {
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
        settingsManager = ActivityClassResolver.getInstance(app);
        concessionPlusOneResponseManager = new ConcessionPlusOneResponseManager();
        appContext = app;
        polygonsRepository = new PolygonsRepository();
        abTestingRepository = new ABTestingRepository(app);
        favoritesAddressRepository = new FavoritesAddressRepository(app);
        addressHistoryRepository = new AddressHistoryRepository(app);
        rideDetailsRepository = new RideDetailsRepository(app);
        userHelpInfoRepository = new UserHelpInfoRepository(app);
        shareConfigurationRepository = new ShareConfigurationRepository(app);
        rideCounterRepository = new RideCounterRepository(app);
        multilegProposalResponseRepository = new MultilegPolylineRepository(app);
        clientUtil = new ClientInfoProvider(app);
        menuBadgeRepository = new MenuBadgeRepository(app);
        getLineInfoResponseRepository = new GetLineInfoResponseRepository();
        recentExpenseCodeRepository = new RecentExpenseCodeRepository(app);
        prescheduleRepository = new PrescheduleRepository();
    }

    private static <T> T checkInit(T repository) {
        if (repository == null) {
            throw new IllegalStateException("RepositoriesContainer.init(context) was not called");
        }
        return repository;
    }

    @NonNull
    public CredentialsRepository getCredentialsRepository() {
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

    /** The application's resources, for labels the repositories' callers build. */
    @NonNull
    public Resources getResources() {
        return checkInit(appContext).getResources();
    }

    @NonNull
    public PolygonsRepository getPolygonsRepository() {
        return checkInit(polygonsRepository);
    }

    @NonNull
    public ABTestingRepository getAbTestingRepository() {
        return checkInit(abTestingRepository);
    }

    @NonNull
    public FavoritesAddressRepository getFavoritesAddressRepository() {
        return checkInit(favoritesAddressRepository);
    }

    @NonNull
    public AddressHistoryRepository getAddressHistoryRepository() {
        return checkInit(addressHistoryRepository);
    }

    @NonNull
    public RideDetailsRepository getRideDetailsRepository() {
        return checkInit(rideDetailsRepository);
    }

    @NonNull
    public UserHelpInfoRepository getUserHelpInfoRepository() {
        return checkInit(userHelpInfoRepository);
    }

    @NonNull
    public ShareConfigurationRepository getShareConfigurationRepository() {
        return checkInit(shareConfigurationRepository);
    }

    @NonNull
    public RideCounterRepository getRideCounterRepository() {
        return checkInit(rideCounterRepository);
    }

    @NonNull
    public MainActionsRepository getMainActionsRepository() {
        return MainActionsRepository.getInstance(checkInit(appContext));
    }

    @NonNull
    public RiderConfigurationRepository getRiderConfigurationRepository() {
        return RiderConfigurationRepository.getInstance(checkInit(appContext));
    }

    /** The polyline of the multi-leg proposal the rider looks at. */
    @NonNull
    public MultilegPolylineRepository getMultilegProposalResponseRepository() {
        return checkInit(multilegProposalResponseRepository);
    }

    /** The account answer of the session, kept by the response manager. */
    @NonNull
    public ResponseManager getAccountResponseRepository() {
        return getResponseManager();
    }

    @NonNull
    public ClientInfoProvider getClientUtil() {
        return checkInit(clientUtil);
    }

    @NonNull
    public RideScheduleRepository getRideScheduleRepository() {
        return RideScheduleRepository.getInstance();
    }

    @NonNull
    public PreschedulingTimeslotsRepository getPreschedulingTimeslotsRepository() {
        return PreschedulingTimeslotsRepository.getInstance();
    }

    @NonNull
    public TravelReasonRepository getTravelReasonRepository() {
        return TravelReasonRepository.getInstance(checkInit(appContext));
    }

    @NonNull
    public MenuBadgeRepository getMenuBadgeRepository() {
        return checkInit(menuBadgeRepository);
    }

    @NonNull
    public GetLineInfoResponseRepository getGetLineInfoResponseRepository() {
        return checkInit(getLineInfoResponseRepository);
    }

    @NonNull
    public RecentExpenseCodeRepository getRecentExpenseCodeRepository() {
        return checkInit(recentExpenseCodeRepository);
    }

    /** Which kind of place (exact address, area...) the current pickup and dropoff were found as. */
    @NonNull
    public AddressLocationTypes getAddressFinderAnalyticsData() {
        return AddressLocationTypes.getInstance();
    }

    @NonNull
    public PrescheduleRepository getPrescheduleRepository() {
        return checkInit(prescheduleRepository);
    }
}
