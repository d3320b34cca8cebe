/*
 * Bundles an API error with the callbacks for the announcement's positive and negative buttons and
 * for a default button.
 */
package via.rider.statemachine.viewaction

import via.rider.analytics.enums.AccessFromScreenEnum
import via.statemachine.utils.ActionCallback

class ApiErrorViewAction(
    val apiError: Exception,
    onAnnouncementPositiveBtnEvent: ActionCallback<Any>,
    onAnnouncementNegativeBtnEvent: ActionCallback<Any>,
    onDefaultBtnEvent: ActionCallback<Any>,
    accessFromScreen: AccessFromScreenEnum
) {
    /**
     * The same callback instances that were passed in, exposed under button-oriented names.
     */
    val positiveButtonCallback: ActionCallback<Any> = onAnnouncementPositiveBtnEvent
    val negativeButtonCallback: ActionCallback<Any> = onAnnouncementNegativeBtnEvent
    val defaultButtonCallback: ActionCallback<Any> = onDefaultBtnEvent
}
