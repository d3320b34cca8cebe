/*
 * Unchecked exception for a refused state payload.
 */
package via.statemachine.exceptions;

/** A state was built with a payload that it doesn't accept. */
public class IllegalStatePayloadException extends RuntimeException {

    public IllegalStatePayloadException(Class<?> stateClass, Object payload, String message) {
        // Starts with the class's simple name, e.g. "MyState: bad (payload: P)".
        super(stateClass.getSimpleName() + ": " + message + " (payload: " + payload + ")");
    }
}
