/*
 * Two values in the companion, a kiosk switch and a border width, are set only by initialize;
 * every flag object and method derives its answer from them at call time. Until initialize finds a
 * context, kioskMode is false, so all flags give their non-kiosk answers. The nested objects group
 * the answers by feature, and the companion's JvmField references let Java reach each group as a
 * static field.
 */
package via.rider.managers

import androidx.annotation.DrawableRes
import maacom.saptco.R
import via.rider.infra.ViaInfra
import via.rider.repository.RiderConfigurationRepository

/**
 * Whether the app runs as a kiosk (on a shared, public device) and what that turns on or off:
 * the SDK rollouts that follow a rider (AppsFlyer, Leanplum, Forter), billing, the sign-up email
 * fields, the map's zoom and borders. The kiosk setting is the resource `kiosk_mode_enabled`,
 * read by [initialize] once the app's context is known; until then the app is no kiosk.
 */
class KioskModeManager private constructor() {

    /**
     * Instance methods read the same companion state as the static ones, so every instance answers
     * alike.
     */
    fun isEnabled(): Boolean = kioskMode

    fun isKioskModeActive(): Boolean = kioskMode

    /** The map may not zoom in further than this (kiosk maps stay at street level). */
    fun getMaxZoom(): Float = if (kioskMode) KIOSK_MAX_ZOOM else MAX_ZOOM

    /** Stroke width, in pixels, of the service-area and out-of-zone borders. */
    fun getBorderWidth(): Float = borderWidth

    /** The SDKs that follow a rider run only outside kiosk mode; Lokalise runs in both. */
    object RolloutFlags {
        /**
         * isEnabled mirrors one switch; all flags here but the last flip with kioskMode, and the
         * last is always true.
         */
        @JvmStatic fun isEnabled(): Boolean = isLeanplumEnabled()
        @JvmStatic fun isLeanplumEnabled(): Boolean = !kioskMode
        @JvmStatic fun isAppsFlyerEnabled(): Boolean = !kioskMode
        @JvmStatic fun isForterEnabled(): Boolean = !kioskMode
        @JvmStatic fun isLokaliseEnabled(): Boolean = true
    }

    /** Payment methods can be managed only on the rider's own device. */
    object BillingFlags {
        @JvmStatic fun isEnabled(): Boolean = !kioskMode
    }

    /**
     * A kiosk signs riders up without email and password (an inactive account) and offers no
     * newsletter; elsewhere the newsletter box is shown unticked and means "subscribe".
     */
    object EmailFlags {
        @JvmStatic fun isInactiveAccount(): Boolean = kioskMode
        @JvmStatic fun isSubscribeEmailShown(): Boolean = !kioskMode
        /**
         * Constants, not tied to kioskMode: the box starts unticked, and no rider is subscribed by
         * default, in every mode.
         */
        @JvmStatic fun isSubscribeEmailChecked(): Boolean = false
        @JvmStatic fun isSubscribedByDefault(): Boolean = false
    }

    /** The on-screen keyboard is watched only on the rider's own device. */
    object KeyboardFlags {
        @JvmStatic fun isKeyboardMonitorEnabled(): Boolean = !kioskMode
    }

    /** The toolbar's kiosk settings entry. */
    object ConfigFlags {
        /**
         * A getter rather than a stored value, so it follows kioskMode after initialize changes
         * it.
         */
        val isEnabled: Boolean get() = kioskMode
    }

    /** The sub-service line of the toolbar above proposals. */
    object ProposalDesignFlags {
        val isEnabled: Boolean get() = !kioskMode
    }

    /** What the ride-credit screen offers. */
    object FEATURES {
        @JvmStatic fun isComingSoonEnabled(): Boolean = kioskMode
        @JvmStatic fun isViaPassEnabled(): Boolean = !kioskMode
        @JvmStatic fun isNoOptionsLayoutEnabled(): Boolean = kioskMode
        /**
         * True only outside kiosk mode and when a repository is given and its check returns true;
         * a null repository gives false.
         */
        @JvmStatic fun isReferFriendsEnabled(repository: RiderConfigurationRepository?): Boolean =
            !kioskMode && repository?.isReferFriendsEnabled() == true
    }

    object ICONS {
        @JvmStatic @DrawableRes fun getReferFriendsIcon(): Int = R.drawable.ic_refer_friends
    }

    /** The sub-service types, in the order the app lists their labels. */
    object SUB_SERVICE_TYPES {
        private val names = listOf("on_demand", "prescheduled", "public_transport")

        @JvmStatic fun getNames(): List<String> = names
    }

    companion object {
        /**
         * The caps are map zoom levels; the kiosk cap is four levels lower, 17 against 21.
         */
        private const val MAX_ZOOM = 21f
        private const val KIOSK_MAX_ZOOM = 17f
        /**
         * Applies only until initialize reads the dimension resource.
         */
        private const val DEFAULT_BORDER_WIDTH = 4f

        /**
         * Volatile, so a value set by initialize on one thread is seen by readers on other
         * threads.
         */
        @Volatile
        private var kioskMode = false

        @Volatile
        private var borderWidth = DEFAULT_BORDER_WIDTH

        @JvmField
        val INSTANCE = KioskModeManager()

        /**
         * These fields reference the Kotlin objects themselves, so Java callers can write
         * KioskModeManager.rolloutFlags.
         */
        @JvmField
        val rolloutFlags = RolloutFlags

        @JvmField
        val emailFlags = EmailFlags

        @JvmField
        val keyboardFlags = KeyboardFlags

        @JvmField
        val configFlags = ConfigFlags

        @JvmField
        val proposalDesignFlags = ProposalDesignFlags

        val instance: KioskModeManager
            get() = INSTANCE

        /**
         * Reads the kiosk setting and the border width from the app's resources; before the
         * app's context is known it leaves the defaults, so it is called again once it is.
         */
        @JvmStatic
        fun initialize() {
            val context = ViaInfra.getContext() ?: return
            val resources = context.resources
            // The kiosk value is read first because it chooses which border dimension to load;
            // getDimension returns the size in pixels for the current display.
            kioskMode = resources.getBoolean(R.bool.kiosk_mode_enabled)
            borderWidth = resources.getDimension(
                if (kioskMode) R.dimen.kiosk_polygon_border_width else R.dimen.polygon_border_width
            )
        }

        fun isEnabled(): Boolean = kioskMode

        fun isKioskMode(): Boolean = kioskMode

        /** Whether rider-owned screens (e.g. payment methods) are shown. */
        fun isVisible(): Boolean = !kioskMode

        /** Analytics attribution (AppsFlyer) may track only outside kiosk mode. */
        fun isTrackingAllowed(): Boolean = RolloutFlags.isAppsFlyerEnabled()

        fun isAppsFlyerEnabled(): Boolean = RolloutFlags.isAppsFlyerEnabled()

        fun isLeanplumEnabled(): Boolean = RolloutFlags.isLeanplumEnabled()

        fun getPolygonBorderWidth(): Float = borderWidth

        /** The app's kind, sent with support chats ("app_name_rider_<name>"). */
        fun getAppName(): String = if (kioskMode) "kiosk" else "mobile"
    }
}
