/*
 * An event with no fields or behavior; subscribers tell it apart by type only.
 */
package via.rider.eventbus.event

class SimpleEvent
