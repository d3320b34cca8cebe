/*
 * Turns Branch tracking on or off, and logs instead of throwing when the Branch instance is
 * missing or the call fails.
 */
package via.rider.analytics.usecase

import io.branch.referral.Branch
import via.rider.infra.logging.ViaLogger

class BranchTracker {

    fun setBranchTrackingDisabled(isDisabled: Boolean) {
        try {
            // The flag is passed negated, so isDisabled true calls disableTracking(false).
            Branch.getInstance().disableTracking(!isDisabled)
        } catch (e: NullPointerException) {
            logger.warning("Branch SDK is not initialized")
        } catch (e: Exception) {
            logger.error("Branch SDK unexpected error", e)

        }
    }

    companion object {
        private val logger: ViaLogger = ViaLogger.getLogger(BranchTracker::class.java)
    }
}
