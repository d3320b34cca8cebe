/*
 * An event type with no constructor parameters and no stored state.
 */
package via.rider.eventbus.event

import via.rider.activities.multileg.MultiLegData

class MultiLegEvent {
    @Suppress("unused")
    val multiLegItem: MultiLegData
        get() = throw NullPointerException()
}
