// Stand-in for the Leanplum SDK's inbox message: the stand-in inbox keeps only each message's id and whether it was
// read, so the id is also its title.
package com.leanplum;

public class LeanplumInboxMessage {

    private final LeanplumInbox inbox;
    private final String messageId;

    LeanplumInboxMessage(LeanplumInbox inbox, String messageId) {
        this.inbox = inbox;
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return messageId;
    }

    public boolean isRead() {
        return inbox.isRead(messageId);
    }

    /** Marks the message read. */
    public void read() {
        inbox.markAsRead(messageId);
    }
}
