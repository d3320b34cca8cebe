/*
 * Receives the loaded TippingResponse, or an APIError if loading fails.
 */
package via.rider.interfaces;

import via.rider.frontend.response.TippingResponse;
import via.rider.infra.frontend.error.APIError;

public interface TippingCallback {
    void onTippingError2(APIError error);
    void onTippingLoaded(TippingResponse response);
}
