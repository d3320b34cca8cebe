// Stand-in for the Zendesk Support SDK (not on Maven Central): the support module, set up over an initialised Zendesk.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public void init(Zendesk zendesk) {
        if (!zendesk.isInitialized()) {
            throw new IllegalStateException("Zendesk is not initialised");
        }
        this.zendesk = zendesk;
    }

    public boolean isInitialized() {
        return zendesk != null;
    }
}
