/*
 * A data class holding new and original plus-one type lists for passengers and items, each
 * nullable, so equality compares all four.
 */
package via.rider.eventbus.event

import via.rider.frontend.entity.rider.PlusOneType

data class ConfirmChangePlusOneTypeEvent(
    val newPlusOneTypesPassengers: List<PlusOneType>?,
    val originalPlusOneTypesPassengers: List<PlusOneType>?,
    val newPlusOneTypesItems : List<PlusOneType>?,
    val originalPlusOneTypesItems : List<PlusOneType>?,
)
