/*
 * Unchecked exception for an event a state refuses.
 */
package via.statemachine.exceptions;

import via.statemachine.Event;
import via.statemachine.State;

/** An event arrived in a state that doesn't take it; the machine then stays in that state. */
public class IllegalEventInStateException extends RuntimeException {

    public IllegalEventInStateException(State<?> state, Event<?> event, String message) {
        // E.g. text "not allowed" gives "not allowed (state: S, event: E)", with each object's
        // toString.
        super(message + " (state: " + state + ", event: " + event + ")");
    }
}
