/*
 * Groups the nullable details of one multi-leg proposal into a single value object.
 */
package via.rider.activities.multileg

import via.rider.frontend.entity.intermodal.InterModalData

/**
 * MultiLegView treats a null canShowRoute the same as false.
 */
data class MultiLegData(
        val proposalUUID: String?,
        val interModalData: InterModalData?,
        val proposalType: String?,
        val proposalId: Long?,
        val timerDuration: Double?,
        val timerRemainsSeconds: Long?,
        val heartbeatDelay: Int?,
        val requestId: String?,
        val source: String?,
        val canShowRoute: Boolean?
)
