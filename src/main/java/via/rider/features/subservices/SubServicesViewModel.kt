/*
 * Holds the sub service list and the current selection in LiveData for one activity. Account
 * updates flow from the repository into onSubServicesChanged, which stores the list, works out the
 * selection again, and sets banner visibility, showing the intro alert once. selectSubService
 * saves the choice, clears map markers, and starts a city sync, showing the selector until the
 * sync reports back. Analytics events are recorded for switches the user makes. Instances come
 * from create through the nested factory.
 */
package via.rider.features.subservices

import android.app.Application
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import via.rider.RiderConsts
import via.rider.ViaRiderApplication
import via.rider.analytics.EventTracker
import via.rider.features.subservices.analytics.SubServiceSwitchClick
import via.rider.features.subservices.analytics.SubServiceSwitchResult
import via.rider.features.subservices.usecase.PolygonCameraFitter
import via.rider.frontend.entity.rider.services.SubServiceModel
import via.rider.repository.CredentialsRepository
import via.rider.repository.PoiDataRepository
import via.rider.repository.RiderConfigurationRepository
import via.rider.statemachine.states.BaseRiderTripState
import via.rider.viewmodel.ViaRiderStateMachineViewModel

class SubServicesViewModel private constructor(
    application: Application,
    router: SubServiceIntroAlert
) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    companion object {
        /**
         * ViewModelProvider calls the factory only when the activity has no instance yet. An alert
         * built on a later call is therefore dropped, and the view model keeps the alert from its
         * first creation.
         */
        @JvmStatic
        fun create(
            application: Application,
            activity: FragmentActivity,
        ): SubServicesViewModel {

            return ViewModelProvider(
                activity, SubServicesViewModelFactory(
                    application, router = SubServiceIntroAlert(activity)
                )
            ).get(SubServicesViewModel::class.java)
        }
    }

    private val credentialsRepository = CredentialsRepository(application)
    private val subServiceRepository = SubServiceRepository.getInstance(application)

    /**
     * Stays null until the first account update arrives.
     */
    val subServicesLiveData = MutableLiveData<List<SubServiceModel>?>(null)
    private val selectedSubServiceLiveData = MutableLiveData<SubServiceModel?>(null)

    /**
     * Starts as GONE, turns VISIBLE while a switch sync runs, and goes back to GONE when the
     * switch result arrives.
     */
    val selectorVisibility = MutableLiveData<Int?>(View.GONE)
    val bannerVisibility = MutableLiveData<Int?>(View.GONE)

    /**
     * Set only through setUseCaseFitter. While it is null, user switches do not refit the camera.
     */
    var useCase : PolygonCameraFitter? = null
        private set
    init {
        // Observes with an owner tied to this view model, so it stops once the view model is
        // cleared with its activity.
        subServiceRepository.observeActiveSubServices(ownerUntilCleared) {
            onSubServicesChanged(it, router)
        }
    }

    /**
     * Will Recalculate the currently selected subService if the list changed
     * and updates the banner visibility, showing the intro alert once.
     */
    private fun onSubServicesChanged(
        newList: List<SubServiceModel>?,
        router: SubServiceIntroAlert
    ) {
        // Lists are compared by equality, so a repeated update with an equal list leaves the
        // selection untouched. The banner logic below still runs on every update.
        if (newList != subServicesLiveData.value) {
            subServicesLiveData.value = newList
            reapplySelection()
        }

        // The banner shows only with at least two sub services and the selector flag on; a missing
        // flag counts as off. For example, three services with the flag on give VISIBLE, and the
        // intro alert appears once before the saved flag turns false. A null list gives GONE.
        bannerVisibility.value = subServicesLiveData.value?.let {
            val showSubServiceSelector = RiderConfigurationRepository.getInstance(
                ViaRiderApplication.getInstance()
            ).showSubServiceSelector ?: false

            val shouldShowBanner = it.size >= 2 && showSubServiceSelector

            if (subServiceRepository.shouldShowIntroBanner() && shouldShowBanner) {
                router.showIntroAlert(it)
                subServiceRepository.setShouldShowIntroBanner(false)
            }
            if (shouldShowBanner) View.VISIBLE else View.GONE
        } ?: View.GONE
    }

    private fun trackSwitchClick(model: SubServiceModel?) {
        // Records the count of available sub services, the name selected before the click, and the
        // target's name, or an empty name when nothing matched.
        EventTracker.getInstance(getApplication()).trackAnalyticsLog(
            SubServiceSwitchClick(
                riderId = credentialsRepository.riderId!!.toLong(),
                riderNumberOfSubserviceAvailable = subServicesLiveData.value?.size ?: 0,
                subServiceSelectedInitial = selectedSubServiceLiveData.value?.name,
                subServiceSelected = model?.name ?: ""
            )
        )
    }

    /**
     * Tracks the result of a sub service switch.
     */
    private fun sendSwitchResult(
        model: SubServiceModel?,
        selected: SubServiceModel
    ) {
        // model is the selection held before the switch, and selected is the one just applied.
        EventTracker.getInstance(getApplication()).trackAnalyticsLog(
            SubServiceSwitchResult(
                riderId = credentialsRepository.riderId!!.toLong(),
                riderNumberOfSubserviceAvailable = subServicesLiveData.value?.size ?: 0,
                subServiceSelectedInitial = model?.name,
                subServiceSelected = selected.name ?: ""

            )
        )
    }

    /**
     * Resolves the selection in order: the in-memory choice, then the saved one matched by display
     * name in the current list, then the first list entry. With saved "B" and list [A, B] it
     * returns B; with saved "C" it returns A. It returns null when the list is null or empty.
     */
    fun getSelectedSubService(): SubServiceModel? {
        return selectedSubServiceLiveData.value
            ?: subServiceRepository.getSelectedSubService()?.let { repositoryService ->
                this.subServicesLiveData.value?.firstOrNull {
                    it.display_name == repositoryService.display_name
                }
            } ?: this.subServicesLiveData.value?.firstOrNull()
    }

    fun isBannerVisible(): Boolean {
        val bannerValue = bannerVisibility.value ?: return false
        return bannerValue == View.VISIBLE
    }

    private fun findSubServiceByName(displayName: String): SubServiceModel? =
        this.subServicesLiveData.value?.find {
            it.display_name == displayName
        }

    /**
     * An in-memory selection whose name is missing from the new list is dropped before resolving
     * again. Because selectSubService returns early for the current name, an unchanged selection
     * starts no sync.
     */
    private fun reapplySelection() {
        if (selectedSubServiceLiveData.value?.display_name?.let { findSubServiceByName(it) } == null) {
            selectedSubServiceLiveData.value = null
        }
        getSelectedSubService()?.display_name?.let { this.selectSubService(it, false) }
    }

    /**
     * Reselecting the current name does nothing. A name not in the list still records a user click
     * but changes nothing else.
     */
    fun selectSubService(displayName: String, fromUser: Boolean) {
        if (displayName == selectedSubServiceLiveData.value?.display_name) return
        val selected = findSubServiceByName(displayName)

        // Track the clicked sub service option before the request
        if (fromUser) trackSwitchClick(selected)

        selected?.let {
            val existing = selectedSubServiceLiveData.value
            // The choice is saved and published before the city sync starts.
            subServiceRepository.saveSelectedSubService(it)
            selectedSubServiceLiveData.value = it

            selectorVisibility.value = View.VISIBLE
            PoiDataRepository.removeAllMarkers()
            ViaRiderApplication.getInstance().repositoryManager.poiRepository.removeAll()
            // The listener hides the selector again. For user switches it also records the result
            // against the previous selection and refits the camera if a fitter was set.
            this.synchronizeCity(
                RiderConsts.Defaults.INVALID_CITY_ID.toLong(),
                getROI(),
                false,
                false,
                getLastKnownLocation(),
                object : SubServicesSwitchResultListener {
                    override fun onSwitchResult() {
                        selectorVisibility.value = View.GONE

                        if (fromUser) {
                            sendSwitchResult(existing, it)

                            // Update camera bounds per current city and selected service
                            useCase?.fitCameraToServiceAreas()
                        }
                    }
                }
            )
        }
    }

    fun setUseCaseFitter(useCase: PolygonCameraFitter) {
        this.useCase = useCase
    }


    class SubServicesViewModelFactory(
        private val application: Application,
        private val router: SubServiceIntroAlert
    ) :
        ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The requested class is not checked, so every request from this factory builds a
            // SubServicesViewModel.
            return SubServicesViewModel(application, router) as T
        }
    }
}
