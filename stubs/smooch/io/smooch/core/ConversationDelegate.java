// Stand-in for the Smooch (Sunshine Conversations) SDK: told of conversation events.
package io.smooch.core;

import java.util.List;

/**
 * Only four of the SDK's events are declared here.
 */
public interface ConversationDelegate {

    void onMessagesReceived(Conversation conversation, List<Message> messages);

    void onMessagesReset(Conversation conversation, List<Message> messages);

    void onSmoochConnectionStatusChanged(SmoochConnectionStatus status);

    void onSmoochHidden();
}
