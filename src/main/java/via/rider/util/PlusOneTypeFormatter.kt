/*
 * Both formats share one filter, so types with a zero count never show. The readable form falls
 * back to the id when a type has no title.
 */
package via.rider.util

import via.rider.frontend.entity.rider.PlusOneType

/**
 * Chosen extra passengers or items as text for analytics: only the types with a count above 0.
 */
object PlusOneTypeFormatter {

    /** E.g. "Child x2, Stroller x1"; empty when nothing is chosen. */
    @JvmStatic
    fun format(types: List<PlusOneType>?): String =
        chosen(types).joinToString(", ") { "${it.title ?: it.id} x${it.currentPassengersCount}" }

    /** E.g. "3:2;7:1" (type id and count), the form the mParticle events take. */
    @JvmStatic
    fun formatPlusOneTypeForMparticle(types: List<PlusOneType>?): String =
        chosen(types).joinToString(";") { "${it.id}:${it.currentPassengersCount}" }

    /**
     * A null list is treated as empty, giving an empty string.
     */
    private fun chosen(types: List<PlusOneType>?): List<PlusOneType> =
        types.orEmpty().filter { it.currentPassengersCount > 0 }
}
