/*
 * Writes a PoiType as a one-field JSON object keyed by the simple class name, "PoiType".
 */
package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.SerializerProvider
import via.rider.frontend.entity.location.poi.PoiType

class PoiTypeSerializer : BaseViaSerializer<PoiType>(PoiType::class.java) {
    override fun serialize(value: PoiType, gen: JsonGenerator, provider: SerializerProvider) {
        gen.apply {
            writeStartObject()
            // The value is the enum ordinal, so the third constant gives {"PoiType": 2};
            // reordering or inserting constants changes what stored data decodes to.
            writeNumberField(
                PoiType::class.java.simpleName,
                value.ordinal
            )
            writeEndObject()
        }
    }
}
