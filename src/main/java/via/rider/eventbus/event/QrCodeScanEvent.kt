/*
 * Carries an optional QR code string and a nullable autoScan flag that defaults to false.
 */
package via.rider.eventbus.event

class QrCodeScanEvent(
    val qrCode: String? = null,
    val autoScan: Boolean? = false
)
