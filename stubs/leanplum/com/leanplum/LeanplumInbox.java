// Stand-in for the Leanplum SDK's inbox: messages kept in memory, listeners told of each change.
package com.leanplum;

import com.leanplum.callbacks.InboxChangedCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeanplumInbox {

    private final Map<String, Boolean> messagesRead = new LinkedHashMap<>();
    private final List<InboxChangedCallback> handlers = new ArrayList<>();

    public void addChangedHandler(InboxChangedCallback handler) {
        handlers.add(handler);
    }

    public void removeChangedHandler(InboxChangedCallback handler) {
        handlers.remove(handler);
    }

    public int count() {
        return messagesRead.size();
    }

    public int unreadCount() {
        int unread = 0;
        for (Boolean read : messagesRead.values()) {
            if (!read) {
                unread++;
            }
        }
        return unread;
    }

    /** A message arriving in the inbox, unread. */
    public void addMessage(String messageId) {
        messagesRead.put(messageId, false);
        notifyChanged();
    }

    public void markAsRead(String messageId) {
        if (messagesRead.containsKey(messageId)) {
            messagesRead.put(messageId, true);
            notifyChanged();
        }
    }

    /** Every message, oldest first. */
    public List<LeanplumInboxMessage> allMessages() {
        List<LeanplumInboxMessage> messages = new ArrayList<>();
        for (String messageId : messagesRead.keySet()) {
            messages.add(new LeanplumInboxMessage(this, messageId));
        }
        return messages;
    }

    boolean isRead(String messageId) {
        return Boolean.TRUE.equals(messagesRead.get(messageId));
    }

    private void notifyChanged() {
        for (InboxChangedCallback handler : new ArrayList<>(handlers)) {
            handler.inboxChanged();
        }
    }
}
