// The registry serves no version of com.zendesk:support.
// Stand-in for the Zendesk Support SDK: keeps the account settings and the identity; no help centre is reached.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private String applicationId;
    private String oauthClientId;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        // The context argument is ignored in this stub.
        if (zendeskUrl == null || !zendeskUrl.startsWith("https://")) {
            throw new IllegalArgumentException("Invalid Zendesk URL: " + zendeskUrl);
        }
        this.zendeskUrl = zendeskUrl;
        this.applicationId = applicationId;
        this.oauthClientId = oauthClientId;
    }

    public boolean isInitialized() {
        return zendeskUrl != null;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
