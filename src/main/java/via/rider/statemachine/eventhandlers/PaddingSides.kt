/*
 * Ordinals run from 0 to 3 in the order left, top, right, bottom.
 */
package via.rider.statemachine.eventhandlers

/** The sides of the map's padding that a zoom click sends with its event, in pixels. */
enum class PaddingSides {
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
