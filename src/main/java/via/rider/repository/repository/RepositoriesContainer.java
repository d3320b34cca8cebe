package via.rider.repository.repository;

import android.content.Context;

import androidx.annotation.NonNull;

import via.rider.managers.ActivityClassResolver;
import via.rider.managers.ConcessionPlusOneResponseManager;
import via.rider.managers.ResponseManager;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.ProposalsRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConsentStatusRepository;
import via.rider.repository.ZoomTrackingRepository;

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
}
