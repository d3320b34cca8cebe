/*
 * Serves as the type of ProposalContainer, which is IMMEDIATE when the key is absent.
 */
package via.rider.frontend.entity.ride

/** How a proposal is offered: ready to book now, or still waiting for the server's answer. */
enum class ProposalType {
    IMMEDIATE, PENDING
}
