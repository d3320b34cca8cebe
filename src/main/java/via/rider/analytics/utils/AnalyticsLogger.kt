/*
 * Logs every parameter at debug level as key=value, sorted by key and joined with ", ". For
 * example, {b=2, a=1} prints "a=1, b=2".
 */
package via.rider.analytics.utils

import via.rider.infra.logging.ViaLogger

/**
 * Writes an analytics log's parameters to the app's own log (not to the analytics SDKs).
 */
object AnalyticsLogger {

    private val logger: ViaLogger = ViaLogger.getLogger(AnalyticsLogger::class.java)

    @JvmStatic
    fun logParameters(parameters: Map<String, String?>) {
        logger.debug("Analytics parameters: " + parameters.entries.sortedBy { it.key }.joinToString { "${it.key}=${it.value}" })
    }
}
