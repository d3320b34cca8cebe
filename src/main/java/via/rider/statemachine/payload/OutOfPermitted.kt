/*
 * An InZoneStatus subtype whose only data is a nullable button text.
 */
package via.rider.statemachine.payload

data class OutOfPermitted(
        val buttonText: String?): InZoneStatus()
