/*
 * An immutable pairing. The constructor stores both references as given, with no null check, and
 * the getters return them unchanged. Equality is the default identity, so two items with the same
 * parts are still different objects.
 */
package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;

/** A row of the rider's profiles list: a persona and the payment method it pays with, if any. */
public class ProfileItem implements Serializable {
    private final PersonaInfo personaInfo;
    private final PaymentMethodDetails paymentMethodDetails;

    public ProfileItem(PersonaInfo personaInfo, PaymentMethodDetails paymentMethodDetails) {
        this.personaInfo = personaInfo;
        this.paymentMethodDetails = paymentMethodDetails;
    }

    public PersonaInfo getPersonaInfo() {
        return personaInfo;
    }

    public PaymentMethodDetails getPaymentMethodDetails() {
        return paymentMethodDetails;
    }
}
