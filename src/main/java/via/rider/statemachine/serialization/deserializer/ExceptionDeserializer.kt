/*
 * Rebuilds an Exception from a JSON object that holds its class name and message. It loads the
 * class by name and calls one of its public constructors through reflection. Every failure
 * surfaces as an IOException, from an unknown class to a constructor that rejects the arguments.
 */
package via.rider.statemachine.serialization.deserializer

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import java.io.IOException

class ExceptionDeserializer: BaseViaDeserializer<Exception>(Exception::class.java) {
    @Throws(IOException::class, JsonProcessingException::class)
    override fun deserialize(p: JsonParser, ctxt: DeserializationContext): Exception {
        val objectNode = p.codec.readTree<JsonNode>(p)
        val exceptionClassName = readString(objectNode, "EXCEPTION_CLASS_NAME", Exception::class.java.name)
        val exceptionMessage = readString(objectNode, "EXCEPTION_MESSAGE", null)

        try {
            val exceptionClass = Class.forName(exceptionClassName)
            // Prefers a one-argument String constructor, then any one-argument one, otherwise takes the first one declared.
            val constructor = (exceptionClass.constructors.firstOrNull { it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java }
                ?: exceptionClass.constructors.firstOrNull { it.parameterTypes.size == 1 }
                ?: exceptionClass.constructors.first())!!
            // For example, a three-parameter constructor receives the message followed by two
            // empty strings.
            val paramsCount = constructor.parameterTypes.size
            // the message goes first, every further parameter gets an empty string
            val listOfParams = (listOf(exceptionMessage) + (1 until paramsCount).map { "" }).toTypedArray()

            return constructor.newInstance(*listOfParams) as Exception
        } catch (e: Exception) {
            // Keeps the caught message and cause; when the constructor itself throws, its
            // exception arrives as the cause of the InvocationTargetException.
            throw IOException(e.message, e.cause)
        }
    }
}
