/*
 * Process-wide singleton holding, per analytics log class, parameters merged into every log of
 * that class; each method locks the one instance.
 */
package via.statemachine.analytics

/**
 * Parameters gathered ahead of time for an analytics log class (e.g. the timetable choice that
 * led to a state); the log adds them when it is filled, until they are cleared.
 */
class AnalyticsContext private constructor() {

    private val parametersByLog = HashMap<Class<out AbstractAnalyticsLog>, MutableMap<String, String?>>()

    @Synchronized
    fun addParametersToLog(logClass: Class<out AbstractAnalyticsLog>, parameters: Map<String, String?>) {
        // Merges into the class's map: a key given again replaces its earlier value.
        parametersByLog.getOrPut(logClass) { HashMap() }.putAll(parameters)
    }

    @Synchronized
    fun getParametersForLog(logClass: Class<out AbstractAnalyticsLog>): Map<String, String?> =
        parametersByLog[logClass]?.let { HashMap(it) } ?: emptyMap()

    @Synchronized
    fun clearAllForAnalyticsLog(logClass: Class<out AbstractAnalyticsLog>) {
        parametersByLog.remove(logClass)
    }

    companion object {
        private val instance = AnalyticsContext()

        @JvmStatic
        fun getInstance(): AnalyticsContext = instance
    }
}
