/*
 * Receives the loaded account response, or an APIError if loading fails.
 */
package via.rider.interfaces.controller;

import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.frontend.error.APIError;

public interface AccountCallback {
    void onAccountLoaded(GetAccountResponse account);
    void onAccountError(APIError apiError);
}
