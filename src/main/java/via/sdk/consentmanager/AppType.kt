/*
 * Each constant carries the name that its consent file paths are built from.
 */
package via.sdk.consentmanager

/**
 * The app whose consent files are loaded: "<appName>.csv" from the assets, "<appName>/overrides.csv" online.
 */
enum class AppType(val appName: String) {
    RIDER("rider")
}
