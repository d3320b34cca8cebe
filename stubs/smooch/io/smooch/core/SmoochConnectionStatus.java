// Stand-in for the Smooch (Sunshine Conversations) SDK: the state of the connection to the chat service.
package io.smooch.core;

public enum SmoochConnectionStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
