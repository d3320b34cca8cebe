/*
 * Carries the before and after lists of a passenger or item change. Because it is a data class,
 * equality, hashing and copy use only the four lists. The counts are not stored: each read
 * computes them again through PlusOneTypesManager.countPassengers. They therefore always match the
 * current lists and take no part in equality.
 */
package via.rider.eventbus.event

import via.rider.frontend.entity.rider.PlusOneType
import via.rider.managers.PlusOneTypesManager

/**
 * The rider confirmed a change of passengers or items: the original (cached) lists beside the new
 * ones, with the passenger and item counts they add up to. Any list may be null.
 */
data class PlusOneChangedEvent(
    val originalPlusOneTypesPassengers: List<PlusOneType>?,
    val newPlusOneTypesPassengers: List<PlusOneType>?,
    val originalPlusOneTypesItems: List<PlusOneType>?,
    val newPlusOneTypesItems: List<PlusOneType>?,
) {
    val originalPassengersCount: Int
        get() = PlusOneTypesManager.countPassengers(originalPlusOneTypesPassengers)

    val newPassengersCount: Int
        get() = PlusOneTypesManager.countPassengers(newPlusOneTypesPassengers)

    val originalItemsCount: Int
        get() = PlusOneTypesManager.countPassengers(originalPlusOneTypesItems)

    val newItemsCount: Int
        get() = PlusOneTypesManager.countPassengers(newPlusOneTypesItems)
}
