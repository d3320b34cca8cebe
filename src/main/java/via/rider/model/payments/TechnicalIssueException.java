/*
 * It has a fixed message and no cause, so the failure behind it is not passed on; callers tell it
 * apart by its type.
 */
package via.rider.model.payments;

/**
 * A payment could not go ahead for a technical reason on the device (a payment client that could
 * not be set up), not because the payment was refused.
 */
public class TechnicalIssueException extends Exception {

    public TechnicalIssueException() {
        super("Technical issue with the payment client");
    }
}
