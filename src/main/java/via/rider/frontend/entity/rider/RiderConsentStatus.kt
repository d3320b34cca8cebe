/*
 * Lists the three consent states a rider can have.
 */
package via.rider.frontend.entity.rider

enum class RiderConsentStatus {
    GRANTED,
    REJECTED,
    UNKNOWN
}
