/*
 * Answers whether an event may be sent by picking one consent set per event and checking it
 * against the allowed types. init clears everything, then on an IO coroutine parses the bundled
 * defaults. If overrides are enabled, it also loads the locally stored overrides file and then a
 * downloaded copy, which replaces it. Each step flips one flag in an immutable InitState.
 * publishState swaps the new state in and posts it to the listener on the main thread only when it
 * changed. verify reads the current maps at call time, so its result depends on how far loading
 * has got.
 */
package via.sdk.consentmanager

import android.content.Context
import android.util.Log
import java.io.FileNotFoundException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import via.sdk.consentmanager.network.FileDownloader
import via.sdk.consentmanager.parse.ConsentDataParser

/**
 * Decides whether an event may be sent, from bundled default consents,
 * downloaded overrides and the allowed consent types.
 * Keeps the loading status in [state] and reports changes to the listener.
 */
class ConsentManager(context: Context) {
    /**
     * Replaced whole on every change, never mutated in place, so callers read a snapshot whose
     * flags show which loads have finished.
     */
    var state: InitState = InitState()
        private set
    private val downloader = FileDownloader(context)
    private val parser = ConsentDataParser(context)
    /**
     * Number of retries already spent on I/O failures. It lives on the instance, and resetState
     * does not clear it.
     */
    private var overridesRetryCount = 0
    private var listener: ConsentListener? = null
    /**
     * Types the app currently accepts. resetState sets it to OPERATIONAL only, replacing any set
     * given earlier through setAllowedConsentTypes.
     */
    private var allowedConsents: Set<ConsentType> = emptySet()
    /**
     * Maps an event name to its consent types, parsed from the bundled asset. It stays empty until
     * loadDefaults finishes.
     */
    private var defaultConsents: Map<String, Set<ConsentType>> = emptyMap()
    /**
     * Same shape, parsed from the local overrides file. A successful download re-parses that file
     * and replaces this map.
     */
    private var overrideConsents: Map<String, Set<ConsentType>> = emptyMap()

    /**
     * Init ConsentManager
     * isOverridesEnabled -> true -> Download Overrides
     */
    fun init(
        app: AppType,
        isOverridesEnabled: Boolean,
        project: String?,
        listener: ConsentListener?
    ) {
        val appName = app.appName
        // Runs on the caller's thread before the coroutine starts, so the state and both maps are
        // cleared at once and verify sees no data from an earlier init while loading.
        resetState()
        CoroutineScope(Dispatchers.IO).launch {
            Log.d(
                TAG,
                "ConsentManager :: init start :: $appName ${project ?: ""}"
            )
            this@ConsentManager.listener = listener
            // Defaults and overrides load in parallel, and both write to state (each read and
            // write of it under the manager's lock, so no flag is lost). Init ends only after
            // both finish.
            awaitAll(
                async { loadDefaults(appName) },
                async {
                    if (isOverridesEnabled) {
                        // Example: a null or empty project gives the app name alone, while project
                        // "eu" gives "<app>/eu". The result is used both as the local folder and
                        // in the download address.
                        val folderName = appName + if (project.isNullOrEmpty()) "" else "/$project"
                        // Loads any copy kept from an earlier run first, so overrides apply before
                        // the network answers. updateOverrides then downloads and reloads.
                        loadOverrides(folderName)
                        updateOverrides(folderName)
                    } else {
                        // Marks the overrides branch as finished without touching any files, so
                        // the state still shows this branch's outcome.
                        synchronized(this@ConsentManager) {
                            publishState(
                                state.copy(
                                    overridesDisabled = true
                                )
                            )
                        }
                    }
                }
            )
            Log.d(
                TAG,
                "ConsentManager :: init end :: $appName ${project ?: ""}"
            )
        }
    }

    /**
     * Will reset ConsentManager State
     */
    fun reset() {
        Log.d(
            TAG,
            "ConsentManager :: reset"
        )
        resetState()
    }

    fun setAllowedConsentTypes(allowedConsentTypes: Set<ConsentType>) {
        Log.d(
            TAG,
            "ConsentManager :: preferences updated with " + allowedConsentTypes.joinToString()
        )
        allowedConsents = allowedConsentTypes
    }

    /**
     * "verifyConsent"
     * if(overridesApplicable) :: overridesApplicable > eventConsentAPI > Defaults | Null
     */
    fun verify(eventName: String, eventConsents: Set<ConsentType>?): ConsentResult {
        // Each map is read once here, so this call works on one snapshot of each even if a load
        // swaps the fields meanwhile.
        val defaultValues = defaultConsents.get(key = eventName)
        val overridesValues = overrideConsents.get(key = eventName)
        //PRIORITY:: overridesValues > eventConsentsAPI > defaultConsent
        val results = if (overridesValues?.isNotEmpty() == true) {
            overridesValues
        } else if (eventConsents?.isNotEmpty() == true) {
            eventConsents
        } else {
            defaultValues
        }
        // Example: overrides {A}, event {B} and default {C} give {A}. With allowed {A} the result
        // is Success({A}), and with allowed {B} it is Failure, because lower sources are not
        // consulted once a higher one is non-empty. An empty set counts as absent and falls
        // through.
        val consentResult = when {
            // Reached only when every source is null or empty, for instance before defaults load
            // and with no event consents passed.
            results.isNullOrEmpty() -> {
                ConsentResult.Unknown
            }
            hasAllowedConsent(results) -> {
                ConsentResult.Success(results)
            }
            else -> {
                ConsentResult.Failure
            }
        }

        Log.d(
            TAG,
            "ConsentManager :: verify :: $eventName :: $consentResult :: overrides = ${
                overridesValues?.joinToString()
            }, event consent values = ${
                eventConsents?.joinToString()
            }, default = ${
                defaultValues?.joinToString()
            }"
        )
        return consentResult
    }

    /**
     * Downloads the overrides file, retrying on I/O errors while the retry count is below two.
     */
    private fun downloadOverrides(
        url: String,
        folderName: String
    ) {
        try {
            // Passes the same relative path that loadOverrides reads, so the reload below parses
            // what was just fetched.
            downloader.download(url, "$folderName/overrides.csv")
            Log.d(TAG, "ConsentManager :: overrides :: download succeed")
            loadOverrides(folderName)
            //Notify
            synchronized(this) {
                publishState(
                    state.copy(
                        onlineOverridesLoaded = true
                    )
                )
            }
        } catch (exception: FileNotFoundException) {
            // Caught before IOException, its superclass. A missing remote file is treated as
            // finished without a retry, and the local overrides stay in place.
            Log.d(TAG, "ConsentManager :: overrides :: download failed :: no overrides file")
            //Notify
            synchronized(this) {
                publishState(
                    state.copy(
                        onlineOverridesLoaded = true
                    )
                )
            }
        } catch (exception: IOException) {
            // The counter starts at 0, so at most two retries follow the first attempt, giving
            // three attempts in all for this instance.
            if (overridesRetryCount < 2) {
                overridesRetryCount++
                Log.d(
                    TAG,
                    "ConsentManager :: overrides :: download failed :: retry :: ${exception.message}"
                )
                // The recursive call publishes the flag itself, so the publish below then finds an
                // equal state and sends nothing new.
                downloadOverrides(url, folderName)
            } else {
                Log.d(
                    TAG,
                    "ConsentManager :: overrides :: download failed :: no more retry :: " + exception.message
                )
            }
            //Notify
            synchronized(this) {
                // Also reached once retries are spent, so onlineOverridesLoaded means the attempt
                // ended, not that it succeeded.
                publishState(
                    state.copy(
                        onlineOverridesLoaded = true
                    )
                )
            }
        }
    }

    private fun hasAllowedConsent(values: Set<ConsentType>?): Boolean {
        // True if at least one value is in the allowed set. Null input or no overlap gives false.
        return values?.any { allowedConsents.contains(it) } ?: false
    }

    private fun loadDefaults(appToLoad: String) {
        Log.d(TAG, "ConsentManager :: defaults :: load start")
        // Example: app name "shop" becomes the asset "shop.csv".
        val defaultFile = String.format(ANDROID_DEFAULTS, appToLoad)
        // Assigned before the flag is published, so a listener that sees defaultsLoaded can
        // already verify against these values.
        defaultConsents = parser.parseAsset(defaultFile)
        synchronized(this) {
            publishState(
                state.copy(
                    defaultsLoaded = true
                )
            )
        }
        Log.d(
            TAG,
            "ConsentManager :: default :: load end :: " + defaultConsents.size + " items"
        )
    }

    private fun loadOverrides(folderName: String) {
        Log.d(TAG, "ConsentManager :: overrides :: load start")
        // Assigned before offlineOverridesLoaded is published, so the flag never runs ahead of the
        // data.
        overrideConsents = parser.parseFile("$folderName/overrides.csv")
        //Notify
        synchronized(this) {
            publishState(
                state.copy(
                    offlineOverridesLoaded = true
                )
            )
        }
        Log.d(
            TAG,
            "ConsentManager :: overrides :: load end :: " + overrideConsents.size + " items"
        )
    }

    /**
     * RESET State
     */
    private fun resetState() {
        // An all-false InitState equals the default one, so nothing is posted if no load had
        // finished yet.
        publishState(
            InitState()
        )
        defaultConsents = emptyMap()
        overrideConsents = emptyMap()
        allowedConsents = operationalConsents
    }

    private fun publishState(newState: InitState) {
        // Uses data-class equality, so setting a flag that is already true yields an equal state
        // and sends no callback.
        if (state != newState) {
            state = newState
            // Posts newState rather than reading state later, so each callback carries the state
            // it announced even if another change follows.
            CoroutineScope(Dispatchers.Main).launch {
                listener?.onStateChanged(newState)
            }
        }
    }

    private fun updateOverrides(folderName: String) {
        Log.d(TAG, "ConsentManager :: overrides :: update start")
        // Fills the folder name, which may contain a slash, into the remote path template.
        val url = String.format(
            ANDROID_OVERRIDES,
            folderName
        )
        // Blocks this coroutine until the download and any retries end, so init's end log comes
        // after them.
        downloadOverrides(url, folderName)
        Log.d(TAG, "ConsentManager :: overrides :: update end")
    }

    companion object {
        private const val TAG = "ConsentManager"
        private const val ANDROID_DEFAULTS = "%s.csv"
        private const val ANDROID_OVERRIDES = "https://files.example/%s/overrides.csv"
        /**
         * Fallback allowed set that every reset restores.
         */
        private val operationalConsents = setOf(ConsentType.OPERATIONAL)
    }
}
