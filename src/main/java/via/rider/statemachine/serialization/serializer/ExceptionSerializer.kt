/*
 * Turns any Exception into a two-field JSON object: the runtime class name and the message.
 */
package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider

class ExceptionSerializer : BaseViaSerializer<Exception>(Exception::class.java) {
    override fun serialize(value: Exception, gen: JsonGenerator, provider: SerializerProvider) {
        gen.apply {
            writeStartObject()
            // Uses the runtime class, so a subclass is recorded under its own name and not as
            // Exception.
            writeStringField("EXCEPTION_CLASS_NAME", value.javaClass.name)
            writeStringField("EXCEPTION_MESSAGE", value.message)
            writeEndObject()
        }
    }
}
