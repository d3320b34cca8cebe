package via.rider.frontend.entity.rider

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A selection of extra passengers: the passenger types and the item types (luggage, strollers...) with their counts. */
class PlusOneResponse @JsonCreator constructor(
    @JsonProperty("plus_one_type_passengers") @get:JsonProperty("plus_one_type_passengers")
    val plusOneTypesPassengers: List<PlusOneType>?,
    @JsonProperty("plus_one_type_items") @get:JsonProperty("plus_one_type_items")
    val plusOneTypesItems: List<PlusOneType>?
) : Serializable {
    constructor() : this(null, null)

    /** The passenger types followed by the item types. */
    @get:JsonIgnore
    val allPlusOneTypes: List<PlusOneType>
        get() = plusOneTypesPassengers.orEmpty() + plusOneTypesItems.orEmpty()
}
