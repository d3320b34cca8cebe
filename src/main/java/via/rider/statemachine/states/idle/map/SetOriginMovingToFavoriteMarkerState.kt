package via.rider.statemachine.states.idle.map

import via.rider.statemachine.payload.CorePayloadHolder
import via.rider.statemachine.states.idle.SetOriginState
import via.rider.statemachine.states.interfaces.MapMovingStateInterface
import via.rider.statemachine.states.interfaces.MovingToFavoriteMarkerInterface

/** The map moves to a favorite picked as origin. */
open class SetOriginMovingToFavoriteMarkerState<P : CorePayloadHolder> : SetOriginState<P>(), MapMovingStateInterface, MovingToFavoriteMarkerInterface
