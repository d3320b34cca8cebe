/*
 * Holds one pair of state class and event class. EventHandler.verifyRequiredState matches the
 * event class exactly and the state with isInstance, and pairs that share an event class count as
 * alternatives.
 */
package via.statemachine;

/** An event type that a handler accepts only while the machine is in (a subclass of) the state type. */
public final class StateEventPair {

    private final Class<? extends State> stateType;
    private final Class<? extends Event> eventType;

    public StateEventPair(Class<? extends State> stateType, Class<? extends Event> eventType) {
        this.stateType = stateType;
        this.eventType = eventType;
    }

    public Class<? extends State> getStateType() {
        return stateType;
    }

    public Class<? extends Event> getEventType() {
        return eventType;
    }
}
