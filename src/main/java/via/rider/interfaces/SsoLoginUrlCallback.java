/*
 * Receives a non-null SSO login URL response, or an APIError.
 */
package via.rider.interfaces;

import androidx.annotation.NonNull;

import via.rider.frontend.response.GetSSOLoginUrlResponse;
import via.rider.infra.frontend.error.APIError;

public interface SsoLoginUrlCallback {
    void onSsoLoginUrlLoaded(@NonNull GetSSOLoginUrlResponse response);
    void onSsoLoginUrlError(APIError error);
}
