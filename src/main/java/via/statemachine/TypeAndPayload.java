/*
 * Keeps one payload field, writable within the package and read through getPayload.
 */
package via.statemachine;

/** A typed value with a payload: the common base of {@link State}, saved and restored by key. */
public abstract class TypeAndPayload {

    Object payload;

    public Object getPayload() {
        return payload;
    }
}
