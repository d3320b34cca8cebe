package via.rider.statemachine.serialization.serializer

import com.fasterxml.jackson.databind.ser.std.StdSerializer

/**
 * Base of the state machine's serializers, bound to the class they write.
 */
abstract class BaseViaSerializer<T>(t: Class<T>) : StdSerializer<T>(t)
