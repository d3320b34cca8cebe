/*
 * Jackson calls deserialize with the parser positioned on the type's value, hands that value's
 * text to forValue, and returns the result as it is.
 */
package via.rider.frontend.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import via.rider.frontend.entity.payment.PaymentMethodType;

/** Reads a payment method type from its value or constant name, as {@link PaymentMethodType#forValue} matches them. */
public class PaymentMethodTypeDeserializer extends JsonDeserializer<PaymentMethodType> {

    @Override
    public PaymentMethodType deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        // getValueAsString gives a number's text too, but null for an object or an array.
        return PaymentMethodType.forValue(parser.getValueAsString());
    }
}
