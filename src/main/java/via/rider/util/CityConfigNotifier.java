/*
 * Groups static notify methods, one for each callback of CitySynchronizer.CityConfigListener. They
 * cover feature toggles, rider configuration, account, share configurations, POIs and service
 * areas, along with their errors. Every method body is empty, so calling any of them has no effect
 * on the listener, the response or the error passed in.
 */
package via.rider.util;

import via.rider.frontend.response.FeatureTogglesResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetPoiResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;

public final class CityConfigNotifier {

    /**
     * Takes the listener and the response, but no listener method is invoked, and nothing is
     * stored.
     */
    public static void notifyFeatureToggles(final CitySynchronizer.CityConfigListener listener, final FeatureTogglesResponse response) {
    }

    public static void notifyRiderConfiguration(final CitySynchronizer.CityConfigListener listener, final GetRiderConfigurationResponse response) {
    }

    public static void notifyConfigurationError(final CitySynchronizer.CityConfigListener listener, final APIError error) {
    }

    public static void notifyAccount(final CitySynchronizer.CityConfigListener listener, final GetAccountResponse response) {
    }

    public static void notifyShareConfigurations(final CitySynchronizer.CityConfigListener listener, final GetShareConfigurationsResponse response) {
    }

    public static void notifyPois(final CitySynchronizer.CityConfigListener listener, final GetPoiResponse response) {

    }

    public static void notifyPoiError(final CitySynchronizer.CityConfigListener listener, final APIError error) {
    }

    public static void notifyServiceAreas(final CitySynchronizer.CityConfigListener listener, final ServiceAreaResponse response) {
    }

    public static void notifyServiceAreasError(final CitySynchronizer.CityConfigListener configListener, final APIError error) {
    }
}
