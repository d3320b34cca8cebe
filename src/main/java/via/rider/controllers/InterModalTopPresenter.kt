/*
 * Shows or hides an inter-modal banner from each heartbeat response and keeps it out of the way
 * while the map camera moves. updateFromHeartBeat decides visibility, records an impression
 * through the deduplicator, then pushes the inter-modal data into the view whenever the response
 * is non-null. showView and hideView refresh the cached bannerVisible flag after the base class
 * acts, and the camera callbacks read that flag so the banner comes back when the camera settles
 * only if the last heartbeat decision was to show it.
 */
package via.rider.controllers

import android.view.View

import via.rider.analytics.EventDeduplicator
import via.rider.analytics.logs.trip.TripDetailsBannerImpressionAnalyticsLog
import via.rider.components.map.InterModalTopView
import via.rider.frontend.entity.ride.RideStatus
import via.rider.frontend.response.HeartBeatResponse
import via.rider.infra.logging.ViaLogger
import via.rider.interfaces.MapCameraListener
import via.rider.util.NetworkUtils

class InterModalTopPresenter(interModalTopView: InterModalTopView) :
    RideView<InterModalTopView>(interModalTopView),
    MapCameraListener {

    /**
     * Only showView and hideView refresh this, so the animated hide and show in the camera
     * callbacks leave it unchanged.
     */
    private var bannerVisible = false

    companion object {
        private val logger = ViaLogger.getLogger(InterModalTopPresenter::class.java)
    }

    private fun updateVisibilityState() {
        bannerVisible = view.visibility == View.VISIBLE
    }

    override fun hideView() {
        super.hideView()
        updateVisibilityState()
    }

    override fun showView() {
        super.showView()
        updateVisibilityState()
    }

    fun updateFromHeartBeat(heartBeatResponse: HeartBeatResponse?) {
        if (heartBeatResponse == null) {
            hideView()
            return
        }

        val interModalData = heartBeatResponse.interModalData
        val proposalUUID = interModalData?.proposalUUID
        val rideStatus = heartBeatResponse.currentRideDetails?.rideStatus

        // The banner shows only with a non-empty title, a non-empty proposal UUID and a ride
        // status other than ACCEPTED; for example, an ACCEPTED ride hides it even with complete
        // data.
        if (
            interModalData != null &&
            !interModalData.title.isNullOrEmpty() &&
            !proposalUUID.isNullOrEmpty() &&
            rideStatus != RideStatus.ACCEPTED
        ) {
            showView()

            val interModalTopView = view
            // The proposal UUID serves both as the log payload and as the change key handed to
            // trackIfChanged.
            EventDeduplicator.trackIfChanged(
                interModalTopView.context,
                TripDetailsBannerImpressionAnalyticsLog(proposalUUID),
                proposalUUID
            )
        } else {
            hideView()
        }

        // This runs after both branches, so a hidden banner still receives the data, which may be
        // null.
        view.setInterModalData(interModalData)
    }

    override fun onCameraIdle() {
        if (bannerVisible) {
            NetworkUtils.showAnimated(view)
        }
    }

    override fun onCameraMoveCanceled() {
        onCameraIdle()
    }

    override fun onCameraMoveStarted(reason: Int) {
        NetworkUtils.hideAnimated(view)
    }
}
