/*
 * An event with no fields; subscribers react to its type alone.
 */
package via.rider.eventbus.event

class MarkerEvent
