/*
 * Receives the loaded cancellation details response, or an APIError if loading them fails.
 */
package via.rider.interfaces.controller;

import via.rider.frontend.response.GetCancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;

public interface CancellationDetailsCallback {
    void onCancellationDetailsError(APIError apiError);
    void onCancellationDetailsLoaded(GetCancellationDetailsResponse cancellationDetailsResponse);
}
