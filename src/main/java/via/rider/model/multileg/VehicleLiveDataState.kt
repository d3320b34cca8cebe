/*
 * Marks whether a vehicle's live data is current (Live) or outdated (Stale).
 */
package via.rider.model.multileg

enum class VehicleLiveDataState {
    Live,
    Stale
}
