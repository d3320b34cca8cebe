/*
 * A generic callback that receives a single value of type T.
 */
package via.rider.infra.interfaces;

/** A callback that takes one value. */
public interface ActionCallback<T> {

    void call(T value);
}
