/*
 * Implements the heartbeat and cancel-ride callbacks of a ride view as empty handlers, so neither
 * result changes anything here, and canHide reports that the view may not be hidden. The protected
 * constructor passes RideView a null view, and DropoffState names three dropoff states: not set,
 * reset and set.
 */
package via.rider.controllers;

import via.rider.components.map.BaseLayoutView;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.interfaces.controller.CancelRideCallback;
import via.rider.interfaces.controller.HeartBeatCallback;

public class PickupDropoffAddressBarController extends RideView<BaseLayoutView> implements HeartBeatCallback, CancelRideCallback {

    public String getPickupAddress() {
        throw null;
    }

    public String getDropoffAddress() {
        throw null;
    }

    @Override
    public void onCancelRideLoaded(CancelRideResponse cancelRideResponse) {

    }

    @Override
    public void onCancelRideError(APIError error) {

    }

    @Override
    public boolean canHide() {
        return false;
    }

    @Override
    public void onHeartBeatReceived(HeartBeatResponse heartBeatResponse, boolean z) {

    }

    @Override
    public void onHeartBeatError(APIError error) {
    }

    protected PickupDropoffAddressBarController() {
        super(null);
    }

    public enum DropoffState {
        DROPOFF_NOT_SET,
        DROPOFF_RESET,
        DROPOFF_SET
    }
}
