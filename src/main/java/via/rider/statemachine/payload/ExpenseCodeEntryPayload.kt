package via.rider.statemachine.payload

import java.io.Serializable

/** The expense code the rider entered and its title. */
data class ExpenseCodeEntryPayload(val code: String?, val title: String?) : Serializable
