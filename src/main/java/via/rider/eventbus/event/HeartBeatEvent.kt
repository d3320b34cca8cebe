/*
 * An event class whose constructor takes a sendHeartBeat flag.
 */
package via.rider.eventbus.event

class HeartBeatEvent(sendHeartBeat: Boolean)
