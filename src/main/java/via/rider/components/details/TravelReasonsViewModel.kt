/*
 * Loads the travel reasons for the signed-in user's city and passes the loading, result and error
 * states to three observers supplied by the caller. observeTravelReasons gathers credentials, the
 * current city and client info fresh on each call. If any of them is missing, it ends progress and
 * reports a null error without calling the repository. Otherwise it observes the repository's
 * LiveData under the given owner and routes each Resource through dispatchResourceState.
 */
package via.rider.components.details

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.ViaRiderApplication
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.response.TravelReasonResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.infra.logging.ViaLogger
import via.rider.repository.CityRepository
import via.rider.repository.CredentialsRepository
import via.rider.util.ClientInfoProvider

class TravelReasonsViewModel : ViewModel() {
  companion object {
    private val logger = ViaLogger.getLogger(TravelReasonsViewModel::class.java)
  }

  private val travelReasonsRepository: TravelReasonsRepository = TravelReasonsRepository()

  /**
   * Read from the credentials repository on every access, and null when no credentials are stored.
   */
  private val whoAmI: WhoAmI?
    get() {
      val credentialsRepository = CredentialsRepository(ViaRiderApplication.getInstance())
      val credentials = credentialsRepository.credentials
      return if (credentials.isPresent) credentials.get() else null
    }

  /**
   * Built anew from a fresh provider on each access.
   */
  val clientInfo: ClientInfo?
    get() = ClientInfoProvider(ViaRiderApplication.getInstance()).getClientInfo()

  /**
   * LOADING turns progress on. SUCCESS turns progress off before delivering the data, which may be
   * null. ERROR reaches only the error observer, so progress keeps whatever value it last had.
   */
  private fun dispatchResourceState(progressObserver: Observer<Boolean>,
                                    travelReasonResponseObserver: Observer<TravelReasonResponse?>,
                                    errorObserver: Observer<Exception?>,
                                    travelReasonsResourceResponse: Resource<TravelReasonResponse>) =
    when (travelReasonsResourceResponse.status) {
      Status.LOADING -> progressObserver.onChanged(true)
      Status.SUCCESS -> {
        progressObserver.onChanged(false)
        travelReasonResponseObserver.onChanged(travelReasonsResourceResponse.data)
      }

      Status.ERROR -> errorObserver.onChanged(travelReasonsResourceResponse.error)
      else -> {}
    }

  fun observeTravelReasons(owner: LifecycleOwner,
                           progressObserver: Observer<Boolean>,
                           travelReasonResponseObserver: Observer<TravelReasonResponse?>,
                           errorObserver: Observer<Exception?>) {
    val currentWhoAmI = whoAmI
    val city = CityRepository(ViaRiderApplication.getInstance()).city

    val currentClientInfo = clientInfo
    // One missing piece is enough to stop the request.
    if (currentWhoAmI == null || city == null || currentClientInfo == null) {
      logger.error("Missing info for calling the loadTraverReasons API")
      progressObserver.onChanged(false)
      // A null exception here marks missing prerequisites rather than a failed request.
      errorObserver.onChanged(null)
    } else {
      // LiveData observed with owner stops delivering once that owner is destroyed. Each call adds
      // another observation.
      travelReasonsRepository.getTravelReasons(currentWhoAmI,
        city.cityId,
        currentClientInfo).observe(owner)
      { travelReasonsResourceResponse: Resource<TravelReasonResponse> ->
          dispatchResourceState(progressObserver,
            travelReasonResponseObserver,
            errorObserver,
            travelReasonsResourceResponse)
        }
    }
  }
}
