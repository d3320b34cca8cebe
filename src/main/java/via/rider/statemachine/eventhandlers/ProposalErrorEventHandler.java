/*
 * Declares the typed callbacks for the preschedule flow's failures. They cover the error events of
 * the timeslot methods, timeslots, validation, payment nonce, accept and plus-one-type requests,
 * plus a city error and the OK clicks that dismiss three of the error dialogs. The interface
 * extends IEventHandler, so an implementation is also an event handler. State parameters and
 * results are raw State, so nothing here checks which payload a state carries.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.statemachine.events.GetCityErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsMethodsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.PrescheduleTimeslotsResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.AcceptPrescheduleProposalResponseErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleProposalErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickAcceptPrescheduleValidateErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.ClickPrescheduleTimelotsErrorOkEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PlusOneTypesErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PreschedulePaymentNonceErrorEvent;
import via.rider.statemachine.events.proposal.preschedule.error.PrescheduleValidateErrorEvent;
import via.statemachine.State;
import via.statemachine.interfaces.IEventHandler;

/** Handler contract for the errors of the preschedule flow: each method maps the current state and event to the next state. */
public interface ProposalErrorEventHandler extends IEventHandler {

    /**
     * The final modifiers on interface parameters do not bind implementations; only the parameter
     * types and their order must match.
     */
    State onGetCityError(final State state, final GetCityErrorEvent event);

    State onAcceptPrescheduleProposalResponseError(final State state, final AcceptPrescheduleProposalResponseErrorEvent event);

    /**
     * The OK clicks come in three kinds: one here for the timeslots error, and one each for the
     * accept error and the validate error below.
     */
    State onClickPrescheduleTimelotsErrorOk(final State state, final ClickPrescheduleTimelotsErrorOkEvent event);

    State onPlusOneTypesError(final State state, final PlusOneTypesErrorEvent event);

    State onPrescheduleValidateError(final State state, final PrescheduleValidateErrorEvent event);

    State onClickAcceptPrescheduleProposalErrorOk(final State state, final ClickAcceptPrescheduleProposalErrorOkEvent event);

    /**
     * The two timeslot failures are kept apart: this one is for the methods request, while a
     * timeslots answer's error goes to onPrescheduleTimeslotsResponseError.
     */
    State onPrescheduleTimeslotsMethodsResponseError(final State state, final PrescheduleTimeslotsMethodsResponseErrorEvent event);

    State onClickAcceptPrescheduleValidateErrorOk(final State state, final ClickAcceptPrescheduleValidateErrorOkEvent event);

    State onPrescheduleTimeslotsResponseError(final State state, final PrescheduleTimeslotsResponseErrorEvent event);

    State onPreschedulePaymentNonceError(final State state, final PreschedulePaymentNonceErrorEvent event);
}
