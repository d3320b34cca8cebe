package via.rider.controllers;

import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.interfaces.controller.HeartBeatCallback;

/**
 * A placeholder ride view that has no view attached.
 */
public class PlaceholderRideView extends RideView implements HeartBeatCallback {
    public boolean isActive() {
        throw null;
    }

    public boolean isReady() {
        throw null;
    }

    /** A placeholder shows nothing, so heartbeats leave it as it is. */
    @Override
    public void onHeartBeatReceived(HeartBeatResponse heartBeatResponse, boolean isInitial) {
    }

    @Override
    public void onHeartBeatError(APIError error) {
    }

    protected PlaceholderRideView() {
        super(null);
    }
}
