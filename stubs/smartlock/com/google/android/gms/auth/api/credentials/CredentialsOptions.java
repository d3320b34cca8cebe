// Stand-in for the Smart Lock credentials API of play-services-auth (it needs Play services at run time): the hint
// picker opens no activity here, so no credential ever comes back.
package com.google.android.gms.auth.api.credentials;

/** Options of a credentials client. */
public class CredentialsOptions {

    private final boolean saveDialogForced;

    private CredentialsOptions(boolean saveDialogForced) {
        this.saveDialogForced = saveDialogForced;
    }

    public boolean isSaveDialogForced() {
        return saveDialogForced;
    }

    public static class Builder {
        private boolean saveDialogForced;

        public Builder forceEnableSaveDialog() {
            this.saveDialogForced = true;
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions(saveDialogForced);
        }
    }
}
