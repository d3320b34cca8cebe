/*
 * Gives every trip state two view visibility values, as android.view.View constants, which the map
 * screen reads; subclasses override either getter to change them.
 */
package via.rider.statemachine.states;

import android.view.View;

import via.statemachine.State;

/**
 * Base of every state of the rider's trip flow. The visibilities are the defaults the map screen
 * binds for a state (its views shown, the marker's progress animation hidden); states override them.
 */
public abstract class BaseRiderTripState<P> extends State<P> {

    /** The progress animation on the map marker, shown while the state loads. */
    public int getMapMarkerProgressAnimationVisibility() {
        return View.GONE;
    }

    /** The state's own views. */
    public int getVisibility() {
        return View.VISIBLE;
    }
}
