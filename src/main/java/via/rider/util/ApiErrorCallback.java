/*
 * A one-method callback that receives the APIError of a failed server call.
 */
package via.rider.util;

import via.rider.infra.frontend.error.APIError;

/** Told when a server call failed with an error of the API. */
public interface ApiErrorCallback {

    void onError(APIError apiError);
}
