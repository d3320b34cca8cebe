/*
 * Evaluates getter chains through a supplier and turns a runtime failure, such as a null link,
 * into null, a default or an Optional. Also offers class-membership and equality checks that
 * accept null.
 */
package via.rider.infra.utils;

import androidx.annotation.Nullable;

import java.util.Objects;

/** Null-safe helpers: resolving a chain of getters where any link may be null or fail. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** The supplier's value, or null when it is null or the supplier throws. */
    @Nullable
    public static <T> T resolveOrNull(Supplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The supplier's value, or {@code defaultValue} when it is null or the supplier throws. */
    public static <T> T resolveOrElse(Supplier<T> supplier, T defaultValue) {
        T value = resolveOrNull(supplier);
        // A null value and a thrown failure look the same here: both give defaultValue.
        return value != null ? value : defaultValue;
    }

    public static <T> Optional<T> resolve(Supplier<T> supplier) {
        return Optional.ofNullable(resolveOrNull(supplier));
    }

    /** Whether {@code object} is an instance of one of the classes or of a subclass. */
    public static boolean isInstanceOfAny(@Nullable Object object, Class<?>... classes) {
        if (object == null) {
            return false;
        }
        for (Class<?> clazz : classes) {
            // isInstance counts subclasses, and a call with no classes gives false.
            if (clazz.isInstance(object)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the class of {@code object} is exactly one of the classes (subclasses don't count). */
    public static boolean isExactInstanceOfAny(@Nullable Object object, Class<?>... classes) {
        if (object == null) {
            return false;
        }
        for (Class<?> clazz : classes) {
            // Compares runtime classes exactly, so an instance of a subclass of a listed class
            // gives false.
            if (object.getClass() == clazz) {
                return true;
            }
        }
        return false;
    }

    public static boolean safeEquals(@Nullable Object first, @Nullable Object second) {
        return Objects.equals(first, second);
    }
}
