/*
 * Reads a PoiType from a JSON object. The object's integer field is named after the enum's simple
 * name and holds an ordinal.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException
import via.rider.frontend.entity.location.poi.PoiType

class PoiTypeDeserializer: BaseViaDeserializer<PoiType>(PoiType::class.java) {
    @Throws(IOException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): PoiType {
        val objectNode = p.codec.readTree<JsonNode>(p)
        val ordinal = readInt(objectNode, PoiType::class.java.simpleName, 0)

        // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException rather
        // than returning a type.
        return PoiType.values()[ordinal]
    }
}
