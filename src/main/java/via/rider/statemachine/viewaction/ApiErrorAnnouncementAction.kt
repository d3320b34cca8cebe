package via.rider.statemachine.viewaction

import via.rider.infra.entity.announcement.Announcement

/**
 * An API error to announce to the rider, with what each announcement button does and the
 * proposal the error came with (for the billing analytics).
 */
class ApiErrorAnnouncementAction(
    val error: Throwable?,
    val buttonActions: Map<*, ViewAction>,
    val proposalId: Long?,
) {
    /** The error as [errorClass], or null when it is of another type. */
    fun <E> getErrorOfType(errorClass: Class<E>): E? =
        if (errorClass.isInstance(error)) errorClass.cast(error) else null

    /** The announcement [getter] reads from the error when it is an [errorClass], else [defaultValue]. */
    fun <E> resolveAnnouncement(
        errorClass: Class<E>,
        getter: (E) -> Announcement?,
        defaultValue: Announcement?,
    ): Announcement? = getErrorOfType(errorClass)?.let(getter) ?: defaultValue
}
