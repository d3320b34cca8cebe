package via.rider.managers;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.entity.rider.PlusOneType;

/**
 * Keeps, in memory, the passenger and item types the rider last confirmed on the plus-one screen,
 * so that the idle flow can read the passenger and item counts back. The lists are copied when cached.
 */
public class ConcessionPlusOneResponseManager {

    @Nullable
    private List<PlusOneType> cachedPassengers;
    @Nullable
    private List<PlusOneType> cachedItems;

    /** Caches copies of both lists; a null passenger list clears the cache (items included). */
    public synchronized void cachePlusOneTypes(@Nullable List<PlusOneType> plusOneTypePassengers,
                                               @Nullable List<PlusOneType> plusOneTypeItems) {
        if (plusOneTypePassengers == null) {
            cachedPassengers = null;
            cachedItems = null;
        } else {
            cachedPassengers = copy(plusOneTypePassengers);
            cachedItems = copy(plusOneTypeItems);
        }
    }

    /** Sum of the current counts of the cached passenger types; 0 when nothing is cached. */
    public synchronized int countCachedPassengers() {
        return count(cachedPassengers);
    }

    /** Sum of the current counts of the cached item types; 0 when nothing is cached. */
    public synchronized int countCachedItems() {
        return count(cachedItems);
    }

    /** The cached passenger types followed by the item types, as sent with a proposal request; null when nothing is cached. */
    @Nullable
    public synchronized List<PlusOneType> getCurrentResponse() {
        if (cachedPassengers == null) {
            return null;
        }
        List<PlusOneType> all = new ArrayList<>(cachedPassengers);
        if (cachedItems != null) {
            all.addAll(cachedItems);
        }
        return all;
    }

    /** The same list, as the preschedule request names it. */
    @Nullable
    public List<PlusOneType> getConcessionPlusOneList() {
        return getCurrentResponse();
    }

    /** Forgets the cached selection. */
    public synchronized void reset() {
        cachePlusOneTypes(null, null);
    }

    @Nullable
    private static List<PlusOneType> copy(@Nullable List<PlusOneType> types) {
        if (types == null || types.isEmpty()) {
            return null;
        }
        List<PlusOneType> copy = new ArrayList<>(types.size());
        for (PlusOneType type : types) {
            // PlusOneType's count is mutable, so each entry is copied, not shared.
            copy.add(type.copy(type.getId(), type.getCurrentPassengersCount(), type.getMaxPassengersCount(),
                    type.getMinPassengersCount(), type.getSubtitle(), type.getTitle(), type.getIcon(), type.isItem()));
        }
        return copy;
    }

    private static int count(@Nullable List<PlusOneType> types) {
        int total = 0;
        if (types != null) {
            for (PlusOneType type : types) {
                total += type.getCurrentPassengersCount();
            }
        }
        return total;
    }
}
