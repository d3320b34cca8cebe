// Stand-in for the Smooch (Sunshine Conversations) SDK: what a message modifier is told of the conversation.
package io.smooch.core;

public class ConversationDetails {

    private final String conversationId;

    public ConversationDetails(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }
}
