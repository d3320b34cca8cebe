/*
 * View model scoped to rider trip states that owns a single MarkerManager created with the
 * instance.
 */
package via.rider.viewmodel

import android.app.Application
import via.rider.managers.MarkerManager
import via.rider.statemachine.states.BaseRiderTripState

class ManagerViewModel(application: Application) : ViaRiderStateMachineViewModel<BaseRiderTripState<*>>(application) {

    val markerManager: MarkerManager = MarkerManager()
}
