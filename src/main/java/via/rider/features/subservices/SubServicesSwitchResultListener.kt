/*
 * Gives default bodies to the city listener so that both the service-area answer and its failure
 * lead into one onSwitchResult call. Implementers then write only that method.
 */
package via.rider.features.subservices

import via.rider.frontend.response.ServiceAreaResponse
import via.rider.infra.frontend.error.APIError
import via.rider.util.CitySynchronizer

/**
 * Hears the end of a sub-service switch: the city is synchronized again for the new sub service, and the switch is
 * over once its service areas arrived (or failed to).
 */
interface SubServicesSwitchResultListener : CitySynchronizer.CityConfigListener {

    fun onSwitchResult()

    override fun onServiceAreas(response: ServiceAreaResponse?) {
        onSwitchResult()
    }

    /**
     * A failure ends the switch the same way success does, and the error is not passed on.
     */
    override fun onServiceAreasError(error: APIError?) {
        onSwitchResult()
    }
}
