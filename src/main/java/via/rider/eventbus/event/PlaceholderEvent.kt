/*
 * An empty event type that carries no data, so only its class matters.
 */
package via.rider.eventbus.event

class PlaceholderEvent
