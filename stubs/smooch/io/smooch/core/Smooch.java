// The registry serves no version of io.smooch:core.
// Stand-in for the Smooch (Sunshine Conversations) SDK: the chat service can't be reached here, so
// initialisation answers ERROR (an empty integration id INVALID_ID) on the main thread; the push token is kept.
package io.smooch.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class Smooch {

    private static InitializationStatus initializationStatus = InitializationStatus.UNKNOWN;
    private static Settings settings;
    private static String firebaseCloudMessagingToken;
    private static MessageModifierDelegate messageModifierDelegate;
    private static ConversationDelegate conversationDelegate;

    private Smooch() {
    }

    public static void init(Application application, Settings initSettings, SmoochCallback<InitializationStatus> callback) {
        settings = initSettings;
        // Unlike the SDK, which contacts the service, this stub never yields SUCCESS, whatever the
        // settings.
        initializationStatus = initSettings == null || TextUtils.isEmpty(initSettings.getIntegrationId())
                ? InitializationStatus.INVALID_ID
                : InitializationStatus.ERROR;
        final InitializationStatus status = initializationStatus;
        if (callback != null) {
            // The status code and error text are fixed here, not a server reply.
            new Handler(Looper.getMainLooper()).post(() -> callback.run(
                    new SmoochCallback.Response<>(status == InitializationStatus.INVALID_ID ? 400 : 503,
                            "chat service unreachable", status)));
        }
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    public static Settings getSettings() {
        return settings;
    }

    public static void setFirebaseCloudMessagingToken(String token) {
        firebaseCloudMessagingToken = token;
    }

    public static String getFirebaseCloudMessagingToken() {
        return firebaseCloudMessagingToken;
    }

    /** The current conversation; none exists while the chat service is unreachable. */
    public static Conversation getConversation() {
        return null;
    }

    public static void setMessageModifierDelegate(MessageModifierDelegate delegate) {
        // Stored but never called in this stub.
        messageModifierDelegate = delegate;
    }

    public static void setConversationDelegate(ConversationDelegate delegate) {
        // Stored but never called, so no conversation event is ever delivered here.
        conversationDelegate = delegate;
    }

    /** Updates a conversation's details; answered with an error, the service being unreachable. */
    public static void updateConversationById(String conversationId, String displayName, String description,
            String iconUrl, java.util.Map<String, Object> metadata, SmoochCallback<Conversation> callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.run(
                    new SmoochCallback.Response<>(503, "conversation " + conversationId + " unreachable", null)));
        }
    }
}
