package via.rider.controllers;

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

    protected PlaceholderRideView() {
        super(null);
    }
}
