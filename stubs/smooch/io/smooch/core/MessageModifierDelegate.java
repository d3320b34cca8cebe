// Stand-in for the Smooch (Sunshine Conversations) SDK: changes messages before they are sent, shown or notified.
package io.smooch.core;

public interface MessageModifierDelegate {

    Message beforeSend(ConversationDetails conversationDetails, Message message);

    Message beforeDisplay(ConversationDetails conversationDetails, Message message);

    Message beforeNotification(String conversationId, Message message);
}
