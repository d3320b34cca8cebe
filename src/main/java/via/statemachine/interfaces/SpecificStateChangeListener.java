/*
 * Listener that names its observed state classes and takes one change callback tagged by kind,
 * plus an optional in-place payload callback that does nothing by default.
 */
package via.statemachine.interfaces;

import java.util.List;

import via.statemachine.State;

/**
 * Told only of the states it observes: when one is entered, left, or rebuilt of the same class
 * with a new payload.
 */
public interface SpecificStateChangeListener<S extends State<?>> {

    enum StateChangeType { STATE_ENTERED, STATE_EXITED, PAYLOAD_CHANGED }

    List<Class<? extends S>> getObservedStates();

    void onStateChanged(State<?> newState, State<?> previousState, StateChangeType stateChangeType);

    /** The observed state was kept, its payload perhaps changed in place. */
    default void onPayloadUpdatedInPlace(State<?> state) {
    }
}
