/*
 * A plain Serializable value holding the code and its last-use time, with a toString that prints
 * both.
 */
package via.rider.repository.entities

import java.io.Serializable

/** An expense code the rider entered before, with when it was last used (epoch millis). */
class ExpenseCodeEntity(
    val code: String,
    val lastUsedTs: Long,
) : Serializable {
    override fun toString(): String = "ExpenseCodeEntity(code=$code, lastUsedTs=$lastUsedTs)"
}
