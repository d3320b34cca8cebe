/*
 * Keeps the rider configuration from the server in encrypted shared preferences, as a single
 * shared instance, and serves it back to the rest of the app. save() writes links, the app
 * configuration map, sign-up, agreement, verification, support, consent, announcement and splash
 * data from one response. It also decides from city, version and locale whether the stored menu
 * metadata must be replaced. Menu progress is published through a LiveData of MenuViewState that
 * the constructor, save() and the on* callbacks move between LOADING, LOADED, CHANGED and FAILED.
 * Feature checks, menu lists and analytics states are all read back from the stored menu metadata,
 * not from memory.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.logs.menu.MenuAnalyticsLog;
import via.rider.features.consent_manager.mapper.ConsentTypeMapper;
import via.rider.features.consent_manager.model.RiderConfigurationConsentType;
import via.rider.fragments.MenuMetadataUpdater;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.rider.ApiConfig;
import via.rider.frontend.entity.rider.configurations.AgreementsConfigurations;
import via.rider.frontend.entity.rider.configurations.AppConfigurationMap;
import via.rider.frontend.entity.rider.configurations.ConfigurationAnnouncements;
import via.rider.frontend.entity.rider.configurations.ContactSupportConfigurations;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.RiderConfigurationLinks;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.entity.rider.dynamicmenu.MenuItem;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.entity.splash.SplashMetaData;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.ActivityClassResolver;
import via.rider.managers.KioskModeManager;
import via.rider.model.NavigationDrawerItem;

/**
 * Reads and writes all go through the base repository's typed getters and setters, keyed by the
 * constants below.
 */
public class RiderConfigurationRepository extends BaseEncryptedRepository {

    /**
     * Public preference keys for toolbar titles; callers pass them to getToolbarTitle, which
     * returns null for any key never written.
     */
    public static final String BILLING_TOOLBAR_TITLE = "via.rider.repository.BILLING_TOOLBAR_TITLE";
    public static final String TICKETS_TOOLBAR_TITLE = "via.rider.repository.TICKETS_TOOLBAR_TITLE";
    public static final String RIDE_CREDIT_TOOLBAR_TITLE = "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    public static final String MY_NEXT_JOURNEYS_TOOLBAR_TITLE = "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    public static final String WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.WEB_TICKETS_TOOLBAR_TITLE";
    public static final String PURCHASE_WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.PURCHASE_WEB_TICKETS_TOOLBAR_TITLE";
    public static final String VIAPASS_TOOLBAR_TITLE = "via.rider.repository.VIAPASS_TOOLBAR_TITLE";
    public static final String PROMO_CODES_TOOLBAR_TITLE = "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    public static final String ADD_WEB_TICKETS_TOOLBAR_TITLE = "via.rider.repository.ADD_WEB_TICKETS_TOOLBAR_TITLE";
    public static final String SCAN_TICKET_TOOLBAR_TITLE = "via.rider.repository.SCAN_TICKET_TOOLBAR_TITLE";
    public static final String CONCESSIONS_TOOLBAR_TITLE = "via.rider.repository.CONCESSIONS_TOOLBAR_TITLE";
    public static final String SHARE_TOOLBAR_TITLE = "via.rider.repository.SHARE_TOOLBAR_TITLE";
    public static final String FAVORITES_TOOLBAR_TITLE = "via.rider.repository.FAVORITES_TOOLBAR_TITLE";
    public static final String HISTORY_TOOLBAR_TITLE = "via.rider.repository.HISTORY_TOOLBAR_TITLE";
    public static final String HELP_CENTER_TOOLBAR_TITLE = "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    public static final String INBOX_TOOLBAR_TITLE = "via.rider.repository.INBOX_TOOLBAR_TITLE";

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RiderConfigurationRepository.class);
    private static final int NBUI_DISTRIBUTION_DIVISOR = 10;
    /**
     * Preferences file name handed to the base repository; every key below lives in this one
     * encrypted store.
     */
    private static final String RIDER_CONFIGURATION_PREFS = "via.rider.repository.RIDER_CONFIGURATION_PREFS";
    private static final String RIDER_CONFIGURATION_PRIVACY_POLICY_LINK = "via.rider.repository.RIDER_CONFIGURATION_PRIVACY_POLICY_LINK";
    /**
     * The %s is filled with ActivityClassResolver.getBaseUrl() when no server link is stored, so a
     * base "B" yields "B/account/rider/legal/privacy/get"; the other DEFAULT_*_URL patterns work
     * the same way.
     */
    public static final String DEFAULT_PRIVACY_POLICY_URL = "%s/account/rider/legal/privacy/get";
    private static final String RIDER_CONFIGURATION_FAQ_LINK = "via.rider.repository.RIDER_CONFIGURATION_FAQ_LINK";
    public static final String DEFAULT_RIDER_FAQ_URL = "%s/account/rider/faq/get";
    private static final String RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK";
    public static final String DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL = "%s/account/rider/legal/subscription/get";
    private static final String RIDER_CONFIGURATION_TERMS_OF_USE_LINK = "via.rider.repository.RIDER_CONFIGURATION_TERMS_OF_USE_LINK";
    public static final String DEFAULT_TERMS_OF_USE_URL = "%s/account/rider/legal/terms/get";
    private static final String RIDER_CONFIGURATION_SIGNUP = "via.rider.repository.RIDER_SIGNUP_CONFIGURATION";
    private static final String RIDER_CONFIGURATION_AGREEMENTS = "via.rider.repository.RIDER_CONFIGURATION_AGREEMENTS";
    private static final String RIDER_CONFIGURATION_PHONE_VERIFICATION = "via.rider.repository.RIDER_CONFIGURATION_PHONE_VERIFICATION";
    private static final String RIDER_CONFIGURATION_CONTACT_SUPPORT = "via.rider.repository.RIDER_CONFIGURATION_CONTACT_SUPPORT";
    private static final String RIDER_CONFIGURATION_ANNOUNCEMENTS = "via.rider.repository.RIDER_CONFIGURATION_ANNOUNCEMENTS";
    private static final String RIDER_CONFIGURATION_CONSENT_TYPES = "via.rider.repository.RIDER_CONFIGURATION_CONSENT_TYPES";
    private static final String RIDER_CONFIGURATION_MENU_METADATA = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA";
    /**
     * Written by every saveMenuMetadata call, including the clearing call with null, and read by
     * clearMenuMetadataIfTooOld.
     */
    private static final String RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP = "via.rider.repository.RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP";
    /**
     * Holds the language tag current when save() last handled valid menu metadata.
     */
    private static final String RIDER_CONFIGURATION_LOCALE = "via.rider.repository.RIDER_CONFIGURATION_LOCALE";
    private static final String RIDER_CONFIGURATION_APP_CONFIG = "via.rider.repository.RIDER_CONFIGURATION_APP_CONFIG";
    private static final String RIDER_CONFIGURATION_SHOW_SUB_SERVICE_SELECTOR = "via.rider.repository.RIDER_CONFIGURATION_SHOW_SUB_SERVICE_SELECTOR";
    private static final String RIDER_CONFIGURATION_SPLASH_METADATA = "via.rider.repository.RIDER_CONFIGURATION_SPLASH_METADATA";
    /**
     * A non-empty value stored here replaces the server sub-service list in getSubServices; an
     * empty string means no override.
     */
    public static final String DEVELOPER_SETTINGS_SUB_SERVICE = "via.rider.repository.DEVELOPER_SETTINGS_SUB_SERVICE";
    /**
     * Age limit for stored menu metadata: 120 days, which is 10,368,000,000 ms after TimeUnit
     * conversion.
     */
    private static final int RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS = 120;
    private static RiderConfigurationRepository sInstance;

    private final ActivityClassResolver mSettingsManager;
    private final CredentialsRepository mCredentialsRepository;
    private AgreementsConfigurations agreementsConfigurations;
    private PhoneVerificationConfigurations phoneVerificationConfigurations;
    private ContactSupportConfigurations contactSupportConfigurations;

    private SignUpConfigurations signUpConfigurations;
    /**
     * Index of ApiConfig by name, rebuilt from scratch by mapApisConfig each time the app
     * configuration map is loaded or saved.
     */
    private HashMap<String, ApiConfig> mApisConfigMap;
    /**
     * In-memory copy of the app configuration; null until getAppConfigurationMap or save loads it,
     * and stays null when nothing is stored.
     */
    private AppConfigurationMap mAppConfigurationMap;

    /**
     * Routes the base class's preference creation to encrypted storage, so every key in this
     * repository is stored encrypted.
     */
    @Override
    protected SharedPreferences initSharedPreferences(@NonNull Context context, @NonNull String prefsName) {
        return initEncryptedPreferences(context, prefsName);
    }

    /**
     * MutableLiveData.setValue must be called on the main thread, so the constructor, save() and
     * the state callbacks that write it need that thread too.
     */
    private MutableLiveData<MenuViewState> mMenuViewState = new MutableLiveData<>();
    /**
     * Set only by save() and kept in memory, so it reads false again in a new process even when
     * stored configuration exists.
     */
    private boolean isRiderConfigurationResponseSaved;

    /**
     * The age check runs before isMenuExists so a menu past the 120-day limit is cleared first and
     * the state starts as LOADING rather than LOADED.
     */
    private RiderConfigurationRepository(Context context) {
        super(context, RIDER_CONFIGURATION_PREFS);
        mCredentialsRepository = new CredentialsRepository(context);
        mSettingsManager = ActivityClassResolver.getInstance(context);
        clearMenuMetadataIfTooOld();
        if (isMenuExists()) {
            onConfigurationFetched();
        } else {
            mMenuViewState.setValue(MenuViewState.LOADING);
        }
    }

    private void clearMenuMetadataIfTooOld() {

        // A stored 0, the default for a missing timestamp, skips the check. Example: a menu saved
        // 121 days ago exceeds 10,368,000,000 ms and is cleared.
        long lastRetrievedTimestamp = getLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, 0);
        long currentTimestamp = System.currentTimeMillis();

        if (lastRetrievedTimestamp > 0 &&
                (currentTimestamp - lastRetrievedTimestamp) >
                        TimeUnit.DAYS.toMillis(RIDER_CONFIGURATION_MENU_METADATA_CLEANUP_THRESHOLD_IN_DAYS)) {
            LOGGER.info("Menu metadata it too old, we need to clear it from our shared preferences");
            // Clearing also writes a fresh timestamp, so the next 120-day check is counted from
            // this moment.
            saveMenuMetadata(null);
        }
    }

    /**
     * Synchronized lazy creation; the context is only used by the first call that builds the
     * instance.
     */
    public static synchronized RiderConfigurationRepository getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RiderConfigurationRepository(context);
        }
        return sInstance;
    }

    @Nullable
    public AgreementsConfigurations getAgreementsConfigurations() {
        // Returns the in-memory field when set, otherwise reads the stored object; the
        // verification, support and sign-up getters below follow the same pattern.
        return (agreementsConfigurations != null) ? agreementsConfigurations : getObject(RIDER_CONFIGURATION_AGREEMENTS, AgreementsConfigurations.class);
    }

    @Nullable
    public PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return (phoneVerificationConfigurations != null) ? phoneVerificationConfigurations : getObject(RIDER_CONFIGURATION_PHONE_VERIFICATION, PhoneVerificationConfigurations.class);
    }

    @Nullable
    public ContactSupportConfigurations getContactSupportConfigurations() {
        return (contactSupportConfigurations != null) ? contactSupportConfigurations : getObject(RIDER_CONFIGURATION_CONTACT_SUPPORT, ContactSupportConfigurations.class);
    }

    public ConfigurationAnnouncements getRiderConfigurationAnnouncements() {
        return getObject(RIDER_CONFIGURATION_ANNOUNCEMENTS, ConfigurationAnnouncements.class);
    }

    @Nullable
    public RiderConfigurationConsentType getRiderConfigurationConsentType() {
        return getObject(RIDER_CONFIGURATION_CONSENT_TYPES, RiderConfigurationConsentType.class);
    }

    @Nullable
    public SignUpConfigurations getSignUpConfigurations() {
        return (signUpConfigurations != null) ? signUpConfigurations : getObject(RIDER_CONFIGURATION_SIGNUP, SignUpConfigurations.class);
    }

    @Nullable
    public AppConfigurationMap getAppConfigurationMap() {
        // Loads from storage only while the cache is null; mapApisConfig sets both the cache and
        // the name index in one step.
        if (mAppConfigurationMap == null) {
            AppConfigurationMap configurationMap = getObject(RIDER_CONFIGURATION_APP_CONFIG, AppConfigurationMap.class);
            mapApisConfig(configurationMap);
        }

        return mAppConfigurationMap;
    }

    @Nullable
    public Boolean getShowSubServiceSelector() {
        // save() stores this as a plain true or false, so a null response value reads back as
        // false here.
        Boolean value = getBoolean(RiderConfigurationRepository.RIDER_CONFIGURATION_SHOW_SUB_SERVICE_SELECTOR, false);
        return value;
    }

    public SplashMetaData getSplashMetaData() {
        return getObject(RiderConfigurationRepository.RIDER_CONFIGURATION_SPLASH_METADATA, SplashMetaData.class);
    }

    public ApiConfig getApisConfig(String apiName) {
        // Called for its side effect: it guarantees mApisConfigMap is built from storage before
        // the lookup.
        getAppConfigurationMap();

        if ((mApisConfigMap != null)
                && mApisConfigMap.containsKey(apiName)) {
            return mApisConfigMap.get(apiName);
        }
        // Unknown names and a missing configuration both give null.
        return null;
    }

    /**
     * Replaces any previous index. Entries whose name is null or empty are skipped, and when two
     * entries share a name the later one wins because HashMap.put overwrites.
     */
    private void mapApisConfig(@Nullable AppConfigurationMap appConfigurationMap) {
        mAppConfigurationMap = appConfigurationMap;
        mApisConfigMap = new HashMap<>();

        if (appConfigurationMap != null) {
            List<ApiConfig> apiList = appConfigurationMap.getApiConfigList();
            if (!ListUtils.isEmpty(apiList)) {
                for (ApiConfig apiConfig : apiList) {
                    String name = apiConfig.getName();
                    if (!TextUtils.isEmpty(name)) {
                        mApisConfigMap.put(name, apiConfig);
                    }
                }
            }
        }
    }

    public List<String> getSubServices() {

        if (isSubServiceOverrideFromDevSettings()) {
            // sub service override set from the developer settings
            return Collections.singletonList(getString(RiderConfigurationRepository.DEVELOPER_SETTINGS_SUB_SERVICE, ""));
        }

        // Labels are collected in the order of KioskModeManager.SUB_SERVICE_TYPES names, and types
        // with no or empty label are left out.
        List<String> mSubServicesConfig = new ArrayList<>();

        AppConfigurationMap appConfigurationMap = getAppConfigurationMap();
        if (appConfigurationMap == null) {
            return mSubServicesConfig;
        }
        for (String subService : KioskModeManager.SUB_SERVICE_TYPES.getNames()) {
            Map<String, String> subServiceOptions = appConfigurationMap.getSubServiceConfig();
            String subServiceLabel = subServiceOptions.get(subService);
            if (!TextUtils.isEmpty(subServiceLabel)) {
                mSubServicesConfig.add(subServiceLabel);
            }
        }
        return mSubServicesConfig;
    }

    /**
     * Returns each stored menu item's type in stored order, or an empty list when there is no
     * metadata or no items.
     */
    public List<String> getMenuItemList() {
        List<String> menuItemList = new ArrayList<>();
        MenuMetadata menuMetadata = getMenuMetadata();
        if (menuMetadata != null) {
            List<MenuItem> menuItems = menuMetadata.getMenuItems();
            if (menuItems != null && !menuItems.isEmpty()) {
                for (MenuItem menuItem : menuItems) {
                    menuItemList.add(menuItem.getType());
                }
            }
        }
        return menuItemList;
    }

    public boolean isMenuExists() {
        // hasMenuItems dereferences the stored metadata without a null check; resolveOrElse is
        // given FALSE as the result to use instead.
        return ObjectUtils.resolveOrElse(this::hasMenuItems, Boolean.FALSE);
    }

    public MutableLiveData<MenuViewState> getMenuViewState() {
        return mMenuViewState;
    }

    /**
     * Called before a fetch; onConfigurationReceived or onAllRetriesFailed then settles the state.
     */
    public void onLoadingConfiguration() {
        mMenuViewState.setValue(MenuViewState.LOADING);
    }

    private void onConfigurationFetched() {
        mMenuViewState.setValue(MenuViewState.LOADED);
    }

    /**
     * CHANGED is kept rather than overwritten with LOADED so observers still see the menu
     * replacement flagged by save(). With no stored menu items the state becomes FAILED even
     * though a response arrived.
     */
    public void onConfigurationReceived() {
        if (isMenuExists()) {
            if (!MenuViewState.CHANGED.equals(mMenuViewState.getValue())) {
                mMenuViewState.setValue(MenuViewState.LOADED);
            }
        } else {
            mMenuViewState.setValue(MenuViewState.FAILED);
        }
    }

    public void onAllRetriesFailed() {
        mMenuViewState.setValue(MenuViewState.FAILED);
    }

    public boolean isConfigurationFailed() {
        return MenuViewState.FAILED.equals(mMenuViewState.getValue());
    }

    /**
     * Each of these feature flags is true exactly when the stored menu contains an item whose type
     * converts to the given drawer item.
     */
    public boolean isContactUsEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.CONTACT_US);
    }

    public boolean isReferFriendsEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.SHARE);
    }

    public boolean isRideCreditEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.RIDE_CREDIT);
    }

    public boolean isFreeRidesEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.FREE_RIDES);
    }

    public boolean isHelpCenterEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.HELP_CENTER);
    }

    public boolean isInboxEnabled() {
        return isFeatureEnabled(NavigationDrawerItem.INBOX);
    }

    /**
     * A stored server link wins; the default is built from the current base URL on each call, not
     * stored.
     */
    public String getPrivacyPolicyLink() {
        return getString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK,
                String.format(DEFAULT_PRIVACY_POLICY_URL, mSettingsManager.getBaseUrl()));
    }

    public String getFaqLink() {
        return getString(RIDER_CONFIGURATION_FAQ_LINK,
                String.format(DEFAULT_RIDER_FAQ_URL, mSettingsManager.getBaseUrl()));
    }

    public String getSubscriptionTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK,
                String.format(DEFAULT_SUBSCRIPTION_TERMS_OF_SERVICE_URL, mSettingsManager.getBaseUrl()));
    }

    public String getTermsOfUseLink() {
        return getString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK,
                String.format(DEFAULT_TERMS_OF_USE_URL, mSettingsManager.getBaseUrl()));
    }

    public String getToolbarTitle(String preferenceKey) {
        return getString(preferenceKey, null);
    }

    /**
     * Passing an empty string turns the override off again, because
     * isSubServiceOverrideFromDevSettings treats "" as unset.
     */
    public void setSubServiceOverrideFromDevSettings(String subService) {
        setString(RiderConfigurationRepository.DEVELOPER_SETTINGS_SUB_SERVICE, subService);
    }

    private boolean isSubServiceOverrideFromDevSettings() {
        String value = getString(RiderConfigurationRepository.DEVELOPER_SETTINGS_SUB_SERVICE, "");
        return !value.equals("");
    }

    /**
     * The server flag is inverted before being handed over: getPickupFirstEnable() true gives
     * setPickupFirstDisabled(false).
     */
    public void checkIfPickupFirstEnabled() {
        AppConfigurationMap configurationMap = getAppConfigurationMap();
        if (configurationMap != null && configurationMap.getPickupFirstEnable() != null) {
            mSettingsManager.setPickupFirstDisabled(!configurationMap.getPickupFirstEnable());
        } else {
            // Pickup-first is disabled by default
            mSettingsManager.setPickupFirstDisabled(true);
        }
    }

    public boolean wasResponseReceivedInCurrentSession() {
        return isRiderConfigurationResponseSaved;
    }

    /**
     * The session flag is set before any writes. Links are written only when the response carries
     * them, so an absent links object leaves earlier links in place.
     */
    public void save(@NonNull GetRiderConfigurationResponse response) {
        isRiderConfigurationResponseSaved = true;
        LOGGER.debug("updated rider configuration");
        RiderConfigurationLinks links = response.getLinks();
        if (links != null) {
            setString(RIDER_CONFIGURATION_PRIVACY_POLICY_LINK, links.getPrivacyPolicyLink());
            setString(RIDER_CONFIGURATION_FAQ_LINK, links.getFaqLink());
            setString(RIDER_CONFIGURATION_SUBSCRIPTION_TERMS_OF_USE_LINK, links.getSubscriptionTermsOfUseLink());
            setString(RIDER_CONFIGURATION_TERMS_OF_USE_LINK, links.getTermsOfUseLink());
            setString("data_tracking_policy_link", links.getDataTrackingPolicyLink());
        }

        AppConfigurationMap configurationMap = response.getAppConfigurationMap();
        saveObject(RIDER_CONFIGURATION_APP_CONFIG, configurationMap);
        // Re-indexing right after saving keeps getApisConfig and getAppConfigurationMap in step
        // with the new response instead of the old cache.
        mapApisConfig(configurationMap);
        saveObject(RIDER_CONFIGURATION_SIGNUP, response.getSignUpConfigurations());
        saveObject(RIDER_CONFIGURATION_AGREEMENTS, response.getAgreementsConfigurations());
        saveObject(RIDER_CONFIGURATION_PHONE_VERIFICATION, response.getPhoneVerificationConfigurations());
        saveObject(RIDER_CONFIGURATION_CONTACT_SUPPORT, response.getContactSupportConfigurations());
        // Only the support configuration is cached in memory here; the other sections are read
        // through their getters' storage fallback.
        contactSupportConfigurations = response.getContactSupportConfigurations();
        saveObject(RIDER_CONFIGURATION_CONSENT_TYPES, ConsentTypeMapper.map(response.getConsentTypes()));
        saveObject(RIDER_CONFIGURATION_ANNOUNCEMENTS, response.getConfigurationAnnouncements());
        // Splash metadata is only overwritten when an app configuration map is present; otherwise
        // the previously stored splash data remains.
        if (configurationMap != null) {
            SplashMetaData configuration = configurationMap.getSplashMetaData();
            saveObject(RIDER_CONFIGURATION_SPLASH_METADATA, configuration);
        }

        Boolean configuration = response.getShowSubServiceSelector();
        setBoolean(RIDER_CONFIGURATION_SHOW_SUB_SERVICE_SELECTOR, Boolean.TRUE.equals(configuration));

        // shouldUpdate starts true, so a first save or an invalid stored menu is always written.
        // Example: stored city 5 v3, incoming city 5 v4 gives a write and CHANGED; same city with
        // v3 and the same locale gives no write.
        boolean shouldUpdate = true;
        boolean shouldUpdateMenu = false;
        String menuState = "no_menu_items";
        MenuMetadata metadata = response.getMenuMetadata();
        if (metadata != null && metadata.isValid()) {
            long cityId = metadata.getCityId();
            long version = metadata.getVersion();
            MenuMetadata savedMenuMetadata = getMenuMetadata();
            String locale = LocaleUtils.getLocale(ViaRiderApplication.getInstance()).toLanguageTag();
            // A lower incoming version for the same city falls through to the locale check rather
            // than being rejected.
            if (savedMenuMetadata != null && savedMenuMetadata.isValid()) {
                if (cityId != savedMenuMetadata.getCityId() || version > savedMenuMetadata.getVersion()) {
                    shouldUpdateMenu = true;
                } else {
                    String savedLocale = getLocale();
                    // An empty stored locale leaves shouldUpdate true but shouldUpdateMenu false,
                    // so the menu is written without signalling CHANGED.
                    if (!TextUtils.isEmpty(savedLocale)) {
                        if (savedLocale.equals(locale)) {
                            shouldUpdate = false;
                        } else {
                            shouldUpdateMenu = true;
                        }
                    }
                }
            }
            if (shouldUpdate) {
                saveMenuMetadata(metadata);
                MenuMetadataUpdater.getInstance().updateMenuMetadata(metadata);
                if (shouldUpdateMenu) {
                    mMenuViewState.setValue(MenuViewState.CHANGED);
                }
            }
            // The locale is stored even when the menu was not rewritten, so the next comparison is
            // against the current device locale.
            setLocale(locale);

            // Valid metadata with no items still reports "no_menu_items".
            if (!ListUtils.isEmpty(metadata.getMenuItems())) {
                menuState = "success";
            }

            EventTracker.getInstance(ViaRiderApplication.getInstance()).trackAnalyticsLog(new MenuAnalyticsLog(menuState));
            LOGGER.debug("updated rider configuration with menu metadata");
        } else {
            // Stored menu metadata is left untouched here; analytics is sent only for null
            // metadata or empty items, and any other invalid case is only logged.
            LOGGER.error("Menu metadata is not valid: " + metadata);
            if (metadata == null) {
                menuState = "no_menu_metadata";
                EventTracker.getInstance(ViaRiderApplication.getInstance()).trackAnalyticsLog(new MenuAnalyticsLog(menuState));
            } else if (ListUtils.isEmpty(metadata.getMenuItems())) {
                menuState = "no_menu_items";
                EventTracker.getInstance(ViaRiderApplication.getInstance()).trackAnalyticsLog(new MenuAnalyticsLog(menuState));
            }
        }
        // Runs last so it reads the app configuration map set by this response.
        checkIfPickupFirstEnabled();
    }

    @Nullable
    public MenuMetadata getMenuMetadata() {
        return getObject(RIDER_CONFIGURATION_MENU_METADATA, MenuMetadata.class);
    }

    public String getMenuStateForAnalytics() {
        // Example outcomes: no metadata while not failed gives "loading"; no metadata after
        // failure gives "failed_no_menu_items"; metadata with items gives "loaded"; metadata with
        // null or empty items stays "failed_no_menu_items".
        String menuState = "failed_no_menu_items";
        MenuMetadata metadata = getMenuMetadata();
        if (metadata == null) {
            if (!isConfigurationFailed()) {
                menuState = "loading";
            }
        } else {
            List<MenuItem> items = metadata.getMenuItems();
            if (items != null && !items.isEmpty()) {
                menuState = "loaded";
            }
        }
        return menuState;
    }

    /**
     * Timestamp is refreshed even when menuMetadata is null, which is how
     * clearMenuMetadataIfTooOld clears.
     */
    private void saveMenuMetadata(MenuMetadata menuMetadata) {
        saveObject(RIDER_CONFIGURATION_MENU_METADATA, menuMetadata);
        setLong(RIDER_CONFIGURATION_MENU_METADATA_TIMESTAMP, System.currentTimeMillis());
    }

    private boolean isFeatureEnabled(NavigationDrawerItem item) {
        // getMenuItems2 dereferences the stored metadata without a null check; resolveOrNull wraps
        // that call. Returns on the first item whose converted type equals the requested one.
        List<MenuItem> menuItems = ObjectUtils.resolveOrNull(this::getMenuItems2);
        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuItem menuItem : menuItems) {
                if (item.equals(NavigationDrawerItem.convertType(menuItem.getType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any entry with an empty color discards everything and returns an empty map. Example: entries
     * A with red and B with an empty color yield an empty map. Null entries and null types are
     * skipped, and a repeated type keeps the later entry.
     */
    @NonNull
    public HashMap<String, DisplayStatusInfo> getDisplayStatusMap() {
        HashMap<String, DisplayStatusInfo> displayStatusMap = new HashMap<>();
        List<DisplayStatusInfo> displayStatusInfoList = ObjectUtils.resolveOrNull(this::getDisplayStatusInfoList2);
        if (!ListUtils.isEmpty(displayStatusInfoList)) {
            for (DisplayStatusInfo displayStatusInfo : displayStatusInfoList) {
                if (displayStatusInfo != null) {
                    String type = displayStatusInfo.getType();
                    String color = displayStatusInfo.getColor();
                    if (TextUtils.isEmpty(color)) {
                        displayStatusMap.clear();
                        return displayStatusMap;
                    }
                    if (type != null) {
                        displayStatusMap.put(type, displayStatusInfo);
                    }
                }
            }
        }
        return displayStatusMap;
    }

    /**
     * Dereferences the app configuration map without a null check; its one caller wraps it in
     * ObjectUtils.resolveOrNull.
     */
    private List<DisplayStatusInfo> getDisplayStatusInfoList2() {
        AppConfigurationMap appConfigurationMap = getAppConfigurationMap();
        return appConfigurationMap.getDisplayStatusInfoList();
    }

    private List<MenuItem> getMenuItems2() {
        MenuMetadata menuMetadata = getMenuMetadata();
        return menuMetadata.getMenuItems();
    }

    /**
     * Dereferences both the metadata and its item list without null checks; it is only reached
     * through resolveOrElse in isMenuExists.
     */
    private Boolean hasMenuItems() {
        MenuMetadata menuMetadata = getMenuMetadata();
        return !menuMetadata.getMenuItems().isEmpty();
    }

    /**
     * Locale that the saved menu metadata was stored with.
     */
    private String getLocale() {
        return getString(RIDER_CONFIGURATION_LOCALE, null);
    }

    private void setLocale(String locale) {
        setString(RIDER_CONFIGURATION_LOCALE, locale);
    }

    /**
     * Writes only when both the preference key and the label are non-empty; otherwise any earlier
     * title under that key stays.
     */
    public void setToolbarTitle(MenuItem menuItem, NavigationDrawerItem navigationDrawerItem) {
        String preferenceKey = navigationDrawerItem.getTitlePrefKey();
        String title = menuItem.getLabel();

        if (!TextUtils.isEmpty(preferenceKey) && !TextUtils.isEmpty(title)) {
            setString(preferenceKey, title);
        }
    }

    /**
     * CHANGED is set only by save() when stored menu metadata is replaced because the city,
     * version or locale differs.
     */
    public enum MenuViewState {
        LOADED,
        FAILED,
        LOADING,
        CHANGED
    }
}
