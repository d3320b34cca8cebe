/*
 * Maps the provider calls onto a greenrobot EventBus, which is the default bus unless another is
 * passed in. post keeps its event sticky, while postData does not.
 */
package via.rider.eventbus

import org.greenrobot.eventbus.EventBus

/**
 * EventBusProvider on greenrobot's default EventBus.
 */
class EventBusImpl(private val bus: EventBus = EventBus.getDefault()) : EventBusProvider {

    override fun post(event: Any) = bus.postSticky(event)

    override fun postData(data: Any) = bus.post(data)

    /**
     * Registering twice is ignored, where greenrobot would throw.
     */
    override fun register(subscriber: Any) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber)
        }
    }

    override fun unregister(subscriber: Any) = bus.unregister(subscriber)

    /**
     * Finds only events sent through post, because postData does not keep events.
     */
    override fun <T> getStickyEvent(eventType: Class<T>): T? = bus.getStickyEvent(eventType)
}
