/*
 * Static helpers that treat a NullPointerException inside a getter chain as a missing value, plus
 * null-aware equality and type checks.
 */
package via.statemachine.utils;

import java.util.Optional;

/** Null-safe look-ups: a chain of getters that hits a null gives null (or the fallback). */
public final class ObjectUtils {

    /** A getter chain; a NullPointerException inside it means "no value". */
    public interface Resolver<T> {
        T resolve();
    }

    private ObjectUtils() {
    }

    public static <T> T resolveOrNull(Resolver<T> resolver) {
        // Only NullPointerException is caught, even one raised inside the chain for another
        // reason; other exceptions propagate.
        try {
            return resolver.resolve();
        } catch (NullPointerException e) {
            return null;
        }
    }

    public static <T> T resolveOrElse(Resolver<T> resolver, T fallback) {
        T value = resolveOrNull(resolver);
        // A null fallback makes this behave as resolveOrNull.
        return value != null ? value : fallback;
    }

    public static <T> Optional<T> resolve(Resolver<T> resolver) {
        return Optional.ofNullable(resolveOrNull(resolver));
    }

    public static boolean safeEquals(Object one, Object other) {
        return one == null ? other == null : one.equals(other);
    }

    public static boolean isInstanceOfAny(Object object, Class<?>... types) {
        for (Class<?> type : types) {
            // isInstance accepts subclasses and is false for null; no types yields false.
            if (type.isInstance(object)) return true;
        }
        return false;
    }

    public static boolean isExactInstanceOfAny(Object object, Class<?>... types) {
        if (object == null) return false;
        for (Class<?> type : types) {
            // Exact class only: a subclass instance doesn't match its parent type.
            if (type == object.getClass()) return true;
        }
        return false;
    }
}
