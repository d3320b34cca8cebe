/*
 * Base class for analytics logs: each subclass supplies the name, and parameters gather in one
 * mutable map, where a key added again replaces its earlier value.
 */
package via.statemachine.analytics

/**
 * An analytics event: its name, its optional mParticle event type and its string parameters.
 */
abstract class AbstractAnalyticsLog {

    abstract val name: String

    /**
     * Values may be null, as in the first commit's Java maps.
     */
    val parameters: MutableMap<String, String?> = HashMap()

    /**
     * The mParticle event type name (e.g. "Other", "Transaction"); null sends the event untyped.
     */
    open fun getType(): String? = null

    /**
     * The value is stored as given, null included.
     */
    fun addParameter(key: String, value: String?) {
        parameters[key] = value
    }
}
