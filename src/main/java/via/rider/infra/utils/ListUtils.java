/*
 * Answers emptiness, size, equality and overlap questions for collections that may be null. Null
 * is treated like an empty collection everywhere except in safeEquals.
 */
package via.rider.infra.utils;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** Null-safe list helpers. */
public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static int safeSize(@Nullable Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /** Equal elements in the same order; null equals only null. */
    public static boolean safeEquals(@Nullable List<?> first, @Nullable List<?> second) {
        // Lists are compared element by element in order, so [a, b] and [b, a] differ.
        return Objects.equals(first, second);
    }

    /** True when {@code list} holds none of {@code candidates} (also when either is null or empty). */
    public static boolean listDoesNotContainAny(@Nullable Collection<?> list, @Nullable Collection<?> candidates) {
        if (isEmpty(list) || isEmpty(candidates)) {
            return true;
        }
        for (Object candidate : candidates) {
            // Uses the list's contains, which relies on equals, so the cost is up to the list's
            // size times the number of candidates. Example: list [a, b] with candidates [c, b]
            // returns false when it reaches b.
            if (list.contains(candidate)) {
                return false;
            }
        }
        return true;
    }
}
