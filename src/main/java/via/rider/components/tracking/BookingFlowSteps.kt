/*
 * Keeps one lazily created BookingFlowSteps that every caller shares through getInstance.
 */
package via.rider.components.tracking

class BookingFlowSteps : BookingFlowStepsBase() {

    companion object {

        @Volatile
        private var sharedInstance: BookingFlowSteps? = null

        @JvmStatic
        fun getInstance(): BookingFlowSteps {
            var instance = sharedInstance
            if (instance == null) {
                synchronized(this) {
                    // Re-reading the volatile field under the lock lets a thread that lost the
                    // race reuse the stored instance, so only one is created.
                    instance = sharedInstance
                    if (instance == null) {
                        instance = BookingFlowSteps()
                        sharedInstance = instance
                    }
                }
            }
            return instance!!
        }
    }
}
