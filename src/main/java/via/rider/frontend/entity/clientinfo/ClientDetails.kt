/*
 * Jackson writes the wrapper through the @JsonValue getter and reads it by passing the whole JSON
 * value to the one-argument delegating creator.
 */
package via.rider.frontend.entity.clientinfo

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonValue
import java.io.Serializable

/**
 * The client details as the older request bodies (request.body.BaseRequest) take them: a wrapper
 * that is written and read exactly as the [ClientInfo] it holds.
 */
class ClientDetails @JsonCreator(mode = JsonCreator.Mode.DELEGATING) constructor(
    @get:JsonValue val clientInfo: ClientInfo
) : Serializable {
    companion object {
        /**
         * Null in gives null out, so an absent ClientInfo can be passed straight through.
         */
        @JvmStatic
        fun of(clientInfo: ClientInfo?): ClientDetails? = clientInfo?.let { ClientDetails(it) }
    }
}
