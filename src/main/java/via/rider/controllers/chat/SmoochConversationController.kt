/*
 * Connects Smooch conversation callbacks to the app. Three UI-facing events go to an optional
 * ChatEventListener: a message reset, the conversation being hidden, and a message about to be
 * displayed. Send, notification, receive and connection callbacks are recorded through a
 * ChatEvents instance instead. The message-modifier hooks only observe traffic and never alter a
 * message. Without a listener, the UI-facing events are only debug-logged.
 */
package via.rider.controllers.chat

import io.smooch.core.Conversation
import io.smooch.core.ConversationDelegateAdapter
import io.smooch.core.ConversationDetails
import io.smooch.core.Message
import io.smooch.core.MessageModifierDelegate
import io.smooch.core.SmoochConnectionStatus
import via.rider.infra.logging.ViaLogger

/**
 * The listener may be null; every call to it goes through a safe call, so a null listener silently
 * drops the event.
 */
class SmoochConversationController(
    private val listener: ChatEventListener?
) : ConversationDelegateAdapter(), MessageModifierDelegate {

    interface ChatEventListener {

        fun onConversationEvent(event: SmoochConversationEventType)
    }

    /**
     * The listener only ever receives these three values: CHAT_WILL_DISPLAY_MESSAGE from
     * beforeDisplay, CHAT_MESSAGE_RESET from onMessagesReset and CHAT_CONVERSATION_HIDDEN from
     * onSmoochHidden.
     */
    enum class SmoochConversationEventType {
        CHAT_MESSAGE_RESET,
        CHAT_CONVERSATION_HIDDEN,
        CHAT_WILL_DISPLAY_MESSAGE
    }

    companion object {
        private val logger = ViaLogger.getLogger(SmoochConversationController::class.java)
    }

    override fun beforeDisplay(conversationDetails: ConversationDetails,  message: Message): Message {
        // Returns the passed-in message unchanged.
        logger.debug("Chat: will display message")
        listener?.onConversationEvent(SmoochConversationEventType.CHAT_WILL_DISPLAY_MESSAGE)
        return message
    }

    override fun beforeNotification(conversationId: String, message: Message): Message {
        // Returns the passed-in message unchanged.
        logger.debug("Chat: beforeNotification - received notification messages")
        // An incoming notification is recorded as an agent message, the same record that
        // onMessagesReceived makes for a received batch.
        chatEvents.logAgentMessage()
        return message
    }

    override fun beforeSend(conversationDetails: ConversationDetails, message: Message): Message {
        // Returns the passed-in message unchanged.
        logger.debug("Chat: will send message")
        chatEvents.logRiderMessage()
        return message
    }

    override fun onMessagesReceived(conversation: Conversation, messages: MutableList<Message>) {
        logger.debug("Chat: onMessagesReceived - did receive messages")
        // An empty batch records nothing; a non-empty batch records exactly one agent message
        // however many messages it holds, so three messages still count once.
        if(messages.isEmpty()) return

        chatEvents.logAgentMessage()
    }

    override fun onMessagesReset(conversation: Conversation, messages: MutableList<Message>) {
        logger.debug("Chat: On Message reset")
        listener?.onConversationEvent(SmoochConversationEventType.CHAT_MESSAGE_RESET)
    }

    override fun onSmoochConnectionStatusChanged(status: SmoochConnectionStatus) {
        // Only CONNECTED and DISCONNECTED are recorded, as true and false; any other status is
        // only debug-logged.
        when(status){
            SmoochConnectionStatus.CONNECTED -> chatEvents.logConnectionChanged(true)
            SmoochConnectionStatus.DISCONNECTED -> chatEvents.logConnectionChanged(false)
            else -> logger.debug("Chat: onSmoochConnectionStatusChanged: $status")
        }
    }

    override fun onSmoochHidden() {
        logger.debug("Chat: onSmoochHidden")
        listener?.onConversationEvent(SmoochConversationEventType.CHAT_CONVERSATION_HIDDEN)
    }

    /**
     * Like any property initializer this runs during construction, so its place below the
     * callbacks does not matter once the instance exists.
     */
    private val chatEvents = ChatEvents()

}
