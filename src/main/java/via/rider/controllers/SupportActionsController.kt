/*
 * Opens the rider's support screens: a Smooch live chat and a Zendesk help center. On construction
 * it registers as a lifecycle observer and, if Smooch already reports success and a chat key
 * exists, installs a SmoochConversationController as message-modifier and conversation delegate;
 * otherwise startChat or the event-bus handler installs it later. Conversation events from that
 * controller drive sendEnrichmentData, which attaches rider and ride data to the current
 * conversation once until a hide or reset event clears the sent flag. openSupportCenter
 * initializes Zendesk with the rider's identity and launches the help center while switching the
 * presenter's refreshing state on and then off.
 */
package via.rider.controllers

import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.LifecycleObserver

import com.google.android.gms.tasks.Task
import com.google.firebase.messaging.FirebaseMessaging
import com.zendesk.logger.Logger

import io.reactivex.disposables.Disposable
import io.smooch.core.InitializationStatus
import io.smooch.core.Smooch
import io.smooch.core.SmoochCallback
import io.smooch.ui.ConversationActivity

import maacom.saptco.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import via.rider.ViaRiderApplication
import via.rider.activities.BaseViaRiderActivity
import via.rider.controllers.chat.EnrichmentDataController
import via.rider.controllers.chat.SmoochConversationController
import via.rider.controllers.chat.SmoochConversationController.SmoochConversationEventType
import via.rider.eventbus.event.SimpleEvent
import via.rider.frontend.entity.rider.RiderAccount
import via.rider.infra.logging.ViaLogger
import via.rider.infra.utils.ActivityUtil
import via.rider.infra.utils.ObjectUtils
import via.rider.interfaces.RefreshListener
import via.rider.repository.repository.RepositoriesContainer

import zendesk.configurations.Configuration
import zendesk.core.AnonymousIdentity
import zendesk.core.Zendesk
import zendesk.support.Support
import zendesk.support.guide.HelpCenterActivity
import zendesk.support.guide.ViewArticleActivity
import zendesk.support.request.RequestActivity

class SupportActionsController(
    private val activity: BaseViaRiderActivity,
    private val presenterCallbacks: RefreshListener
) : BaseController(), LifecycleObserver, SmoochConversationController.ChatEventListener {

    /**
     * Set before the asynchronous conversation update returns, and cleared again on an error
     * response or on a hidden or reset conversation event.
     */
    private var enrichmentDataSent = false
    /**
     * Keeps initSmoochListeners idempotent, since init, startChat and the initialization event can
     * all reach it.
     */
    private var listenersInitialized = false

    init {
        activity.lifecycle.addObserver(this)
        if (this.isSmoochInitialized && this.hasSunshineChatKey()) {
            this.initSmoochListeners()
        }
    }

    companion object {
        private val logger = ViaLogger.getLogger(SupportActionsController::class.java)
    }

    private fun getConversationId() = Smooch.getConversation()!!.id


    /**
     * Clearing the flag on error lets the next CHAT_WILL_DISPLAY_MESSAGE event retry the
     * enrichment.
     */
    private fun onEnrichmentResponse(response: SmoochCallback.Response<*>) {
        if (response.error != null) {
            logger.error("Chat: Failed to enrich data:" + response.error)
            this.enrichmentDataSent = false
        } else {
            logger.debug("Chat: Successfully enriched data")
        }
    }


    private fun initSmoochListeners() {
        if (!this.listenersInitialized) {
            logger.debug("Chat: Smooch started initListeners")
            val smoochConversationController = SmoochConversationController(this)
            Smooch.setMessageModifierDelegate(smoochConversationController)
            Smooch.setConversationDelegate(smoochConversationController)
            this.listenersInitialized = true
            logger.debug("Chat: Successfully initListeners")
        }
    }

    /**
     * A null or empty URL skips all setup. An IllegalArgumentException from init or identity
     * building is logged and swallowed, so Support.INSTANCE.init is skipped, but openHelpCenter
     * still runs afterwards.
     */
    private fun initZendesk(zendeskUrl: String?) {
        if (!TextUtils.isEmpty(zendeskUrl)) {
            logger.debug("SupportCenter: init zendesk")
            Logger.setLoggable(false)
            try {
                logger.debug("SupportCenter: useZendeskLiveKeys" + true)
                val zendeskInstance = Zendesk.INSTANCE

                zendeskInstance.init(
                    activity,
                    this.normalizeZendeskUrl(zendeskUrl!!),
                    activity.getString(R.string.string_zendesk_app_id),
                    activity.getString(R.string.string_zendesk_oauth_client_id)
                )

                val riderAccount = ObjectUtils.resolveOrNull<RiderAccount> { getRiderAccount() }

                // When no rider account is resolved, the name and email identifiers fall back to
                // empty strings.
                val anonymousIdentity = AnonymousIdentity.Builder()
                    .withNameIdentifier(if (riderAccount != null) riderAccount.riderProfile.name.fullName else "")
                    .withEmailIdentifier(if (riderAccount != null) riderAccount.riderProfile.contact.email else "")
                    .build()

                zendeskInstance.setIdentity(anonymousIdentity)
                Support.INSTANCE.init(zendeskInstance)
            } catch (e: IllegalArgumentException) {
                logger.error("SupportCenter: Invalid zendesk URL: $zendeskUrl", e)
            }
        }
    }


    private fun getRiderAccount(): RiderAccount? = ViaRiderApplication.getInstance()
        .getResponseManager2().getAccountResponse()!!.riderAccount


    private fun hasSunshineChatKey(): Boolean {
        return !TextUtils.isEmpty(RepositoriesContainer.getInstance().credentialsRepository.sunshineChatAccountKey)
    }

    private val isSmoochInitialized: Boolean
        get() {
            val status = Smooch.getInitializationStatus()
            logger.info("Chat: Smooch.getInitializationStatus " + status)
            return InitializationStatus.SUCCESS == status
        }


    private fun normalizeZendeskUrl(zendeskUrl: String): String {
        var normalizedZendeskUrl = zendeskUrl
        if (!normalizedZendeskUrl.endsWith("/")) {
            normalizedZendeskUrl = "$normalizedZendeskUrl/"
        }
        if (!normalizedZendeskUrl.startsWith("https://")) {
            normalizedZendeskUrl = "https://$normalizedZendeskUrl"
        }
        return normalizedZendeskUrl
    }


    /**
     * The FCM token is requested asynchronously and the conversation screen opens without waiting
     * for it. NEW_TASK is set because the screen is started from the application context rather
     * than from an activity.
     */
    private fun startSmoochConversation() {
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task -> this.onFcmTokenComplete(task) }
            .addOnFailureListener { e -> this.onFcmTokenFailure(e) }

        ConversationActivity.builder()
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .show(ViaRiderApplication.getInstance().applicationContext)
    }


    private fun onFcmTokenComplete(task: Task<String>) {
        if (task.isSuccessful && task.result != null) {
            logger.debug("Chat: Token received")
            Smooch.setFirebaseCloudMessagingToken(task.result)
        }
    }

    /**
     * On failure, the push token stored in the credentials repository is registered instead.
     */
    private fun onFcmTokenFailure(e: Exception) {
        logger.error("Chat: Can't get token", e)

        Smooch.setFirebaseCloudMessagingToken(
            RepositoriesContainer.getInstance().credentialsRepository.sunshineChatPushToken
        )
    }


    private fun notifyPresenter(isRefreshing: Boolean) {
        presenterCallbacks.setRefreshing(isRefreshing)
    }

    /**
     * A non-null articleId is passed as a category id filter. After the launch, the presenter's
     * refreshing state is scheduled to turn off 500 ms later and onRefresh is triggered.
     */
    private fun openHelpCenter(articleId: Long?, config: Configuration) {
        val builder = HelpCenterActivity.builder()
            .withCategoriesCollapsed(false)
            .withContactUsButtonVisible(false)
            .withShowConversationsMenuButton(false)
        articleId?.let {
            builder.withArticlesForCategoryIds(it)
        }
        activity.startActivityWithDefaultAnimation(
            builder.intent(
                activity, config,
                ViewArticleActivity.builder()
                    .withContactUsButtonVisible(false)
                    .config()
            )
        )
        postPresenterVisibility(false, 500L)
        presenterCallbacks.onRefresh()
    }


    /**
     * Steps run in this order: skip if already sent, skip if there is no conversation id, then
     * mark as sent before the asynchronous update, so another display event before the callback
     * does not send again.
     */
    private fun sendEnrichmentData() {
        if (this.enrichmentDataSent) {
            logger.info("Chat: Enrichment data already sent")
            return
        }

        val conversationId = ObjectUtils.resolveOrNull { getConversationId() }

        if (TextUtils.isEmpty(conversationId)) {
            logger.info("Chat: No conversation ID unable to enrich data")
            return
        }

        val data = EnrichmentDataController.buildEnrichmentData()
        this.enrichmentDataSent = true
        Smooch.updateConversationById(conversationId!!, null, null, null, data) { response ->
            this.onEnrichmentResponse(
                response
            )
        }
    }


    /**
     * Initializes Smooch through the application if it has not succeeded yet, then opens the
     * conversation and installs the listeners. Without a chat key, only the error is logged.
     */
    fun startChat() {
        if (this.hasSunshineChatKey()) {
            if (!this.isSmoochInitialized) {
                logger.debug("Chat: Was not initialized. ")
                ViaRiderApplication.getInstance().initSmoochChat()
            }
            this.startSmoochConversation()
            this.initSmoochListeners()
        } else {
            logger.error("Chat: Chat key is empty")
        }
    }
   
    /**
     * Refreshing is set to true before Zendesk setup, and openHelpCenter schedules it back to
     * false. Every path returns null.
     */
    fun openSupportCenter(zendeskUrl: String?, articleId: Long?): Disposable? {
        logger.debug("SupportCenter: Start zendesk activity")
        if (!TextUtils.isEmpty(zendeskUrl)){
            this.presenterCallbacks.setRefreshing(true)

            this.initZendesk(zendeskUrl)
            val config = RequestActivity.builder().config()
            this.openHelpCenter(articleId, config)
        }
        return null
    }

    /**
     * Runs notifyPresenter on the main thread after delayMs milliseconds.
     */
    fun postPresenterVisibility(isRefreshing: Boolean, delayMs: Long) {
        ActivityUtil.scheduleOnMainThread({ this.notifyPresenter(isRefreshing) }, delayMs)
    }

    /**
     * Delivered because shouldRegisterEventBus returns true. Each SimpleEvent received here tries
     * the listener installation on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("Unused")
    fun onSmoochChatInitializedEvent(event: SimpleEvent?) {
        logger.debug("Chat: Received SmoochChatInitializedEvent")
        this.initSmoochListeners()
    }

    override fun shouldRegisterEventBus(): Boolean {
        return true
    }

    /**
     * Hidden and reset events clear the sent flag so the next displayed message sends the
     * enrichment data again. All other event types are ignored.
     */
    override fun onConversationEvent(eventType: SmoochConversationEventType) {
        when (eventType) {
            SmoochConversationEventType.CHAT_CONVERSATION_HIDDEN, SmoochConversationEventType.CHAT_MESSAGE_RESET -> this.enrichmentDataSent =
                false
            SmoochConversationEventType.CHAT_WILL_DISPLAY_MESSAGE -> this.sendEnrichmentData()
            else -> {}
        }
    }
}
