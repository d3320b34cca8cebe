// Stand-in for the Smart Lock credentials API of play-services-auth (it needs Play services at run time): the hint
// picker opens no activity here, so no credential ever comes back.
package com.google.android.gms.auth.api.credentials;

/** How the picker looks: its prompt kind and whether it shows a cancel button. */
public class CredentialPickerConfig {

    private final int prompt;
    private final boolean showCancelButton;

    private CredentialPickerConfig(int prompt, boolean showCancelButton) {
        this.prompt = prompt;
        this.showCancelButton = showCancelButton;
    }

    public int getPrompt() {
        return prompt;
    }

    public boolean shouldShowCancelButton() {
        return showCancelButton;
    }

    public static class Builder {
        private int prompt;
        private boolean showCancelButton = true;

        public Builder setPrompt(int prompt) {
            this.prompt = prompt;
            return this;
        }

        public Builder setShowCancelButton(boolean showCancelButton) {
            this.showCancelButton = showCancelButton;
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig(prompt, showCancelButton);
        }
    }
}
