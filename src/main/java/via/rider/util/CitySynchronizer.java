/*
 * Fetches per-city configuration from the backend and hands each response to a CityConfigListener
 * or stores it in repositories. In onCityChanged, isCityChanged decides whether to run the full
 * update. The full update always requests feature toggles and rider configuration; when a refresh
 * is allowed and an auth token exists, it also requests service areas, POIs, account and share
 * configurations. syncFeatureToggles and refreshConfiguration build their inputs from the stored
 * city, credentials and client info and save results directly. A static authenticated flag is
 * written by each full update and read by isCityChanged; both methods that write it are
 * synchronized on the class.
 */
package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.FeatureTogglesRequest;
import via.rider.frontend.request.PoiRequest;
import via.rider.frontend.request.RiderConfigurationRequest;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.request.body.PoiRequestBody;
import via.rider.frontend.request.body.ShareConfigurationsRequestBody;
import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.RetryPolicy;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.repository.RepositoriesContainer;

public class CitySynchronizer {

    private static final ViaLogger logger = ViaLogger.getLogger(CitySynchronizer.class);
    /**
     * Whether the last full update ran with credentials. While it is false, isCityChanged returns
     * true even for the same city, so a later call repeats the full update.
     */
    private static boolean authenticated = false;

    /**
     * Errors are only logged. On success the toggles are saved to FeatureToggleRepository, and
     * nothing else is notified.
     */
    public static void syncFeatureToggles(Context context) {
        final Long cityId = new CityRepository(context).getCity().getCityId();
        // With no stored credentials this is null, and the null is passed to the request as is.
        WhoAmI whoAmI = new CredentialsRepository(context).getCredentials().orElse(null);
        ClientInfo clientInfo = new ClientInfoProvider(context).getClientInfo();
        requestFeatureToggles(cityId, new CityConfigListener() {
            @Override
            public void onFeatureToggles(FeatureTogglesResponse response) {
                FeatureToggleRepository repository = new FeatureToggleRepository(context);
                repository.save(response);
            }
        }, whoAmI, clientInfo);
    }

    private static void requestFeatureToggles(Long cityId, CityConfigListener configListener,
                                              WhoAmI whoAmI, ClientInfo clientInfo) {
        // Errors are only logged here and never reach configListener, which has no feature-toggle
        // error callback.
        new FeatureTogglesRequest(whoAmI, cityId, clientInfo,
                RiderFrontendConsts.SUPPORTED_PAYMENT_METHODS, response -> {
            configListener.onFeatureToggles(response);

        }, error -> {
            logger.error("getFeatureToggles onErrorResponse: ", error);
        }).send();
    }

    /**
     * configListener may be null. The POI repository is updated before the listener in either
     * case, so stored POIs change even with no listener.
     */
    public static void requestPois(Long cityId, CityConfigListener configListener,
                                   WhoAmI whoAmI, ClientInfo clientInfo, LatLng latLng) {
        // Asks only for the POI types the repository reports as available, around latLng.
        PoiRequestBody poiRequestBody = new PoiRequestBody(whoAmI, cityId,
                clientInfo, ViaRiderApplication.getInstance().getRepositoryManager()
                .getPoiRepository().getAvailablePoiTypes(), latLng);
        // Sent with a retry policy of at most 10 retries.
        new PoiRequest(poiRequestBody, poiResponse -> {
            logger.info("getPoiRequest:poiResponse: " + poiResponse.toString());
            ViaRiderApplication.getInstance().getRepositoryManager().getPoiRepository()
                    .onGetPoiResponse(poiResponse);
            if (configListener != null) {
                configListener.onPois(poiResponse);
            }
        }, error -> {
            if (configListener != null) {
                configListener.onPoiError(error);
            }
            logger.error("getPois onErrorResponse: ", error);
        }).setRetryPolicy(RetryPolicy.newBuilder().withMaxRetries(10).build()).send();

    }


    /**
     * Same as refreshConfigurationWithListener with no error listener, so failures are only
     * logged.
     */
    public static void refreshConfiguration(Context context) {
        refreshConfigurationWithListener(context, null);
    }


    /**
     * On success the configuration is saved, the repository is told it arrived, and the response
     * manager is given the response. On failure only externalListener, which may be null, is told.
     */
    public static void refreshConfigurationWithListener(Context context, ApiErrorCallback externalListener) {
        final Long cityId = new CityRepository(context).getCity().getCityId();
        WhoAmI whoAmI = new CredentialsRepository(context).getCredentials().orElse(null);
        ClientInfo clientInfo = new ClientInfoProvider(context).getClientInfo();

        requestRiderConfiguration(cityId, new CityConfigListener() {
            @Override
            public void onRiderConfiguration(GetRiderConfigurationResponse response) {
                RiderConfigurationRepository riderConfigurationRepository = RiderConfigurationRepository.getInstance(context);
                riderConfigurationRepository.save(response);
                riderConfigurationRepository.onConfigurationReceived();
                ViaRiderApplication.getInstance().getResponseManager2().saveRiderConfiguration(response);
            }

            @Override
            public void onConfigurationError(APIError error) {
                if (externalListener != null) {
                    externalListener.onError(error);
                }
            }
        }, whoAmI, clientInfo);
    }

    private static void requestRiderConfiguration(final Long cityId, final CityConfigListener configListener,
                                                  WhoAmI whoAmI, ClientInfo clientInfo) {

        // configListener must be non-null, because both callbacks call it without a check.
        RiderConfigurationRequest riderRequest = new RiderConfigurationRequest(whoAmI, cityId, clientInfo, response -> {
            configListener.onRiderConfiguration(response);
        }, error -> {
            logger.error("getRiderConfiguration onErrorResponse", error);
            configListener.onConfigurationError(error);
        }, true);
        riderRequest.send();
    }

    public static void requestServiceAreas(Long cityId, CityConfigListener configListener,
                                           WhoAmI whoAmI, ClientInfo clientInfo) {
        // No retry policy is given here, and the error callback calls configListener without a
        // null check.
        fetchPolygons(cityId, configListener, whoAmI, clientInfo, null, (error) -> {
                    configListener.onServiceAreasError(error);
                    logger.error("getServiceAreas onErrorResponse: ", error);
                }
        );

    }

    public static void fetchPolygons(Long cityId, CityConfigListener configListener,
                                     WhoAmI whoAmI, ClientInfo clientInfo,
                                     @Nullable RetryPolicy retryPolicy, ErrorListener errorListener) {
        // configListener::onServiceAreas is bound when this runs, so a null configListener throws
        // NullPointerException before any request is made.
        RepositoriesContainer.getInstance().getPolygonsRepository()
                .fetchPolygons(whoAmI, cityId, clientInfo, true, retryPolicy,
                        configListener::onServiceAreas, errorListener);
    }


    private static void requestRiderConfigurationIfNeeded(Long cityId, CityConfigListener configListener,
                                                      boolean skipRiderConfiguration, WhoAmI whoAmI, ClientInfo clientInfo) {
        // A true skip flag means no request is sent and no listener is called.
        if (!skipRiderConfiguration) {
            requestRiderConfiguration(cityId, configListener, whoAmI, clientInfo);
        }
    }


    static boolean isCityChanged(Long oldCityId, Long newCityId, WhoAmI whoAmI) {
        // && binds tighter than ||, so this is true when newCityId is set, above UNSET_ID and
        // different from oldCityId. It is also true whenever the last full update had no
        // credentials. Example: old 4 and new 4 after an authenticated update give false; old 4
        // and new 7 give true.
        return newCityId != null && newCityId > RiderConsts.Defaults.UNSET_ID && !newCityId.equals(oldCityId)
                || !authenticated;
    }

    private synchronized static void updateCityConfigurations(Long cityId, CityConfigListener configListener, WhoAmI whoAmI,
                                                              ClientInfo clientInfo, boolean skipCityRefresh, LatLng location, @Nullable RetryPolicy retryPolicy) {


        logger.debug("updateCityConfigurations has started");
        // Set before any request, so the next isCityChanged call sees whether this update had
        // credentials even if the requests fail.
        authenticated = whoAmI != null;
        // These two requests go out for guests too. Everything below needs a false skipCityRefresh
        // and a non-empty auth token.
        requestFeatureToggles(cityId, configListener, whoAmI, clientInfo);
        requestRiderConfiguration(cityId, configListener, whoAmI, clientInfo);
        if (skipCityRefresh || (whoAmI == null || TextUtils.isEmpty(whoAmI.getAuthToken()))) {
            return;
        }

        requestServiceAreas(cityId, configListener, whoAmI, clientInfo);

        requestPois(cityId, configListener, whoAmI, clientInfo, location);

        // Account errors are only logged and never reach configListener.
        GetAccountRequest getAccountRequest = new GetAccountRequest(whoAmI, cityId, clientInfo, false, response -> {
            configListener.onAccount(response);
        }, error -> {
            logger.error("getAccountRequest onErrorResponse", error);
        });
        // Failures of this request are tagged with this class and method name.
        getAccountRequest.setFailureInvestigation(new RequestFailureInvestigation(CitySynchronizer.class, "CitySynchronizer.updateCityConfigurations")).send();


        BaseRequest<GetShareConfigurationsResponse, ShareConfigurationsRequestBody> getShareConfigurationsRequest = new ShareConfigurationsRequest(whoAmI, cityId, clientInfo, response -> {
            configListener.onShareConfigurations(response);
        }, error -> {
            logger.error("getAccountRequest onErrorResponse", error);
        });
        // The optional retry policy is applied only to this request; the other requests in this
        // method do not receive it.
        if (retryPolicy != null) {
            getShareConfigurationsRequest.setRetryPolicy(retryPolicy);
        }
        getShareConfigurationsRequest.send();
    }

    /**
     * Synchronized like updateCityConfigurations, so concurrent calls read and write authenticated
     * one at a time. When the city is unchanged, or changed to null or UNSET_ID, only rider
     * configuration is requested, and only if skipCityConfiguration is false. Otherwise the full
     * update runs for newCityId.
     */
    public synchronized static void onCityChanged(WhoAmI whoAmI, ClientInfo clientInfo, Long oldCityId, Long newCityId, CityConfigListener configListener,
                                                  boolean skipCityConfiguration, boolean skipCityRefresh, LatLng location,
                                                  @Nullable RetryPolicy retryPolicy) {
        if (isCityChanged(oldCityId, newCityId, whoAmI)) {
            //city changed
            if (newCityId == null || newCityId.longValue() == RiderConsts.Defaults.UNSET_ID) {
                //city unset
                requestRiderConfigurationIfNeeded(newCityId, configListener, skipCityConfiguration, whoAmI, clientInfo);
            } else {
                // skipCityConfiguration is not consulted on this path, because the full update
                // always requests rider configuration.
                updateCityConfigurations(newCityId, configListener, whoAmI, clientInfo, skipCityRefresh, location, retryPolicy);
            }
        } else {
            requestRiderConfigurationIfNeeded(newCityId, configListener, skipCityConfiguration, whoAmI, clientInfo);
        }

    }


    /**
     * Every callback has an empty default body, so an implementer overrides only the ones it
     * needs; syncFeatureToggles overrides onFeatureToggles alone.
     */
    public interface CityConfigListener {

        default void onFeatureToggles(FeatureTogglesResponse response) {
        }

        default void onRiderConfiguration(GetRiderConfigurationResponse response) {
        }

        default void onConfigurationError(APIError error) {
        }

        default void onPois(GetPoiResponse response) {
        }

        default void onPoiError(APIError apiError) {
        }

        default void onServiceAreas(ServiceAreaResponse response) {
        }

        default void onServiceAreasError(APIError error) {
        }

        default void onAccount(GetAccountResponse response) {
        }

        default void onShareConfigurations(GetShareConfigurationsResponse response) {
        }
    }


}
