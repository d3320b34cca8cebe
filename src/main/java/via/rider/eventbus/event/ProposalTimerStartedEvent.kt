/*
 * Carries one flag from the poster to its subscribers: whether the timer's progress is shown.
 */
package via.rider.eventbus.event

/**
 * Posted when a proposal's timer starts; tells whether its progress is shown.
 */
class ProposalTimerStartedEvent(private val showProgress: Boolean) {
    fun shouldShowProgress(): Boolean = showProgress
}
