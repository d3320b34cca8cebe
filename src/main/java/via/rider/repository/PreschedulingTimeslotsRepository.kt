/*
 * A single process-wide instance holds the state of one prescheduling flow in public mutable
 * properties that callers fill. It answers timeslots per method, a fixed display order of methods,
 * and checks on the booking types offered. Nothing here resets that state.
 */
package via.rider.repository

import via.rider.frontend.entity.ride.recurring.BookingTypeEnum
import via.rider.frontend.response.PrescheduledTimeslotsResponse

/**
 * The timeslots of the current prescheduling flow: the timeslot methods the city supports (a null
 * method stands for "no specific method"), the booking types offered, one timeslots response per
 * method, and the method the rider picked.
 */
class PreschedulingTimeslotsRepository private constructor() {

    var supportedTimeslotMethods: MutableList<String?> = ArrayList()

    var bookingTypes: List<BookingTypeEnum>? = null

    val responseMap = HashMap<String?, PrescheduledTimeslotsResponse>()

    var selectedTimeslotMethod: String? = null

    fun setSupportedTimeslotMethods(methods: ArrayList<String?>) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        supportedTimeslotMethods = methods
    }

    /**
     * Hands out the live map; writes through it change the repository.
     */
    fun getResponses(): HashMap<String?, PrescheduledTimeslotsResponse> = responseMap

    fun getTimeslotsFor(method: String?): PrescheduledTimeslotsResponse? = responseMap[method]

    /** The supported methods with departure before arrival, others after them in their own order. */
    fun getSupportedTimeSlotsFixedOrder(): List<String?> =
        supportedTimeslotMethods.sortedBy { FIXED_ORDER.indexOf(it).let { i -> if (i < 0) FIXED_ORDER.size else i } }

    /** Whether riding now is offered today besides scheduling, by the methods or any timeslots response. */
    fun containsTodayNowBookingType(): Boolean =
        bookingTypes?.contains(BookingTypeEnum.IMMEDIATE) == true ||
            responseMap.values.any { it.bookingTypes?.contains(BookingTypeEnum.IMMEDIATE) == true }

    fun containsBothImmediateAndScheduleBookingTypes(): Boolean {
        // Only the flow-level booking types count here, unlike containsTodayNowBookingType. When
        // they were never set, the answer is false.
        val types = bookingTypes ?: return false
        return types.contains(BookingTypeEnum.IMMEDIATE) && types.contains(BookingTypeEnum.PRESCHEDULED)
    }

    companion object {
        /**
         * A method not in this list, null included, ranks as 2, after both. sortedBy is stable, so
         * [arrival, null, departure] becomes [departure, arrival, null].
         */
        private val FIXED_ORDER = listOf("departure", "arrival")
        /**
         * Built eagerly with the companion; the private constructor keeps it the only instance.
         */
        private val instance = PreschedulingTimeslotsRepository()

        @JvmStatic
        fun getInstance(): PreschedulingTimeslotsRepository = instance
    }
}
