package via.rider.dialog.dialogs

import via.rider.frontend.entity.ride.PublicTransportInfo

/**
 * What the bus-station dialog shows for a public-transport proposal: its line details, the name
 * of the station to walk to, and who hears the rider's answer.
 */
class BusStationDialogData(
    val publicTransportInfo: PublicTransportInfo?,
    val stationName: String?,
    val listener: BusStationDialog.Listener?,
)
