/*
 * Holds no state of its own: every method delegates to the shared PlusOneTypesManager instance, so
 * any number of these objects read and write the same cache. Writes go through cachePlusOneTypes,
 * and reads go through the two counts and getCurrentResponse. reset clears the cache by caching
 * nulls.
 */
package via.rider.managers;

import androidx.annotation.Nullable;

import java.util.List;

import via.rider.frontend.entity.rider.PlusOneResponse;
import via.rider.frontend.entity.rider.PlusOneType;

/**
 * The passenger and item types the rider last confirmed on the plus-one screen, as the idle flow and the proposal
 * requests read them back. They are kept in {@link PlusOneTypesManager}'s cache, the one the plus-one screen reopens
 * with, so the picker and the counter read the same choice.
 */
public class ConcessionPlusOneResponseManager {

    /** Caches copies of both lists; a null passenger list clears the cache (items included). */
    public void cachePlusOneTypes(@Nullable List<PlusOneType> plusOneTypePassengers,
                                  @Nullable List<PlusOneType> plusOneTypeItems) {
        PlusOneTypesManager.getInstance().cachePlusOneTypes(plusOneTypePassengers, plusOneTypeItems);
    }

    /** Sum of the current counts of the cached passenger types; 0 when nothing is cached. */
    public int countCachedPassengers() {
        return PlusOneTypesManager.getInstance().countCachedPassengers();
    }

    /** Sum of the current counts of the cached item types; 0 when nothing is cached. */
    public int countCachedItems() {
        return PlusOneTypesManager.getInstance().countCachedItems();
    }

    /** The cached passenger types followed by the item types, as sent with a proposal request; null when nothing is cached. */
    @Nullable
    public List<PlusOneType> getCurrentResponse() {
        // The cache is read once into a local, so the null check and the flattening work on the
        // same object.
        PlusOneResponse cached = PlusOneTypesManager.getInstance().getCachedPlusOneTypes();
        return cached == null ? null : cached.getAllPlusOneTypes();
    }

    /** The same list, as the preschedule request names it. */
    @Nullable
    public List<PlusOneType> getConcessionPlusOneList() {
        // Delegates, so both names always return the same list for the same cache state.
        return getCurrentResponse();
    }

    /** Forgets the cached selection. */
    public void reset() {
        cachePlusOneTypes(null, null);
    }
}
