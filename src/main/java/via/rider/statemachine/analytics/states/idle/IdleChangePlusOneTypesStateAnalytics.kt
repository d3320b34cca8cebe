/*
 * Builds the analytics event for IdleChangePlusOneTypesState, tagging it with the current ride id
 * from the shared ride repository and a fixed phase, and typing it as an mParticle Other event.
 */
package via.rider.statemachine.analytics.states.idle

import com.mparticle.MParticle
import via.rider.repository.repository.RepositoriesContainer
import via.rider.statemachine.states.idle.IdleChangePlusOneTypesState
import via.statemachine.State
import via.statemachine.analytics.StateAnalyticsLog
import via.statemachine.annotations.AutoStateAnalytics

@AutoStateAnalytics(states = IdleChangePlusOneTypesState::class)
class IdleChangePlusOneTypesStateAnalytics : StateAnalyticsLog<IdleChangePlusOneTypesState>() {

  override fun getName(newState: IdleChangePlusOneTypesState, previousState: State<*>): String {
    return "change_pax_drawer_impression"
  }

  override fun addAnalyticsParams(newState: IdleChangePlusOneTypesState, previousState: State<*>) {
    // The safe calls and orElse(null) turn a missing repository or an absent ride id into null,
    // which is passed on to addParameter as is.
    val rideId = RepositoriesContainer.getInstance().rideRepository?.rideId?.orElse(null)
    addParameter("ride_id", rideId?.toString())
    addParameter("phase", "set_pu_do")
  }

  override fun getType(): String = MParticle.EventType.Other.toString()

}
