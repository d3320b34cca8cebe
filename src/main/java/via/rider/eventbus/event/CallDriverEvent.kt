package via.rider.eventbus.event

import via.rider.frontend.entity.ride.RideSupplier

/**
 * The rider tapped "call driver" on the accepted proposal; [rideSupplier] tells whose driver.
 */
class CallDriverEvent(val rideSupplier: RideSupplier?)
