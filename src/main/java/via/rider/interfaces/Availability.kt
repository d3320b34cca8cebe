package via.rider.interfaces

/**
 * Represents a (non-)available state
 */
interface Availability {

    /**
     * Gives information whether this entity is available
     */
    fun isAvailable(): Boolean
}
