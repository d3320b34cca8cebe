package via.rider.frontend.entity.rider.concessions

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * Whether the account screen shows a "special settings" row that opens the concessions screen,
 * the row's title, and the titles of that screen.
 */
data class GetAccountConcessionsSettings @JsonCreator constructor(
    @get:JsonProperty("should_show") @param:JsonProperty("should_show") val isShouldShow: Boolean,
    @get:JsonProperty("menu_title") @param:JsonProperty("menu_title") val menuTitle: String?,
    @JvmField @field:JsonProperty("concession_activity_titles") @param:JsonProperty("concession_activity_titles")
    val concessionActivityTitles: ConcessionActivityTitles?
) : Serializable {

    /** Titles of the concessions screen. */
    data class ConcessionActivityTitles @JsonCreator constructor(
        @JvmField @field:JsonProperty("page_title") @param:JsonProperty("page_title") val pageTitle: String?
    ) : Serializable
}
