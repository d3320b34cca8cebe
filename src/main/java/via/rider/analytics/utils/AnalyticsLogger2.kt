/*
 * Logs each parameter at debug level as key=value, joined with ", ". Unlike AnalyticsLogger it
 * does not sort, so the output follows the map's own iteration order. A null value prints as null.
 */
package via.rider.analytics.utils

import via.rider.infra.logging.ViaLogger

/**
 * Writes a set of analytics parameters built outside a log (e.g. a proposal's) to the app's own
 * log, in the order they were put.
 */
object AnalyticsLogger2 {

    private val logger: ViaLogger = ViaLogger.getLogger(AnalyticsLogger2::class.java)

    @JvmStatic
    fun log(parameters: Map<String, String?>) {
        logger.debug("Analytics parameters: " + parameters.entries.joinToString { "${it.key}=${it.value}" })
    }
}
