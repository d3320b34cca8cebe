// Stand-in for the Smooch (Sunshine Conversations) SDK: a conversation delegate that ignores every event until overridden.
package io.smooch.core;

import java.util.List;

public abstract class ConversationDelegateAdapter implements ConversationDelegate {

    @Override
    public void onMessagesReceived(Conversation conversation, List<Message> messages) {
    }

    @Override
    public void onMessagesReset(Conversation conversation, List<Message> messages) {
    }

    @Override
    public void onSmoochConnectionStatusChanged(SmoochConnectionStatus status) {
    }

    @Override
    public void onSmoochHidden() {
    }
}
