/*
 * Sits between city synchronization and a view model. Each configuration callback first applies
 * its response through the view model: repositories, the rider-configuration and error handlers,
 * or the event bus for accounts. It then hands the same value to the optional outer listener.
 * Because storing comes first, an outer listener already sees updated repositories. POI results
 * and the POI and service-area error callbacks store nothing and are only passed on.
 */
package via.rider.viewmodel

import via.rider.frontend.response.FeatureTogglesResponse
import via.rider.frontend.response.GetAccountResponse
import via.rider.frontend.response.GetPoiResponse
import via.rider.frontend.response.GetRiderConfigurationResponse
import via.rider.frontend.response.GetShareConfigurationsResponse
import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.error.APIError
import via.rider.util.CitySynchronizer

/**
 * A null listener is allowed, and then every callback only does its own storing or handling.
 */
class CityConfigurationsForwarder(private val model : ViaRiderStateMachineViewModel<*>,
                                  private val listener : CitySynchronizer.CityConfigListener?
) : CitySynchronizer.CityConfigListener {
    override fun onShareConfigurations(response: GetShareConfigurationsResponse) {
        model.repositoriesContainer.shareConfigurationRepository.save(response)
        listener?.onShareConfigurations(response)
    }

    override fun onAccount(response: GetAccountResponse) {
        model.repositoriesContainer.responseManager.saveAccountResponse(response)
        // The account response is both saved and posted on the event bus before the outer listener
        // runs.
        model.getEventBus().post(response)
        listener?.onAccount(response)
    }

    override fun onPoiError(e: APIError?) {
        listener?.onPoiError(e)
    }

    override fun onServiceAreas(response: ServiceAreaResponse) {
        model.repositoriesContainer.polygonsRepository.updateServiceAreasResponse(response)
        listener?.onServiceAreas(response)
    }

    override fun onPois(response: GetPoiResponse) {
        listener?.onPois(response)
    }

    override fun onFeatureToggles(response: FeatureTogglesResponse) {
        model.repositoriesContainer.featureToggleRepository.save(response)
        listener?.onFeatureToggles(response)
    }

    override fun onRiderConfiguration(response: GetRiderConfigurationResponse) {
        model.onRiderConfigurationResponse(response)
        listener?.onRiderConfiguration(response)
    }

    override fun onConfigurationError(apiError: APIError) {
        model.onApiError(apiError)
        listener?.onConfigurationError(apiError)
    }

    override fun onServiceAreasError(e: APIError?) {
        listener?.onServiceAreasError(e)
    }
}
