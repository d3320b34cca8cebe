package via.rider.frontend.entity.person

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/** A rider's name; the middle name is optional (callers pass null or ""). */
data class PersonName @JsonCreator constructor(
    @get:JsonProperty("first_name") @param:JsonProperty("first_name") val firstName: String?,
    @get:JsonProperty("last_name") @param:JsonProperty("last_name") val lastName: String?,
    @get:JsonProperty("middle_name") @param:JsonProperty("middle_name") val middleName: String?
) : Serializable {
    /** First, middle and last name joined by single spaces, skipping empty parts. */
    @get:JsonIgnore
    val fullName: String
        get() = listOf(firstName, middleName, lastName).filter { !it.isNullOrBlank() }.joinToString(" ") { it!!.trim() }
}
