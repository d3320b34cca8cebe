/*
 * Receives the loaded strings for the enjoy-the-ride screen, or an APIError if loading them fails.
 */
package via.rider.interfaces.controller;

import via.rider.frontend.response.GetEnjoyTheRideScreenStringsResponse;
import via.rider.infra.frontend.error.APIError;

public interface EnjoyRideStringsCallback {
    void onEnjoyRideStringsError(APIError apiError);
    void onEnjoyRideStringsLoaded(GetEnjoyTheRideScreenStringsResponse enjoyRideStringsResponse);
}
