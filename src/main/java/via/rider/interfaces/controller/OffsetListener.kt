/*
 * Receives a pair of horizontal and vertical float offsets.
 */
package via.rider.interfaces.controller

interface OffsetListener {
    fun setOffset(offsetX: Float, offsetY: Float)

}
