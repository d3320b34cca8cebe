/*
 * Groups a line id, selected timestamp and stop sequence, each nullable.
 */
package via.rider.uimodel

data class PublicTransportLineDetailsData(
    val lineId: String?,
    val selectedTimestamp: Long?,
    val stopSequenceInLine: Int?,
)
