/*
 * Receives the loaded rider configuration response, or an APIError if loading fails.
 */
package via.rider.interfaces;

import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.error.APIError;

public interface RiderConfigurationCallback {
    void onRiderConfigurationLoaded(GetRiderConfigurationResponse configuration);
    void onRiderConfigurationError(APIError error);
}
