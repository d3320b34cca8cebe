/*
 * Main and secondary headers for an intermodal trip's legs, each optional and mapped by Jackson
 * from the "main" and "secondary" keys. It is Serializable because InterModalData holds it.
 */
package via.rider.frontend.entity.intermodal

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import via.rider.frontend.entity.directions.MultiLegHeader

data class InterModalLegHeaders @JsonCreator constructor(
    @param:JsonProperty("main")
    val main: MultiLegHeader?,
    @param:JsonProperty("secondary")
    val secondary: MultiLegHeader?
) : Serializable
