/*
 * Offers two ways to publish, sticky and plain; getStickyEvent reads back the last sticky event of
 * a type, or null when there is none.
 */
package via.rider.eventbus

/**
 * The app-wide event bus.
 */
interface EventBusProvider {

    /**
     * Delivers the event to current subscribers and keeps it as the last sticky event of its type.
     */
    fun post(event: Any)

    /**
     * Delivers data to current subscribers only.
     */
    fun postData(data: Any)

    fun register(subscriber: Any)

    fun unregister(subscriber: Any)

    fun <T> getStickyEvent(eventType: Class<T>): T?
}
