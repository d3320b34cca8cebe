// Stand-in for the Smooch (Sunshine Conversations) SDK: the conversation screen; with the chat service unreachable it shows nothing and closes.
package io.smooch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ConversationActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    public static class Builder {
        private int flags;

        public Builder withFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public void show(Context context) {
            context.startActivity(new Intent(context, ConversationActivity.class).addFlags(flags));
        }
    }
}
