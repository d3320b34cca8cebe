/*
 * Lists the booking flow steps, each with a string resource for its title, and converts step names
 * into these constants.
 */
package via.rider.components.tracking

import androidx.annotation.StringRes
import maacom.saptco.R

enum class BookingFlowTrackingStep(@StringRes val titleId: Int) {
    DETAILS(R.string.details_header),
    SCHEDULE(R.string.scheduler_header),
    LOADER(R.string.loader_header),
    EXTRA_PASSENGERS(R.string.passengers_header),
    PROPOSALS(R.string.proposals_header);

    companion object {

        @JvmStatic
        fun containsType(type: String?): Boolean {
            return values().any { t -> t.name == type }
        }

        @JvmStatic
        fun convertToType(type: String?): BookingFlowTrackingStep? {
            // containsType is checked first so a null or unknown name yields null instead of the
            // exception valueOf throws.
            return if (type != null && containsType(type)) valueOf(type) else null
        }
    }
}
