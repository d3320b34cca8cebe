/*
 * Lets an implementer store and report one Long timestamp.
 */
package via.rider.components.pubtrans.interfaces

interface Timestamped {
    fun setTimestamp(timestamp: Long)
    fun getTimestamp(): Long
}
