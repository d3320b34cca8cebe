// Stand-in for the Smooch (Sunshine Conversations) SDK: one chat message.
package io.smooch.core;

public class Message {

    private final String text;

    public Message(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
