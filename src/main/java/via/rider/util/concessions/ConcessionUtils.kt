/*
 * Turns concession settings and their dynamic fields into single strings for analytics. Each list
 * becomes one comma-joined string, and a null or empty list gives "". Every toggle text comes from
 * toToggleState, which the other two toggle functions simply call, so all three always agree.
 */
package via.rider.util.concessions

import via.rider.frontend.entity.rider.concessions.ConcessionDynamicField
import via.rider.frontend.entity.rider.concessions.ConcessionSetting

/**
 * Concessions (e.g. wheelchair, senior) as the analytics logs report them: toggles as "on" or
 * "off", lists joined by commas in the settings' order.
 */
object ConcessionUtils {

    private const val SEPARATOR = ","

    /**
     * Only an explicit true gives "on"; both false and null give "off".
     */
    @JvmStatic
    fun toToggleState(enabled: Boolean?): String = if (enabled == true) "on" else "off"

    @JvmStatic
    fun getToggleState(enabled: Boolean): String = toToggleState(enabled)

    @JvmStatic
    fun toggleState(enabled: Boolean): String = toToggleState(enabled)

    /** Where the setting with this id is in the list; -1 when it isn't there. */
    @JvmStatic
    fun indexOfConcession(settings: List<ConcessionSetting>?, settingId: Int): Int =
        settings?.indexOfFirst { it.id == settingId.toString() } ?: -1

    /**
     * A null name becomes an empty entry, so positions stay aligned with
     * getConcessionToggleStates. For example, settings [A enabled, B with isEnabled null] give
     * "A,B" and "on,off".
     */
    @JvmStatic
    fun getConcessionNames(settings: List<ConcessionSetting>?): String =
        settings.orEmpty().joinToString(SEPARATOR) { it.name.orEmpty() }

    @JvmStatic
    fun getConcessionToggleStates(settings: List<ConcessionSetting>?): String =
        settings.orEmpty().joinToString(SEPARATOR) { toToggleState(it.isEnabled) }

    @JvmStatic
    fun getDynamicFieldNames(fields: List<ConcessionDynamicField>?): String =
        fields.orEmpty().joinToString(SEPARATOR) { it.serverKey }

    /**
     * A null value becomes an empty entry between commas, so a value's position still matches its
     * key in getDynamicFieldNames.
     */
    @JvmStatic
    fun getDynamicFieldValues(fields: List<ConcessionDynamicField>?): String =
        fields.orEmpty().joinToString(SEPARATOR) { it.value.orEmpty() }

    /** The names of the setting's fields. */
    @JvmStatic
    fun fieldsSummary(fields: List<ConcessionDynamicField>?): String = getDynamicFieldNames(fields)

    /** The values the rider entered in the setting's fields. */
    @JvmStatic
    fun fieldsDetails(fields: List<ConcessionDynamicField>?): String = getDynamicFieldValues(fields)
}
