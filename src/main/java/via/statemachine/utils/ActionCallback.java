/*
 * Single-method interface, so a lambda can serve as a one-value callback.
 */
package via.statemachine.utils;

/** A callback that takes one value. */
public interface ActionCallback<T> {

    void call(T value);
}
