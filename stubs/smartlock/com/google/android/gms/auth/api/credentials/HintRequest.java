// Stand-in for the Smart Lock credentials API of play-services-auth (it needs Play services at run time): the hint
// picker opens no activity here, so no credential ever comes back.
package com.google.android.gms.auth.api.credentials;

/** What the hint picker is asked for. */
public class HintRequest {

    private final CredentialPickerConfig hintPickerConfig;
    private final boolean phoneNumberIdentifierSupported;
    private final boolean emailAddressIdentifierSupported;
    private final boolean idTokenRequested;
    private final String[] accountTypes;

    private HintRequest(Builder builder) {
        this.hintPickerConfig = builder.hintPickerConfig;
        this.phoneNumberIdentifierSupported = builder.phoneNumberIdentifierSupported;
        this.emailAddressIdentifierSupported = builder.emailAddressIdentifierSupported;
        this.idTokenRequested = builder.idTokenRequested;
        this.accountTypes = builder.accountTypes;
    }

    public CredentialPickerConfig getHintPickerConfig() {
        return hintPickerConfig;
    }

    public boolean isPhoneNumberIdentifierSupported() {
        return phoneNumberIdentifierSupported;
    }

    public boolean isEmailAddressIdentifierSupported() {
        return emailAddressIdentifierSupported;
    }

    public boolean isIdTokenRequested() {
        return idTokenRequested;
    }

    public String[] getAccountTypes() {
        return accountTypes;
    }

    public static class Builder {
        private CredentialPickerConfig hintPickerConfig = new CredentialPickerConfig.Builder().build();
        private boolean phoneNumberIdentifierSupported;
        private boolean emailAddressIdentifierSupported;
        private boolean idTokenRequested;
        private String[] accountTypes = new String[0];

        public Builder setHintPickerConfig(CredentialPickerConfig hintPickerConfig) {
            this.hintPickerConfig = hintPickerConfig;
            return this;
        }

        public Builder setPhoneNumberIdentifierSupported(boolean supported) {
            this.phoneNumberIdentifierSupported = supported;
            return this;
        }

        public Builder setEmailAddressIdentifierSupported(boolean supported) {
            this.emailAddressIdentifierSupported = supported;
            return this;
        }

        public Builder setIdTokenRequested(boolean idTokenRequested) {
            this.idTokenRequested = idTokenRequested;
            return this;
        }

        public Builder setAccountTypes(String... accountTypes) {
            this.accountTypes = accountTypes;
            return this;
        }

        /**
         * Unlike the SDK's builder, which throws IllegalStateException when no email, phone number
         * or account type is asked for, this one builds any combination.
         */
        public HintRequest build() {
            return new HintRequest(this);
        }
    }
}
