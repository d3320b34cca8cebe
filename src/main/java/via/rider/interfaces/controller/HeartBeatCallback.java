/*
 * Receives a non-null heartbeat response with a flag marking the initial one, or an APIError.
 */
package via.rider.interfaces.controller;

import androidx.annotation.NonNull;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;

public interface HeartBeatCallback {
    void onHeartBeatError(APIError apiError);
    void onHeartBeatReceived(@NonNull HeartBeatResponse heartBeatResponse, boolean isInitial);
}
