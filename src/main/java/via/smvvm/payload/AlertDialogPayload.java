/*
 * Describes an alert dialog as resource ids plus an optional literal message, put together through
 * the nested Builder and immutable afterwards. No text is resolved until a caller passes Resources
 * to a getter, so the payload holds no strings besides the literal message. An id of 0 means the
 * text was never set, and it resolves to null.
 */
package via.smvvm.payload;

import android.content.res.Resources;

/** What an alert dialog shows; each text is a string resource or a plain string. */
public class AlertDialogPayload {

    private final int titleId;
    private final int messageId;
    private final String message;
    private final int positiveButtonId;
    private final int negativeButtonId;
    private final boolean cancelable;

    private AlertDialogPayload(Builder builder) {
        titleId = builder.titleId;
        messageId = builder.messageId;
        message = builder.message;
        positiveButtonId = builder.positiveButtonId;
        negativeButtonId = builder.negativeButtonId;
        cancelable = builder.cancelable;
    }

    /**
     * An id of 0 returns null without touching Resources; any other id goes to
     * Resources.getString, which throws for an id it does not know.
     */
    private static String text(Resources resources, int id) {
        return id == 0 ? null : resources.getString(id);
    }

    public String getTitleByResource(Resources resources) {
        return text(resources, titleId);
    }

    public String getMessageByResource(Resources resources) {
        // The literal message wins: if both setMessage(id) and setMessage("text") were called,
        // this returns the text and ignores the id.
        return message != null ? message : text(resources, messageId);
    }

    public String getPositiveButtonTextByResource(Resources resources) {
        return text(resources, positiveButtonId);
    }

    public String getNegativeButtonTextByResource(Resources resources) {
        return text(resources, negativeButtonId);
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static class Builder {
        private int titleId;
        private int messageId;
        private String message;
        private int positiveButtonId;
        private int negativeButtonId;
        /**
         * A dialog is cancelable unless the builder turns this off.
         */
        private boolean cancelable = true;

        public Builder setTitle(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId) {
            this.positiveButtonId = textId;
            return this;
        }

        public Builder setNegativeButton(int textId) {
            this.negativeButtonId = textId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The payload copies the builder's fields, so changing the builder later leaves payloads
         * already built as they were, and one builder can produce several payloads.
         */
        public AlertDialogPayload build() {
            return new AlertDialogPayload(this);
        }
    }
}
