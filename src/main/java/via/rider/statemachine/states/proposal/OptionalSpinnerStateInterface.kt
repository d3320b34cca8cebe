/*
 * Each proposal loading state computes this flag from its payload's loader mode.
 */
package via.rider.statemachine.states.proposal

/** A loading state that shows the proposal spinner only in spinner mode. */
interface OptionalSpinnerStateInterface {
    val isSpinnerMode: Boolean
}
