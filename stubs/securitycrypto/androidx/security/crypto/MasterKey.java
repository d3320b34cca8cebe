// Stand-in for androidx.security-crypto's MasterKey. The registry serves security-crypto 1.1.0-alpha06 (1.0.0 is refused)
// and it links here, but it cannot run under Robolectric: MasterKey.Builder.build() throws
// "java.security.KeyStoreException: AndroidKeyStore not found" (no AndroidKeyStore provider on the host JVM; measured).
// No keystore here, only the builder callers use.
package androidx.security.crypto;

import android.content.Context;

import androidx.annotation.NonNull;

/** A named key description; this stand-in holds no key material (no Android keystore under the host). */
public final class MasterKey {

    public static final String DEFAULT_MASTER_KEY_ALIAS = "_androidx_security_master_key_";

    public enum KeyScheme { AES256_GCM }

    private final String alias;
    private final KeyScheme keyScheme;

    private MasterKey(String alias, KeyScheme keyScheme) {
        this.alias = alias;
        this.keyScheme = keyScheme;
    }

    @NonNull
    public String getAlias() {
        return alias;
    }

    public KeyScheme getKeyScheme() {
        return keyScheme;
    }

    public static final class Builder {
        private final String alias;
        private KeyScheme keyScheme;

        public Builder(@NonNull Context context) {
            this(context, DEFAULT_MASTER_KEY_ALIAS);
        }

        public Builder(@NonNull Context context, @NonNull String alias) {
            this.alias = alias;
        }

        @NonNull
        public Builder setKeyScheme(@NonNull KeyScheme keyScheme) {
            this.keyScheme = keyScheme;
            return this;
        }

        @NonNull
        public MasterKey build() {
            if (keyScheme == null) {
                throw new IllegalArgumentException("build() called before setKeyScheme()");
            }
            // Only records the alias and scheme, and the context is never kept. The library
            // creates or loads the key in the Android keystore when build is called.
            return new MasterKey(alias, keyScheme);
        }
    }
}
