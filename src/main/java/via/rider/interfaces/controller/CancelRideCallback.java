/*
 * Receives the response to a ride cancellation, or an APIError if the request fails.
 */
package via.rider.interfaces.controller;

import via.rider.frontend.response.CancelRideResponse;
import via.rider.infra.frontend.error.APIError;

public interface CancelRideCallback {
    void onCancelRideLoaded(CancelRideResponse cancelRideResponse);
    void onCancelRideError(APIError apiError);
}
