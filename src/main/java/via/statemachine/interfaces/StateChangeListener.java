/*
 * One callback per state change, given new and previous state.
 */
package via.statemachine.interfaces;

import via.statemachine.State;

/** Told of every move of the machine to a new state. */
public interface StateChangeListener {

    void onStateChanged(State newState, State previousState);
}
