/*
 * A one-method value source; the work is deferred until get() is called.
 */
package via.rider.infra.utils;

/** Gives a value on demand; used by {@link ObjectUtils} to resolve chains that may fail. */
public interface Supplier<T> {
    T get();
}
