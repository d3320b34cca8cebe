/*
 * Turns a PoiEntity's accessibility status into three LiveData values for the view to observe: the
 * status icon resource, the status visibility and the link visibility. updateStatus picks the icon
 * for the status and then decides whether the link shows, or hides both when the status is missing
 * or not recognised. trackInfoClick logs an analytics event built from the same entity. All state
 * lives in the private MutableLiveData fields and is exposed read-only through the getters. Values
 * are set through .value, so updates must run on the main thread.
 */
package via.rider.features.accessible_poi.viewmodel

import android.view.View
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import maacom.saptco.R
import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.features.accessible_poi.analytics.StationAccessibilityInfoClick
import via.rider.frontend.entity.location.poi.StationAccessibilityStatus
import via.rider.repository.entities.PoiEntity

class StationAccessibilityViewModel : ViewModel() {
    private val linkVisibility = MutableLiveData(View.GONE)
    private val statusVisibility = MutableLiveData(View.GONE)
    private val statusIconRes = MutableLiveData(R.drawable.ic_accessible_status)

    private fun hideStatus() {
        statusVisibility.value = View.GONE
        linkVisibility.value = View.GONE
    }

    private fun showStatusIcon(@DrawableRes iconRes: Int) {
        statusIconRes.value = iconRes
        statusVisibility.value = View.VISIBLE
    }

    private fun updateLinkVisibility(poiEntity: PoiEntity?) {
        // The link shows only when a URL exists and the status is not ACCESSIBLE. For example,
        // PARTIAL_ACCESSIBILITY with a URL gives VISIBLE, and ACCESSIBLE with a URL gives GONE.
        if (poiEntity?.accessibilityURL != null && poiEntity.accessibilityStatus != StationAccessibilityStatus.ACCESSIBLE)
            linkVisibility.value = View.VISIBLE
        else
            linkVisibility.value = View.GONE
    }

    fun getStatusIcon(): LiveData<Int> {
        return statusIconRes
    }

    fun getStatusVisibility(): LiveData<Int> {
        return statusVisibility
    }

    fun getLinkVisibility(): LiveData<Int> {
        return linkVisibility
    }

    fun trackInfoClick(poiEntity: PoiEntity?, isGoToSite: Boolean) {
        val application = ViaRiderApplication.getInstance()
        EventTracker.getInstance(application)
            .trackAnalyticsLog(
                StationAccessibilityInfoClick(
                    poiEntity?.description,
                    poiEntity?.latitude,
                    poiEntity?.longitude,
                    poiEntity?.accessibilityURL,
                    isGoToSite,
                    poiEntity?.accessibilityStatus
                )
            )
    }

    fun updateStatus(poiEntity: PoiEntity?) {
        when (poiEntity?.accessibilityStatus) {
            StationAccessibilityStatus.ACCESSIBLE -> {
                showStatusIcon(R.drawable.ic_accessible_status)
                updateLinkVisibility(poiEntity)
            }
            StationAccessibilityStatus.NO_ACCESSIBILITY, StationAccessibilityStatus.PARTIAL_ACCESSIBILITY -> {
                showStatusIcon(R.drawable.ic_inaccessible_status)
                updateLinkVisibility(poiEntity)
            }
            else -> {
                // A null entity, a null status or any other enum value lands here and hides both
                // icon and link; statusIconRes keeps its last value.
                hideStatus()
            }
        }
    }
}
