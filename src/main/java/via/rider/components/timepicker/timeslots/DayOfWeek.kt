/*
 * A Jackson-serializable day model using ISO numbering from 1 for Monday to 7 for Sunday, the same
 * numbering that Joda-Time's withDayOfWeek expects. It carries mutable selected, start-day and
 * operating flags. DayType and getDayName map the same indices to enum constants and English
 * names.
 */
package via.rider.components.timepicker.timeslots

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

data class DayOfWeek(@JsonProperty("index") val index: Int?,
                     @JsonProperty("letter") val letter: String?,
                     @JsonProperty("name") val name: String?,
                     @JsonProperty("isSelected") var selected: Boolean? = false,
                     @JsonProperty("isStartDay") var startDay: Boolean? = false,
                     @JsonProperty("isOperating") var operating: Boolean? = true) {

    /**
     * Formats the full weekday name in the default locale by moving today's date to this index
     * within the current week. It is null when index is null, and an index outside 1..7 makes
     * withDayOfWeek throw.
     */
    val displayName: String?
        get() {
            return index?.let {
                DateTimeFormat
                        .forPattern("EEEE")
                        .print(LocalDate.now().withDayOfWeek(it).toDate().time)
            }
        }

    override fun toString(): String {
        return "DayOfWeek(index=$index, letter='$letter', name='$name', selected=$selected, isStartDay=$startDay, isOperating=$operating)"
    }

    companion object {

        private val dayNames = mapOf(
                1 to "Monday",
                2 to "Tuesday",
                3 to "Wednesday",
                4 to "Thursday",
                5 to "Friday",
                6 to "Saturday",
                7 to "Sunday"
        )

        /**
         * Returns null for any value outside 1..7.
         */
        fun getDayName(day: Int): String? {
            return dayNames[day]
        }
    }

    /**
     * The constants are declared starting with Sunday, but index follows ISO numbering, so ordinal
     * and index differ: Sunday has ordinal 0 and index 7.
     */
    enum class DayType(val index: Int) : Serializable {
        Sunday(7),
        Monday(1),
        Tuesday(2),
        Wednesday(3),
        Thursday(4),
        Friday(5),
        Saturday(6)
    }
}
