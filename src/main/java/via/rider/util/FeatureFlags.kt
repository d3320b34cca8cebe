/*
 * A single feature switch whose getter always returns the constant false.
 */
package via.rider.util

object FeatureFlags {
    private const val ENABLED = false

    @JvmStatic
    val isEnabled: Boolean
        get() = ENABLED
}
