// Stand-in for the Forter fraud-prevention SDK (no registry serves it): the kinds of tracked actions.
package com.forter.mobile.fortersdk.models;

public enum TrackType {
    APP_ACTIVE,
    TAP,
    SHARE
}
