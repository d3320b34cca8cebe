/*
 * Keeps the picked container in a package-private field that ProposalStatePayload, in the same
 * package, writes through its setter and copy constructor; the getter returns it as stored.
 */
package via.rider.statemachine.payload;

import via.rider.frontend.entity.ride.ProposalContainer;

/**
 * The proposal the rider picked, null before a pick. Declared in Java as the proposal payload's callers read it:
 * some check it for null, others use it where a pick was made.
 */
public abstract class ProposalSelectionHolder extends CorePayloadHolder {
    ProposalContainer selectedContainer;

    protected ProposalSelectionHolder(CorePayload corePayload) {
        super(corePayload);
    }

    public ProposalContainer getSelectedProposalContainer() {
        return selectedContainer;
    }
}
