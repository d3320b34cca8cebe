package via.rider.statemachine.states.interfaces;

/** A state where the origin or destination address is typed; its payload holds what was typed. */
public interface EditIdleAddressStateInterface {
    Object getStatePayload();
}
