/*
 * An immutable holder that decides presence once, in the factory methods; every reader then tests
 * the same field against null. All empty holders are the one shared EMPTY object, so the empty
 * case allocates nothing.
 */
package via.rider.infra.utils;

import androidx.annotation.Nullable;

import java.util.NoSuchElementException;
import java.util.Objects;

/** A value that may be absent. */
public final class Optional<T> {

    /**
     * One instance serves every T; it stores no value, so the unchecked cast in empty() never
     * hands back a value of the wrong type.
     */
    private static final Optional<?> EMPTY = new Optional<>(null);

    @Nullable
    private final T value;

    private Optional(@Nullable T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Optional<T> empty() {
        return (Optional<T>) EMPTY;
    }

    public static <T> Optional<T> of(T value) {
        // Fails at once on null with a NullPointerException, where ofNullable returns empty
        // instead.
        return new Optional<>(Objects.requireNonNull(value));
    }

    public static <T> Optional<T> ofNullable(@Nullable T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Optional && Objects.equals(value, ((Optional<?>) o).value));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value != null ? "Optional[" + value + "]" : "Optional.empty";
    }
}
