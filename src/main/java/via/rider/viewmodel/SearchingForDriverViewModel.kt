/*
 * Ties the searching-for-driver screen to the state machine base and adds no members of its own.
 */
package via.rider.viewmodel

import android.app.Application

import via.rider.statemachine.states.searchingfordriver.SearchingForDriverState

class SearchingForDriverViewModel(application: Application) :
    ViaRiderStateMachineViewModel<SearchingForDriverState?>(
        application
    )
